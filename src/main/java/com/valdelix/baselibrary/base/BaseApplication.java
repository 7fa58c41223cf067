/*
 * Holds the connection to the device: a telemetry TCP thread controlled by startTcp and stopTcp, a
 * UDP socket for control packets created on first use, and the media save folder in the static
 * SAVE_PATH. The telemetry thread owns its socket and reconnects 500 ms after any failure. Each
 * received chunk is copied and passed to onTcpReceiveData on the main thread, for subclasses to
 * override. tcpThread also acts as the stop signal: the thread keeps looping only while it is
 * still the field's value.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * The link to the drone: its video port (read by the video SDK), a TCP telemetry link and the UDP
 * control port. The drone's address is the system property device.ip.
 */
public class BaseApplication extends Application {

    public static final int VIDEO_PORT = 8888;
    public static final int TELEMETRY_PORT = 8889;
    public static final int CONTROL_PORT = 8890;

    /**
     * Null until initMainSaveFilePath runs; FunctionHelper saves nothing while it is null.
     */
    public static String SAVE_PATH;

    protected AnalysisListener analysisListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread tcpThread;
    private volatile Socket tcpSocket;
    private DatagramSocket udpSocket;

    public static String getDeviceIp() {
        // Read on every call, so a changed property takes effect at the next connect or send.
        return System.getProperty("device.ip", "192.168.0.1");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * The album folder in the app's external files dir, created if missing.
     */
    public void initMainSaveFilePath() {
        File dir = new File(getExternalFilesDir(null), "album");
        dir.mkdirs();
        // Set whether the folder was just created or already existed.
        SAVE_PATH = dir.getAbsolutePath();
    }

    /**
     * Called on the main thread with each chunk read from the telemetry link.
     */
    public void onTcpReceiveData(byte[] bytes) {
    }

    /**
     * Connects to the telemetry port and keeps reconnecting until stopTcp.
     */
    public synchronized void startTcp() {
        // A second call while the thread runs does nothing.
        if (tcpThread != null) {
            return;
        }
        tcpThread = new Thread("telemetry") {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                // Comparing with this ends the loop once stopTcp clears the field.
                while (tcpThread == this) {
                    try (Socket socket = new Socket()) {
                        // Published so stopTcp can close it and break a pending connect or read.
                        tcpSocket = socket;
                        // Connect gives up after 2000 ms and falls through to the retry pause.
                        socket.connect(new InetSocketAddress(getDeviceIp(), TELEMETRY_PORT), 2000);
                        InputStream in = socket.getInputStream();
                        int len;
                        // read returns -1 when the device closes the link; that ends the inner
                        // loop and leads to a reconnect.
                        while (tcpThread == this && (len = in.read(buffer)) > 0) {
                            // Copied because buffer is reused by the next read before the posted
                            // runnable runs.
                            final byte[] chunk = Arrays.copyOf(buffer, len);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTcpReceiveData(chunk);
                                }
                            });
                        }
                    } catch (IOException e) {
                        LogUtils.i("telemetry: " + e.getMessage());
                    }
                    try {
                        // Pause before reconnecting, so a refused connection is retried about
                        // twice a second at most.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // The interrupt from stopTcp ends the thread here.
                        return;
                    }
                }
            }
        };
        tcpThread.start();
    }

    public synchronized void stopTcp() {
        Thread thread = tcpThread;
        // Cleared first so the loop checks see the stop; interrupt wakes the sleep, and close
        // makes a blocked connect or read throw.
        tcpThread = null;
        if (thread != null) {
            thread.interrupt();
            try {
                if (tcpSocket != null) {
                    tcpSocket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends one control packet to the drone's control port.
     */
    public synchronized void writeUDPCmd(byte[] data) {
        try {
            if (udpSocket == null) {
                // Created on the first send, then kept and reused; it binds to any free local
                // port.
                udpSocket = new DatagramSocket();
            }
            // The address is resolved on each send; a failed send is logged and the packet is
            // dropped.
            udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(getDeviceIp()), CONTROL_PORT));
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
