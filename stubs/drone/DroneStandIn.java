// Stand-in for the drone (a device), listening on 127.0.0.1 only. Video port: sends a firmware
// version, then synthetic NV21 frames five times a second. Telemetry port: each hex line read from
// standard input is sent as bytes to every connected app; a line "y N" sets the frames' luma
// instead. Control port (UDP): each packet received is printed as hex.
// Run: java -cp target/classes drone.DroneStandIn [firmware-version]
package drone;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DroneStandIn implements AutoCloseable {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;

    private final String firmware;
    private final ServerSocket videoServer;
    private final ServerSocket telemetryServer;
    private final DatagramSocket controlSocket;
    private final List<OutputStream> telemetryClients = new CopyOnWriteArrayList<>();
    /**
     * Every control packet received, oldest first.
     */
    public final BlockingQueue<byte[]> controlPackets = new LinkedBlockingQueue<>();
    private volatile int luma = 128;
    private volatile boolean closed;
    private volatile boolean print;

    public DroneStandIn(String firmware) throws IOException {
        this.firmware = firmware;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        videoServer = new ServerSocket();
        videoServer.setReuseAddress(true);
        videoServer.bind(new InetSocketAddress(loopback, BaseApplication.VIDEO_PORT));
        telemetryServer = new ServerSocket();
        telemetryServer.setReuseAddress(true);
        telemetryServer.bind(new InetSocketAddress(loopback, BaseApplication.TELEMETRY_PORT));
        controlSocket = new DatagramSocket(new InetSocketAddress(loopback, BaseApplication.CONTROL_PORT));
        daemon(this::acceptVideo);
        daemon(this::acceptTelemetry);
        daemon(this::receiveControl);
    }

    public static void main(String[] args) throws IOException {
        DroneStandIn drone = new DroneStandIn(args.length > 0 ? args[0] : "V1.0.0");
        drone.print = true;
        System.out.println("drone on 127.0.0.1: video " + BaseApplication.VIDEO_PORT + ", telemetry "
                + BaseApplication.TELEMETRY_PORT + ", control (UDP) " + BaseApplication.CONTROL_PORT);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            try {
                if (line.startsWith("y ")) {
                    drone.setLuma(Integer.parseInt(line.substring(2).trim()));
                } else if (!line.isEmpty() && line.length() % 2 == 0) {
                    drone.sendTelemetry(ObjectUtils.hexStringToByte(line));
                } else if (!line.isEmpty()) {
                    System.out.println("not a command: " + line);
                }
            } catch (IllegalArgumentException e) {
                System.out.println("not a command: " + line);
            }
        }
        drone.close();
    }

    public void setLuma(int luma) {
        this.luma = Math.max(0, Math.min(255, luma));
    }

    /**
     * Sends the bytes to every app connected to the telemetry port.
     */
    public void sendTelemetry(byte[] data) {
        for (OutputStream out : telemetryClients) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                telemetryClients.remove(out);
            }
        }
    }

    public int telemetryClientCount() {
        return telemetryClients.size();
    }

    private void acceptVideo() {
        while (!closed) {
            try {
                final Socket socket = videoServer.accept();
                daemon(() -> streamVideo(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void streamVideo(Socket socket) {
        try (Socket s = socket) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeUTF(firmware);
            byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
            while (!closed) {
                int size = WIDTH * HEIGHT;
                Arrays.fill(frame, 0, size, (byte) luma);
                // a lighter square in the top left corner, so that a turned picture can be told
                for (int y = 0; y < HEIGHT / 4; y++) {
                    Arrays.fill(frame, y * WIDTH, y * WIDTH + WIDTH / 4, (byte) Math.min(255, luma + 40));
                }
                Arrays.fill(frame, size, frame.length, (byte) 128);
                out.writeInt(WIDTH);
                out.writeInt(HEIGHT);
                out.write(frame);
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the app went away
        }
    }

    private void acceptTelemetry() {
        while (!closed) {
            try {
                telemetryClients.add(telemetryServer.accept().getOutputStream());
            } catch (IOException e) {
                return;
            }
        }
    }

    private void receiveControl() {
        byte[] buffer = new byte[256];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                controlSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
            controlPackets.add(data);
            if (print) {
                System.out.println("control " + ObjectUtils.bytesToHexString(data));
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "drone");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        videoServer.close();
        telemetryServer.close();
        controlSocket.close();
    }
}
