package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.ui.AccountHost;
import app.ui.ImageLoader;
import core.StandaloneChat;
import server.WebServer;

class StartTest {
  static String base;

  @BeforeAll
  static void serve() throws Exception {
    base = BehindCheck.serve();
  }

  /* the standalone start in a window of 600 x 400 */
  static INTChat started() throws Exception {
    INTChat chat = new StandaloneChat(new URL(base));
    Frame frame = new Frame();
    frame.add(chat);
    frame.setSize(600, 400);
    frame.setVisible(true);
    chat.init();
    chat.start();
    return chat;
  }

  @Test
  void startShowsTheLoadingBoxAndTheCheckRefuses() throws Exception {
    INTChat chat = started();
    chat.mainThread.join(10000);
    assertEquals(100, chat.progressPercent);
    assertNull(chat.chatPanel);
    while (chat.getHeight() < 100)
      Thread.sleep(20);
    BufferedImage shot = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    int[] box = new int[2];
    // on the event thread, as the window's own paints: the box's place from the size this paint took
    EventQueue.invokeAndWait(() -> {
      chat.paint(shot.getGraphics());
      box[0] = (chat.width - 410) / 2;
      box[1] = (chat.height - 100) / 2;
    });
    int x = box[0], y = box[1];
    assertEquals(INTChat.colors[1].getRGB(), shot.getRGB(x + 200, y + 30));
    assertEquals(INTChat.colors[3].getRGB(), shot.getRGB(x + 200, y + 80));
    ((Frame) chat.getParent()).dispose();
  }

  @Test
  void lookBehindTheCheck() throws Exception {
    AccountHost.cached = false; // as on a fresh start, whatever tests ran before
    INTChat chat = BehindCheck.open(base, 780, 560);
    AccountHost host = BehindCheck.build(chat);
    assertEquals(48, ImageLoader.tileset.length);
    assertEquals(16, ImageLoader.smallIcons[0].getWidth(null));
    assertEquals(24, ImageLoader.frameIcons[3].getWidth(null));
    assertEquals(new Color(WebServer.PALETTE[16]), ImageLoader.palette[16]);
    Component login = chat.chatPanel.getComponent(1);
    assertTrue(host.ready && login.isShowing());
    // a queued dynamic image arrives and repaints its component
    int[] repaints = {0};
    Component c = new Component() {
      public void repaint() {
        repaints[0]++;
      }
    };
    ImageLoader.loadDynamicImage(c, "queued", false);
    for (int i = 0; i < 100 && repaints[0] == 0; i++)
      Thread.sleep(50);
    assertEquals(1, repaints[0]);
    assertNotNull(ImageLoader.loadDynamicImage(null, "queued", false));
    chat.getParent().setVisible(false);
  }

  @Test
  void openHTMLWindowReachesShowDocument() throws Exception {
    URL[] shown = {null};
    StandaloneChat chat = new StandaloneChat(new URL(base)) {
      public void showDocument(URL url, String target) {
        shown[0] = url;
      }
    };
    chat.openHTMLWindow("http://127.0.0.1/page");
    assertEquals("http://127.0.0.1/page", String.valueOf(shown[0]));
  }

  @Test
  void aStartAfterAShutdownRunsTheChatAgain() throws Exception {
    INTChat chat = started();
    Thread first = chat.mainThread;
    first.join(10000);
    // as the run builds the chat behind the check and ends after a stop
    BehindCheck.build(chat);
    chat.shutdown();
    assertNull(chat.chatPanel);
    chat.start();
    assertNotSame(first, chat.mainThread);
    chat.mainThread.join(10000);
    ((Frame) chat.getParent()).dispose();
  }

  @Test
  void aPageSentWithoutItsLengthIsReadWhole() throws Exception {
    try (ServerSocket server = new ServerSocket(0)) {
      new Thread(() -> {
        try (Socket s = server.accept()) {
          InputStream in = s.getInputStream();
          // the request ends with an empty line
          for (int n = 0; n < 4;)
            n = in.read() == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : 0;
          OutputStream out = s.getOutputStream();
          out.write("HTTP/1.0 200 OK\r\n\r\nfirst part, ".getBytes());
          out.flush();
          Thread.sleep(300);
          out.write("second part".getBytes());
        } catch (Exception e) {
        }
      }).start();
      INTChat chat = new StandaloneChat(new URL(base));
      assertEquals("first part, second part", chat.getHTMLPage("http://127.0.0.1:" + server.getLocalPort() + "/page", null, false));
    }
  }
}
