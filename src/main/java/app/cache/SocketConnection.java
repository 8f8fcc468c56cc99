/*
 * Keeps one TCP connection to a host and port on its own thread and splits the incoming byte
 * stream into frames for a MessageListener. Each frame, in both directions, is a two-byte
 * little-endian length that counts the three header bytes, then a command byte, then the body.
 * startThread() runs run(), which connects and then calls readPacket() in a loop until the link
 * drops or a newer thread replaces it; readPacket() handles some commands itself and passes the
 * rest to onMessage or onData. Something else drives tick(), which sends 'T' probes and times
 * their PONG replies into the static maxLatency. Problems reach the listener as onKey(' ') for a
 * failed connect, '#' for a slow probe and '!' for a lost link.
 */
package app.cache;

import app.sprite.StringUtils;
import unnamed.INTChat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

/**
 * Represents an open connection to some ip endpoint (server instance)
 * <p>
 * A connection is held open indefinitely until something on this end initiates connection shutdown
 */
public class SocketConnection implements Runnable
{
    /* receives connection events and incoming messages */
    MessageListener listener;
    /* the net thread */
    private Thread thread;
    /* host to connect to */
    String host;
    /* a number user can set to know what this conn is used for */
    int id = -1;
    public byte[] data;
    public String label = "";
    /* port to connect to */
    int port = 0;
    public int pendingCount = 0;
    /* when set, packet bodies are handed to the listener as raw bytes */
    public boolean compressed = false;
    /* whether connect() has succeeded and the connection has not been closed since */
    boolean connected = false;
    /* set once disconnect() has run */
    public boolean closing = false;
    /* set whenever a message is sent */
    boolean active = true;
    public boolean enabled = true;
    /* i/o objects */
    private Socket socket = null;
    private OutputStream output = null;
    private InputStream input = null;
    byte[] header;  // two length bytes followed by the command byte
    /**
     * Grown by readPacket() to fit the largest body seen and never shrunk, so only its first size
     * - 3 bytes belong to the current frame, which is why onData gets an explicit length.
     */
    byte[] body;
    byte[] sendBuffer;

    /**
     * With no reply, '#' is reported after more than twice this many ticks and the wait is
     * abandoned after more than four times.
     */
    static final int TICK_THRESHOLD = 100;
    /**
     * True when no 'T' probe is waiting for its PONG.
     */
    boolean idle = true;
    boolean warned = false;
    public boolean verbose = false;
    long startTime = 0;
    /* a crude no-response timer */
    int tickCount = 0;
    /**
     * Static, so it holds the largest probe round trip across every connection; the shown code
     * only ever raises it.
     */
    static long maxLatency = 0;

    /**
     * disconnect() clears connected and startThread() replaces the thread field, so the old run()
     * loop ends at its next check even if the new thread has already set connected back to true.
     */
    void restart() {
        disconnect();
        startThread();
    }

    private boolean connect() {
        try {
            socket = new Socket(host, port);
            output = socket.getOutputStream();
            input = socket.getInputStream();
            connected = true;
            return true;
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
        }
        return false;
    }
    public boolean matchesId(int id) {
        if (this.id != id)
            return false;
        return true;
    }

    /**
     * Called when a PONG arrives: clears the probe and warning state, restarts the count so the
     * next probe comes TICK_THRESHOLD ticks later, and folds the round trip since startTime into
     * maxLatency.
     */
    void resetTimer() {
        idle = true;
        warned = false;
        tickCount = 0;
        long latency = System.currentTimeMillis() - startTime;
        if (latency > maxLatency)
            maxLatency = latency;
    }

    public void tick() {
        tickCount++;
        // a 'T' probe is outstanding; track how long its reply is taking
        if (!idle) {
            long latency = System.currentTimeMillis() - startTime;
            if (latency > maxLatency)
                maxLatency = latency;

            // Worked case: a probe goes out when tickCount reaches 100 and the count restarts at
            // 0; with no PONG, '#' fires once at tickCount 201 and the wait ends at 401.
            if (!warned && tickCount > TICK_THRESHOLD * 2) {
                warned = true;
                listener.onKey('#');
            }
            // tickCount is already past the threshold here, so the next tick sends a fresh probe
            // at once.
            if (tickCount > TICK_THRESHOLD * 4)
                idle = true;
            if ( stopFlag==0 )
            return;
        }
        if (tickCount >= TICK_THRESHOLD) {
            tickCount = 0;
            idle = false;
            startTime = System.currentTimeMillis();
            sendCommand('T');
        }
    }

    /**
     * The first instance does blocking network work on the calling thread, opening a throwaway
     * socket to the host on port 80 to learn the local address.
     */
    public SocketConnection(MessageListener listener, String host, int port, int id) {
        super();
        // new socket connection always has a listener tied to it
        this.listener = listener;
        if (host != null)
            this.host = host;
        else this.host = INTChat.getServerHost();
        this.port = port;
        this.id = id;
        header = new byte[3];
        body = new byte[300];
        sendBuffer = new byte[100];
        // localAddress is static, so only the first constructor probes; the empty string set on
        // failure is non-null and stops later instances from retrying.
        if (localAddress == null)
            try {
                Socket probe = new Socket(this.host, 80);
                localAddress = StringUtils.encodeIpChars(probe.getLocalAddress().getHostAddress());
                probe.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                localAddress = "";
            }
    }

    public boolean isConnected() {
        return this.connected;
    }

    public static long getMaxLatency() {
        return maxLatency;
    }

    public static String localAddress = null;

