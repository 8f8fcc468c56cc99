package app.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SocketConnectionTest {
  ServerSocket server;
  Socket peer;
  SocketConnection connection;
  LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

  MessageListener listener = new MessageListener() {
    public void onKey(char key) {
      events.add("key " + key);
    }

    public void onMessage(int command, String text, SocketConnection c) {
      events.add(command + " " + text);
    }

    public void onData(int command, byte[] data, int length, SocketConnection c) {
    }
  };

  @BeforeEach
  void connect() throws Exception {
    server = new ServerSocket(0);
    connection = new SocketConnection(listener, "127.0.0.1", server.getLocalPort(), 1);
    connection.startThread();
    peer = server.accept();
    peer.setSoTimeout(5000);
    for (int i = 0; i < 100 && !connection.isConnected(); i++)
      Thread.sleep(10);
  }

  @AfterEach
  void close() throws Exception {
    connection.disconnect();
    server.close();
  }

  byte[] readFrame() throws Exception {
    DataInputStream in = new DataInputStream(peer.getInputStream());
    int size = in.readUnsignedByte() | in.readUnsignedByte() << 8;
    byte[] frame = new byte[size - 2];
    in.readFully(frame);
    return frame;
  }

  void writeFrame(int command, byte[] body) throws Exception {
    OutputStream out = peer.getOutputStream();
    int size = body.length + 3;
    out.write(new byte[] {(byte) size, (byte) (size >> 8), (byte) command});
    out.write(body);
    out.flush();
  }

  String next() throws Exception {
    return events.poll(5, TimeUnit.SECONDS);
  }

  @Test
  void sendsLengthCommandAndBody() throws Exception {
    connection.sendMessage('J', "hello");
    assertArrayEquals(new byte[] {'J', 'h', 'e', 'l', 'l', 'o'}, readFrame());
  }

  @Test
  void handsPlainAndDeflatedBodiesToTheListener() throws Exception {
    writeFrame('A', "plain".getBytes());
    assertEquals("65 plain", next());
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
    deflater.write("inflated text".getBytes());
    deflater.close();
    writeFrame(139, packed.toByteArray());
    assertEquals("139 inflated text", next());
  }

  @Test
  void answers154WithS() throws Exception {
    writeFrame(154, "echo".getBytes());
    assertArrayEquals(new byte[] {'S', 'e', 'c', 'h', 'o'}, readFrame());
  }

  @Test
  void closedPeerGivesTheLostKey() throws Exception {
    peer.close();
    assertEquals("key !", next());
  }

  @Test
  void aHeaderInPiecesIsReadWhole() throws Exception {
    peer.setTcpNoDelay(true);
    OutputStream out = peer.getOutputStream();
    out.write(7);
    out.flush();
    Thread.sleep(100);
    out.write(0);
    out.flush();
    Thread.sleep(100);
    out.write(new byte[] {'A', 'p', 'a', 'r', 't'});
    out.flush();
    assertEquals("65 part", next());
  }
}
