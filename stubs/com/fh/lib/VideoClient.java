// Stand-in for the camera's video SDK (com.fh.lib), which no registry serves: a small client of
// the device's video port. The device first sends its firmware version (Java's modified UTF-8 with
// a two-byte length), then frames, each a width and a height (big-endian ints) and a YUV420 NV21
// image of width * height * 3 / 2 bytes. Callbacks run on the client's own thread.
package com.fh.lib;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VideoClient {

    /**
     * Status type given to onCbData when the first frame arrives: the device is connected.
     */
    public static final int TYPE_CONNECTED = 5;

    public interface Callback {
        void onCbData(int type, byte[] data, int len);

        void onFrame(byte[] yuv, int width, int height);
    }

    private final String host;
    private final int port;
    private final Callback callback;
    private volatile Thread thread;
    private volatile Socket socket;

    public VideoClient(String host, int port, Callback callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    /**
     * Connects, and connects again whenever the link drops, until stop.
     */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("video") {
            @Override
            public void run() {
                while (thread == this) {
                    try (Socket s = new Socket()) {
                        socket = s;
                        s.connect(new InetSocketAddress(host, port), 2000);
                        read(new DataInputStream(new BufferedInputStream(s.getInputStream())), this);
                    } catch (IOException e) {
                        // no device or link lost: try again
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.start();
    }

    private void read(DataInputStream in, Thread owner) throws IOException {
        PlayInfo.firmwareVer = in.readUTF();
        boolean first = true;
        while (thread == owner) {
            int width = in.readInt();
            int height = in.readInt();
            byte[] yuv = new byte[width * height * 3 / 2];
            in.readFully(yuv);
            if (first) {
                first = false;
                callback.onCbData(TYPE_CONNECTED, null, 0);
            }
            callback.onFrame(yuv, width, height);
        }
    }

    public synchronized void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