    // decompresses a deflated body, one char per byte
    public static String inflate(byte[] data, int len) {
        int i;
        StringBuffer result = new StringBuffer();
        try {
            // Each inflated byte becomes one char from 0 to 255; any exception, such as corrupt
            // input, makes the method return null.
            InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(data, 0, len));
            do {
                if ((i = inflater.read()) == -1)
                    break;
                result.append((char) i);
            } while (stopFlag == 0);
            inflater.close();
        } catch (Exception e) {
            return null;
        }
        return result.toString();
    }

    public void release() {
        disconnect();
        header = null;
        body = null;
        sendBuffer = null;
        System.gc();
    }

    public int getId() {
        return id;
    }

    public void disconnect() {
        // Flags are cleared before the socket is closed, so when the close unblocks the reader
        // thread its error path sees connected false and does not report '!' for a shutdown made
        // on this end.
        connected = false;
        closing = true;
        pendingCount = 0;
        try {
            if (null != socket)
                socket.close();
            if (null != input)
                input.close();
            if (null != output)
                output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCommand(char command) {
        sendMessage(command, null);
    }

    public void sendMessage(char command, String message) {
        active = true;
        // Example: command 'M' with message "hello" gives size 8 and the bytes 8, 0, 'M', then the
        // message as copied by StringUtils.copyToBytes; a null message gives a 3-byte frame.
        int size = (message != null ? message.length() + 3 : 3);
        if (output == null || connected == false)
            return;
        if (sendBuffer.length < size) {
            sendBuffer = new byte[size];
        }
        if (message != null)
            StringUtils.copyToBytes(message, sendBuffer, 3);
        // little-endian total length, then the command byte
        sendBuffer[0] = (byte) (size & 0xff);
        sendBuffer[1] = (byte) ((size >> 8) & 0xff);
        sendBuffer[2] = (byte) command;
        if (StringUtils.unusedFlag)
            StringUtils.printBytes(new StringBuffer().append(id).append(decodeString(""))
                    .append(size).append(decodeString(""))
                    .append((byte) command).append(decodeString("")).append(message).toString(), message);
        // A write failure is reported as '!' only while still connected, then the connection is
        // closed.
        try {
            output.write(sendBuffer, 0, size);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (connected)
                listener.onKey('!');
            disconnect();
        }
    }

    private boolean readPacket() {
        int i, size, command;
        String text = new String();
        int inStopFlag = stopFlag;
        try {
            // readNBytes blocks until all three bytes arrive or the stream ends; the connected
            // check catches a disconnect() made while it was blocked.
            if (input.readNBytes(header, 0, 3) < 3 || !connected) {
                if (connected)
                    listener.onKey('!');
                disconnect();
                return false;
            }
            // assuming we got here, the packet header was read
            size = ((header[1] << 8) & 0xffff) | (header[0] & 0xff);
            command = header[2] & 0xff;
            // the length includes the header, so it is never below 3
            if (size < 3) {
                if (connected)
                    listener.onKey('!');
                disconnect();
                return false;
            }
            if (body.length < size - 3)
                body = new byte[size - 3];
            // reply to the 'T' probe sent by tick()
            if (command == Commands.PONG) {
                // A PONG returns before any body bytes are read and never reaches the listener.
                resetTimer();
                return true;
            }
            if (size > 3) {
                for (i = 0; i < size - 3; i++) {
                    int value = input.read();
                    if (value == -1 || !connected) {
                        if (connected)
                            listener.onKey('!');
                        disconnect();
                        return false;
                    }
                    body[i] = (byte) value;
                } //bytes read
                if (command == 139) {
                    // deflated text
                    text = inflate(body, size - 3);
                    // A body that fails to inflate is dropped without a report.
                    if (text == null)
                        return true;
                } else if (command == 154) {
                    // sent back to the server as an 'S' message
                    sendMessage('S', StringUtils.bytesToStringRange(body, 0, size - 3));
                    // A 154 frame is answered here and never reaches the listener.
                    return true;
                } else if (!compressed) {
                    text = StringUtils.bytesToStringRange(body, 0, size - 3);
                    if (StringUtils.unusedFlag)
                        StringUtils.printBytes(new StringBuffer().append(id).append(decodeString("")).append(size).append(decodeString(""))
                                .append(command).append(decodeString(""))
                                .append(text).append(decodeString(""))
                                .toString(), text);
                } else if (StringUtils.unusedFlag)
                    StringUtils.printBytes(new StringBuffer().append(id).append(decodeString("")).append(size)
                            .append(decodeString("")).append(command)
                            .toString(), null);
            }
            if (connected) {
                if (compressed) {
                    listener.onData(command, body, size - 3, this);
                    // With stopFlag at zero when the frame started, compressed connections get
                    // only onData, with text left empty unless command 139 filled it.
                    if (inStopFlag == 0)
                        return true;
                }
                listener.onMessage(command, text, this);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (connected) {
                listener.onKey('!');
                disconnect();
            }
            return false;
        }
    }

    public void startThread() {
        thread = new Thread(this, new StringBuffer().append(decodeString("")).append(id).toString());
        thread.start();
    }

    /**
     * Shared by all instances; at zero, run() makes no forced first pass and tick() returns while
     * a probe is outstanding.
     */
    public static int stopFlag = false ? 1 : 0;

    public void run() {
        if (!connect()) {
            listener.onKey(' '); // connect error
        }
        boolean firstFlag = stopFlag != 0;
        // A replaced thread stops after its current read, since the loop only continues on the
        // thread stored by the latest startThread().
        for (; firstFlag || connected && thread == Thread.currentThread(); firstFlag = false) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            readPacket();
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public static boolean debugEnabled = true;

    /**
     * Only valid after startThread(), since thread is null until then.
     */
    void setThreadName(String num) {
        thread.setName(num);
    }

    private static String decodeString(String str) {
        char[] buf = str.toCharArray();
        for (int i = 0, len = buf.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 31;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf);
    }
}
