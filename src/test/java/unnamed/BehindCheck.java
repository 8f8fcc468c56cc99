package unnamed;

import java.awt.Frame;
import java.awt.MediaTracker;
import java.net.URL;

import app.sprite.StringUtils;
import app.ui.AccountHost;
import app.ui.ImageLoader;
import core.StandaloneChat;
import server.ChatServer;
import server.WebServer;

/**
 * Builds the chat behind the host check, for tests and tries only: the same
 * classes, in the same order, as the lines after the check in INTChat.run().
 */
public class BehindCheck {
  /* one chat and web stand-in for all the tests of a run: ImageLoader's state is the program's, not a test's */
  public static ChatServer server;
  public static WebServer web;

  public static synchronized String serve() throws Exception {
    if (server == null) {
      server = new ChatServer(0, new String[] {"ann:pw1:1", "bob:pw2:1", "carl:pw3:1", "dora:pw4:3", "eve:pw5:1", "fay:pw6:1", "gil:pw12:1", "hal:pw13:1", "ida:pw14:1", "jo:pw15:1", "kim:pw16:1", "quizzer:pw9:5", "pia:pw10:1", "pete:pw11:1", "mod:pw20:5", "gus:pw21:1", "max:pw22:3", "ned:pw23:1", "lu:pw17:1", "mia:pw18:1", "oli:pw24:1", "una:pw25:1", "vic:pw26:1", "wes:pw27:1", "xia:pw28:1", "yan:pw29:1", "zoe:pw32:3", "ray:pw33:1"}, "Lobby,Quiz,Moderated");
      web = new WebServer(0, server);
      System.setProperty("chat.port", String.valueOf(server.getPort()));
    }
    return "http://127.0.0.1:" + web.getPort() + "/";
  }

  /* a standalone start in a window, without its run() */
  public static StandaloneChat open(String base, int w, int h) throws Exception {
    StandaloneChat chat = new StandaloneChat(new URL(base)) {
      public void start() {
      }
    };
    Frame frame = new Frame("INTChat");
    frame.add(chat);
    frame.setSize(w, h);
    frame.setVisible(true);
    chat.init();
    return chat;
  }

  public static AccountHost build(INTChat chat) throws Exception {
    chat.layoutChat();
    chat.mediaTracker = new MediaTracker(chat);
    if (INTChat.imageCache == null)
      INTChat.imageCache = new ImageLoader(chat);
    INTChat.imageCache.initialize();
    if (INTChat.stringUtil == null)
      INTChat.stringUtil = new StringUtils();
    AccountHost host = chat.chatPanel = new AccountHost(chat);
    host.prepare();
    host.start();
    ImageLoader.setSourceImage(chat.downloadImage("", true));
    chat.layoutChat();
    host.setVisible(false);
    chat.add(host);
    host.activate();
    while (!host.loaded)
      Thread.sleep(50);
    if (!AccountHost.cached || AccountHost.lastImage != host.imageIndex) {
      ImageLoader.sliceSpriteSheet(ImageLoader.getEntryImage(host.imageIndex));
      ImageLoader.prepareImages();
      ImageLoader.loadPalette(host.imageIndex);
      AccountHost.lastImage = host.imageIndex;
    }
    host.layoutPanels();
    chat.layoutChat();
    host.finishLoad();
    host.setVisible(true);
    Thread clock = new Thread(() -> {
      while (chat.chatPanel == host) {
        host.tick(System.currentTimeMillis());
        try {
          Thread.sleep(chat.frameDelay);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    clock.setDaemon(true);
    clock.start();
    return host;
  }
}
