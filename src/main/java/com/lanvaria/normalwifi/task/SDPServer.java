/*
 * Runs a loopback server that answers every connection with the same session description, built by
 * getSdp from the format and the current rate and port values. The setters take effect for
 * connections accepted after they are called. stopRunning closes the server socket, which makes a
 * blocked accept throw and lets run leave its loop.
 */
package com.lanvaria.normalwifi.task;

import com.lanvaria.normalwifi.util.Dbug;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves the session description of the live stream on 127.0.0.1:port (the player opens
 * tcp://127.0.0.1:port): each connection gets the SDP text, then is closed. It describes the RTP
 * the realtime stream forwards: video as payload type 26 (JPEG, format 0) or 96 (H.264, format 1)
 * on the video port, audio as 97 (L16, mono) on the audio port.
 */
public class SDPServer extends Thread {
    private final String tag = getClass().getSimpleName();
    private final int mPort;
    private final int mFormat;
    /**
     * Defaults are 30 fps and 8000 Hz; the RTP ports are 0 until set.
     */
    private int frameRate = 30, sampleRate = 8000, rtpVideoPort, rtpAudioPort;
    /**
     * Volatile so stopRunning on another thread sees the socket that run stores.
     */
    private volatile ServerSocket mServerSocket;
    private volatile boolean isRunning = true;

    public SDPServer(int port, int format) {
        super("SDPServer");
        mPort = port;
        mFormat = format;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setRtpVideoPort(int rtpVideoPort) {
        this.rtpVideoPort = rtpVideoPort;
    }

    public void setRtpAudioPort(int rtpAudioPort) {
        this.rtpAudioPort = rtpAudioPort;
    }

    public void stopRunning() {
        isRunning = false;
        try {
            // Closing unblocks accept with an IOException; isRunning is already false, so the loop
            // ends without logging.
            if (mServerSocket != null) mServerSocket.close();
        } catch (IOException ignored) {
        }
    }

    private String getSdp() {
        boolean h264 = mFormat == 1;
        // Format 1 gives payload 96 with an H264 rtpmap and fmtp line; any other value gives 26
        // with JPEG.
        int payload = h264 ? 96 : 26;
        // Each line ends with CRLF, as SDP requires.
        return "v=0\r\n"
                + "o=- 0 0 IN IP4 127.0.0.1\r\n"
                + "s=Live\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "t=0 0\r\n"
                + "m=video " + rtpVideoPort + " RTP/AVP " + payload + "\r\n"
                + "a=rtpmap:" + payload + (h264 ? " H264/90000\r\na=fmtp:96 packetization-mode=1\r\n" : " JPEG/90000\r\n")
                + "a=framerate:" + frameRate + "\r\n"
                + "m=audio " + rtpAudioPort + " RTP/AVP 97\r\n"
                + "a=rtpmap:97 L16/" + sampleRate + "/1\r\n";
    }

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket()) {
            mServerSocket = server;
            // Address reuse lets a new server bind the same port while an earlier connection on it
            // is still in TIME_WAIT.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
            // stopRunning may have run before the socket was stored; try-with-resources still
            // closes it.
            if (!isRunning) return;
            while (isRunning) {
                // One description per connection, then the socket closes, so the client reads
                // until end of stream.
                try (Socket socket = server.accept()) {
                    OutputStream out = socket.getOutputStream();
                    out.write(getSdp().getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException e) {
                    if (isRunning) Dbug.w(tag, "SDP request: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            // Errors after stopRunning, such as the close during accept, are not logged.
            if (isRunning) Dbug.e(tag, "SDP server on " + mPort + ": " + e.getMessage());
        }
    }
}
