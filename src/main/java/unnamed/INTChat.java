/*
 * Shows a drawn progress box while a background thread builds the AccountHost chat panel, then
 * drives that panel with a fixed-rate tick loop. start() launches the main thread. Its run() loads
 * images and settings, adds the panel hidden, waits for it to load, then ticks it every frameDelay
 * milliseconds until stopRequested is set or mainThread is cleared, and finally calls shutdown().
 * stop() may instead launch a second thread on the same run(); while started is set, that thread
 * only sleeps and then requests the stop, unless start() cleared stopThread first. Helper methods
 * fetch pages and images over URLConnection, track the server clock and call JavaScript functions
 * in the page.
 */
package unnamed;

import core.StandaloneChat;

import app.sprite.BufferedPanel;
import app.sprite.SpriteSettings;
import app.sprite.StringUtils;
import app.sprite.Toggle;
import app.ui.AccountHost;
import app.ui.ImageLoader;

import crypto.TextCodec;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import netscape.javascript.JSObject;

public class INTChat extends Applet implements ComponentListener, Runnable {
  /**
   * When true, init takes the server host from a fixed string, exitChat casts this object to
   * StandaloneChat, and jsFunction makes no page calls.
   */
  protected static boolean standalone = false;
  AccountHost chatPanel = null;
  /**
   * mainThread runs loading and the frame loop; stopThread runs the delayed stop, and start()
   * cancels that stop by clearing stopThread.
   */
  Thread mainThread = null;
  Thread stopThread = null;
  /**
   * Decides which branch of run() a thread takes: the first thread sets it and does the loading,
   * and a later thread with it set only waits to stop.
   */
  boolean started = false;
  /**
   * Resize events set needsLayout and reset layoutCounter; the frame loop lays out only once the
   * counter reaches 4, so a burst of resizes gives one layout about four frames after the last
   * event.
   */
  boolean needsLayout = false;
  int layoutCounter = 0;

  int pendingFrames = 0;
  /**
   * Also turns seconds into frame counts for the header sprite: 5 s gives 5 * 1000 / 50 = 100
   * frames.
   */
  long frameDelay = 50;       // 20 ticks/sec
  /**
   * Holds the frame start time, then is reused for the length of the sleep that follows.
   */
  long nextFrameTime;


  /**
   * Frames left until the next System.gc(); resetting to 800 at 50 ms per frame means about every
   * 40 s.
   */
  int gcCountdown = 0;

  public long serverDate = 0;          // date from server [ms]
  /**
   * Local clock read right after serverDate, so getServerTime can add the time elapsed since then.
   */
  public long localTimeAtDate = 0;

  String titleText = decryptString("");
  String progressText;

  MediaTracker mediaTracker;
  int imageCounter = 0;

  String browserUrl = "";

  /**
   * Applet size captured in init after clamping, so each is at least MIN_WIDTH or MIN_HEIGHT.
   */
  int minWidth , minHeight;

  /**
   * layoutChat clamps these to the minimums, but paint overwrites them with the raw size to centre
   * the progress box.
   */
  int width, height;

  // Anwendungsgroesse
  static final int MIN_WIDTH = 343;
  static final int MIN_HEIGHT = 129;

  public static final int MODE_OFFLINE = 0;
  public static final int MODE_ONLINE = 1;
  public static final int MODE_ADMIN = 2;

  /**
   * Static, so shared by every instance; getHTMLAddres prefixes baseUrl for mode 0 and codeBaseUrl
   * for mode 1.
   */
  static String baseUrl, codeBaseUrl, serverHost;

  /**
   * A browserUrl of at most one character, or one holding a certain substring, only sets
   * stopRequested so the frame loop exits (outside debugMode). Otherwise a delayed-stop thread is
   * started, at most once and only when a panel exists.
   */
  public void stop() {
    if (browserUrl.length() <= 1 || browserUrl.indexOf(decryptString("")) > -1) {
      stopRequested = true;
      if (!debugMode)
        return;
    }
    if (stopThread == null && chatPanel != null) {
      stopThread = new Thread(this, decryptString(""));
      stopThread.start();
    }
  }

  /**
   * If a delayed stop is pending, clearing stopThread cancels it and the running loop carries on,
   * so no new thread is started (outside debugMode). A new main thread is started only once
   * shutdown has cleared mainThread.
   */
  public void start() {
    stopRequested = false;
    if (stopThread != null && chatPanel != null) {
      stopThread = null;
      if (!debugMode)
        return;
    }
    if (mainThread == null) {
      started = false;
      mainThread = new Thread(this, decryptString(""));
      mainThread.start();
    }
  }

  void setProgressText(int i, String s) {
    progressText = s;
    updateProgress(i);
  }

  /**
   * Passes both strings as arguments to a page JavaScript function through jsFunction.
   */
  public void saveTalk(String s, String s1) {
    String as[] = {s, s1};
    jsFunction(decryptString(""), as);
  }

  /**
   * Resolves the address with getHTMLAddres, allows cached responses and returns the raw text
   * without TextCodec decoding.
   */
  public String getHTMLPage(String s, int i) {
    return getHTMLPage(getHTMLAddres(s, i), null, true, false);
  }

  public String getHTMLPage(String s, int i, boolean flag) {
    return getHTMLPage(getHTMLAddres(s, i), null, true, flag);
  }

  public String getHTMLPage(String s, Toggle request, boolean flag) {
    return getHTMLPage(s, request, flag, false);
  }

  /**
   * Returns "" on a malformed URL, on a stream that ends early, when request is cleared
   * mid-download, or on any exception. flag1 allows cached responses, flag2 selects
   * TextCodec.decode instead of plain byte-to-string conversion. Each successful connection
   * updates the server clock pair.
   */
  public String getHTMLPage(String s, Toggle request, boolean flag1, boolean flag2) {
    URL url;
    try {
      url = new URL(s);
    }
    catch (MalformedURLException malformedurlexception) {
      System.out.println(decryptString("") + s);
      return "";
    }
    InputStream inputstream = null;
    try {
      URLConnection urlconnection;
      urlconnection = url.openConnection();
      urlconnection.setUseCaches(flag1);
      inputstream = urlconnection.getInputStream();
      int i = 0;
      int j = 0;
      serverDate = urlconnection.getDate();
      localTimeAtDate = System.currentTimeMillis();
      j = urlconnection.getContentLength();
      // without a length the page runs to the end of the stream
      byte abyte0[] = j < 0 ? inputstream.readAllBytes() : new byte[j];
      // With an unknown length the bytes are already read, so setting i equal to j skips the chunk
      // loop below.
      if (j < 0)
        i = j = abyte0.length;
      if (j < 0) {
        System.out.println(decryptString("") + s);
        inputstream.close();
        return "";
      }
      // read in chunks of at most 3000 bytes; an inactive request aborts the download
      while (i < j) {
        // Example: j = 7000 and i = 6000 give a final chunk of k = 1000.
        int k = 3000 >= j - i ? j - i : 3000;
        int l = inputstream.read(abyte0, i, k);
        // Sleeping 1 ms between chunks gives other threads a turn during long downloads.
        Thread.sleep(1L);
        // A null request means the download cannot be cancelled.
        if (l == -1 || request != null && !request.value) {
          inputstream.close();
          return "";
        }
        i += l;
      }

      inputstream.close();
      if (flag2) {
        String s1;
        s1 = TextCodec.decode(abyte0, i);
        return s1;
      }
      String s2;
      s2 = StringUtils.bytesToString(abyte0, 0, i);
      return s2;
    }
    catch (Exception exception) {
      // The failure is logged unless the address contains a particular substring.
      if (s.indexOf(decryptString("")) < 0)
        System.out.println(decryptString("") + s);
      try {
        if (inputstream != null)
          inputstream.close();
      }
      catch (Exception _ex) {
      }
    }
    return "";
  }

  /**
   * Returns the fixed value 123 until a page fetch has recorded a server date. Example: serverDate
   * 1,000,000 taken at local time 500, now 800, gives 1,000,300.
   */
  public long getServerTime() {
    if (localTimeAtDate == 0) {
      return 123L;
    } else {
      return serverDate + System.currentTimeMillis() - localTimeAtDate;
    }
  }

  public void showInfoText(String s) {
    chatPanel.showInfo(s, false);
  }

  /**
   * An address that starts with either of two prefixes is used as it is; one holding a third
   * substring past its start gets a prefix added; any other is built with the protocol, host and
   * file constructor. Exceptions are swallowed, so a bad address simply opens nothing.
   */
  public void openHTMLWindow(String s) {
    int i = s.indexOf(decryptString(""));
    int j = s.indexOf(decryptString(""));
    int k = s.indexOf("");
    try {
      URL url;
      if (i == 0 || j == 0) {
        url = new URL(s);
      } else if (k > 0) {
        url = new URL(decryptString("") + s);
      } else {
        url = new URL(decryptString(""), s, "");
      }
      getAppletContext().showDocument(url, "");
      // Clicking the header sprite's link also sends an uncached request to the tracking address
      // with the user name and the link.
      if (chatPanel.headerSprite != null && getParameter(decryptString("")) != null && s.equals(chatPanel.headerSprite.link)) {
        getHTMLPage(getParameter(decryptString("")) + decryptString("") + chatPanel.userName + decryptString("") + s, null, false);
      }
    }
    catch (Exception _ex) {
    }
  }

  public void openInfoPhoneActivateWindow(String s, String s1) {
    String as[] = {s, s1};
    jsFunction(decryptString(""), as);
  }

  public void login(String s, String s1) {
    chatPanel.login(s, s1);
  }

  /**
   * A standalone build closes through StandaloneChat.exit and returns; in a browser a page
   * JavaScript function is called instead.
   */
  public void exitChat() {
    if (standalone) {
      ((StandaloneChat) this).exit(null);
      if (!debugMode) {
        return;
      }
    }
    jsFunction(decryptString(""), null);
  }

  /**
   * Before the panel has loaded, layout happens at once; after that the counter is reset so the
   * frame loop lays out after four quiet frames. needsLayout is set in both cases.
   */
  public void componentResized(ComponentEvent componentevent) {
    if (chatPanel != null && !chatPanel.loaded) {
      layoutChat();
      if (debugMode) {
        layoutCounter = 0;
      }
    } else {
      layoutCounter = 0;
    }
    needsLayout = true;
  }

  public void componentShown(ComponentEvent componentevent) {
  }

  public void componentHidden(ComponentEvent componentevent) {
  }

  public void componentMoved(ComponentEvent componentevent) {
  }

  /**
   * Skips the default background clear and paints directly, because paint draws the whole box from
   * an offscreen image.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Clamps the applet size to the minimums before sizing the panel; for example 300x200 becomes
   * 343x200.
   */
  void layoutChat() {
    boolean flag = debugMode;
    width = getSize().width;
    height = getSize().height;
    width = width < MIN_WIDTH ? MIN_WIDTH : width;
    height = height < MIN_HEIGHT ? MIN_HEIGHT : height;
    if (chatPanel != null)
      chatPanel.setBounds(0, 0, width, height);
    needsLayout = false;
    if (BufferedPanel.counter != 0) {
      debugMode = !flag;
    }
  }

  /**
   * Index 0 is the applet background, 1 the box fill, 2 the inner border, 3 the progress bar and 4
   * the text; init may replace them from parameters.
   */
  public static Color colors[] = {
      new Color(0x61c7ef), new Color(0x0082c2), new Color(0x61c7e9), new Color(0xf3ae20), new Color(0xffffff)
  };
  static final Font TITLE_FONT = new Font(decryptString(""), Font.BOLD, 12);
  FontMetrics fontMetrics;
  Image offscreenImage;
  Graphics offscreenGraphics;
  /**
   * Static, so later applet instances reuse the loader; run creates it only when it is null.
   */
  static ImageLoader imageCache = null;
  static StringUtils stringUtil;

  public INTChat() {
    super();
    boolean flag = debugMode;
    if (flag)
      BufferedPanel.counter++;
  }

  public void openHelp(String s) {
    String as[] = {s};
    jsFunction(decryptString(""), as);
  }

  /**
   * Repaints only the strip holding the progress text and bar. Example: an 800x400 applet repaints
   * x 205, y 180, size 390x60.
   */
  public void updateProgress(int i) {
    progressPercent = i;
    repaint((width - 390) / 2, (height - 100) / 2 + 30, 390, 60);
  }

  int progressPercent = 0;
  boolean appletStarted = false;
  /**
   * Written by start() and stop() on the browser's thread and read by the frame loop, so volatile
   * makes the change visible.
   */
  volatile boolean stopRequested = false;

  /**
   * Only restarts the layout countdown; the clamped arguments are not stored.
   */
  public void setSizeXY(int i, int j) {
    if (i > minWidth)
      i = minWidth;
    if (j > minHeight)
      j = minHeight;
    layoutCounter = 0;
    needsLayout = true;
  }

  /**
   * Draws nothing once the panel is loaded and ready and the images are cached, leaving the screen
   * to the panel. Otherwise it draws a 410x100 box offscreen and centres it. The bar width is 390
   * * percent / 100, so 47% gives 183 px.
   */
  public void paint(Graphics g) {
    width = getSize().width;
    height = getSize().height;
    if (chatPanel != null && chatPanel.loaded && AccountHost.cached && chatPanel.ready) {
      return;
    }
    if (offscreenImage == null || offscreenGraphics == null) {
      offscreenImage = createImage(410, 100);
      offscreenGraphics = offscreenImage.getGraphics();
    }
    offscreenGraphics.setColor(colors[1]);
    offscreenGraphics.fill3DRect(0, 0, 410, 100, true);
    offscreenGraphics.setColor(colors[2]);
    offscreenGraphics.drawRect(5, 5, 400, 90);
    offscreenGraphics.setColor(colors[4]);
    offscreenGraphics.setFont(TITLE_FONT);
    fontMetrics = offscreenGraphics.getFontMetrics();
    if (titleText != null) {
      offscreenGraphics.drawString(titleText, (410 - fontMetrics.stringWidth(titleText)) / 2, 22);
    }
    if (progressText != null) {
      offscreenGraphics.drawString(progressText, (410 - fontMetrics.stringWidth(progressText)) / 2, 50);
    }
    offscreenGraphics.setColor(colors[3]);
    offscreenGraphics.drawRect(10, 70, 390, 19);
    offscreenGraphics.fill3DRect(10, 70, 390 * progressPercent / 100, 20, true);
    g.drawImage(offscreenImage, (width - 410) / 2, (height - 100) / 2, null);
  }

  /**
   * Does no setup while a delayed-stop thread exists.
   */
  public void init() {
    if (stopThread != null) {
      return;
    }
    codeBaseUrl = getCodeBase().toString();
    serverHost = standalone ? decryptString("") : getCodeBase().getHost();
    baseUrl = getParameter(decryptString(""));
    if (baseUrl == null || baseUrl.length() == 0) {
      baseUrl = codeBaseUrl;
    }
    if (getParameter(decryptString("")) != null) {
      titleText = decryptString("");
    }
    setLayout(null);
    layoutChat();
    minWidth = width;
    minHeight = height;
    // All five colors are read in a single try block, so the first missing or non-hex parameter
    // leaves that color and the later ones at their defaults.
    try {
      colors[0] = new Color(Integer.parseInt(getParameter(decryptString("")), 16));
      colors[1] = new Color(Integer.parseInt(getParameter(decryptString("")), 16));
      colors[2] = new Color(Integer.parseInt(getParameter(decryptString("")), 16));
      colors[3] = new Color(Integer.parseInt(getParameter(decryptString("")), 16));
      colors[4] = new Color(Integer.parseInt(getParameter(decryptString("")), 16));
    } catch (Exception _ex) {
    }
    setBackground(colors[0]);
    addComponentListener(this);
    System.out.println(decryptString(""));
  }

  public static String getServerHost() {
    return serverHost;
  }

  /**
   * Mode 0 prefixes baseUrl, mode 1 codeBaseUrl, and any other mode leaves the path unprefixed;
   * for example "page.html" with mode 1 becomes the code base plus "page.html".
   */
  public static String getHTMLAddres(String s, int i) {
    s = (i == 0 ? baseUrl : i != 1 ? "" : codeBaseUrl) + s;
    return s;
  }

  public String getAppletInfo() {
    return decryptString("");
  }

  /**
   * Stored only for stop() to test.
   */
  public void browser(String s) {
    browserUrl = s;
  }

  public Image downloadImage(String s) {
    return downloadImage(s, false, false);
  }

  public Image downloadImage(String s, boolean flag) {
    return downloadImage(s, flag, false);
  }

  /**
   * Returns null for a null path, a path holding a NUL character after normalisation, a failed
   * download, or a MediaTracker error. flag retries once without the cache, and flag1 asks
   * downloadBytes to read the expiry header.
   */
  public Image downloadImage(String s, boolean flag, boolean flag1) {
    if (s == null)
      return null;
    s = StringUtils.normalizePath(s);
    if (s.indexOf(0) >= 0)
      return null;
    byte abyte0[] = downloadBytes(getCodeBase() + s, true, flag1);
    if (abyte0 == null) {
      if (flag)
        abyte0 = downloadBytes(getCodeBase() + s, false, flag1);
      if (abyte0 == null) {
        System.out.println(decryptString("") + getCodeBase() + s + decryptString(""));
        return null;
      }
    }
    Image image = Toolkit.getDefaultToolkit().createImage(abyte0);
    // Tracker IDs run 0 to 1000 and then wrap; reuse does no harm because each image is removed
    // from the tracker after its wait.
    if (imageCounter > 1000)
      imageCounter = 0;
    if (image != null) {
      int j = imageCounter++;
      mediaTracker.addImage(image, j);
      try {
        // Waits up to 20 s for decoding; if the wait is interrupted, the error check below decides
        // the result.
        mediaTracker.waitForID(j, 20000L);
      } catch (Exception exception) {
      }
      if (mediaTracker.isErrorID(j)) {
        mediaTracker.removeImage(image, j);
        return null;
      }
      mediaTracker.removeImage(image, j);
      return image;
    }
    System.out.println(s + decryptString(""));
    return null;
  }

  /**
   * Returns null on any failure. flag controls caching; with checkExpires a header is read into
   * expiresTime and rounded: divide by 10000, take the last digit, round down to tens, then add 2
   * if that digit is above 5 or 1 if it is above 2. Example: 1234567 gives 123, digit 3, 120, then
   * 121.
   */
  byte[] downloadBytes(String s, boolean flag, boolean checkExpires) {
    URL url;
    String s1;
    try {
      url = new URL(s);
    }
    catch (MalformedURLException malformedurlexception) {
      return null;
    }
    InputStream inputstream = null;
    try {
      URLConnection urlconnection = url.openConnection();
      urlconnection.setUseCaches(flag);
      if (checkExpires) {
        s1 = urlconnection.getHeaderField(decryptString(""));
        if (s1 != null)
          expiresTime = StringUtils.parseLong(s1);
        if (expiresTime > 0L) {
          expiresTime /= 10000L;
          int i = (int) (expiresTime % 10L);
          expiresTime /= 10L;
          expiresTime *= 10L;
          if (i > 5)
            expiresTime += 2L;
          else
          if (i > 2)
            expiresTime++;
        }
      }
      inputstream = urlconnection.getInputStream();
      int j = 0;
      int k = 0;
      k = urlconnection.getContentLength();
      // without a length the data runs to the end of the stream
      byte abyte0[] = k < 0 ? inputstream.readAllBytes() : new byte[k];
      if (k < 0)
        j = k = abyte0.length;
      if (k < 0) {
        inputstream.close();
        return null;
      }
      // Each read fills as much of the rest as the stream gives; an early end of stream returns
      // null rather than a partial array.
      while (j < k) {
        int l = inputstream.read(abyte0, j, k - j);
        if (l < 0) {
          inputstream.close();
          return null;
        }
        j += l;
        Thread.sleep(3L);
      }

      inputstream.close();
      return abyte0;
    }
    catch (Exception exception) {
      exception.printStackTrace();
      try {
        if (inputstream != null)
          inputstream.close();
      }
      catch (Exception _ex) {
      }
      return null;
    }
  }

  /**
   * Returns 0 when the parameter is missing or not a decimal integer.
   */
  int parseIntParam(String s) {
    if (getParameter(s) != null) {
      try {
        return Integer.parseInt(getParameter(s));
      }
      catch (Exception _ex) {
      }
    }
    return 0;
  }

  /**
   * A thread entering while started is set is a delayed-stop thread: it waits 1.5 s and requests
   * the stop only if start() has not cleared stopThread. Any other thread loads the panel and runs
   * the frame loop.
   */
  public void run() {
    if (started) {
      try {
        Thread.sleep(1500L);
      }
      catch (Exception exception) {
        exception.printStackTrace();
      }
      if (stopThread != null) {
        stopRequested = true;
      }
    } else {
      try {
        started = true;
        layoutChat();
        String s = getDocumentBase().getHost();
        // For a host that fails the suffix checks, only a fixed title and a full bar are shown;
        // the return skips shutdown and chatPanel stays null.
        if (s.endsWith(decryptString("")) || s.endsWith(decryptString("")) || !(s.endsWith(decryptString("")) || s.endsWith(decryptString("")) || s.equals(decryptString("")))) {
          titleText = decryptString("");
          setProgressText(100, decryptString(""));
          repaint();
          return;
        }
        setProgressText(2, decryptString(""));
        mediaTracker = new MediaTracker(this);
        if (imageCache == null) {
          imageCache = new ImageLoader(this);
        }
        updateProgress(4);
        imageCache.initialize();
        updateProgress(10);
        if (stringUtil == null)
          stringUtil = new StringUtils();
        updateProgress(12);
        chatPanel = new AccountHost(this);
        updateProgress(20);
        chatPanel.prepare();
        setProgressText(27, decryptString(""));
        chatPanel.start();
        updateProgress(30);
        jsFunction(decryptString(""), null);
        // Logs in at once when both login parameters are given.
        if (getParameter(decryptString("")) != null && getParameter(decryptString("")) != null) {
          login(getParameter(decryptString("")), getParameter(decryptString("")));
        }
        Image image = downloadImage(decryptString(""), true);
        updateProgress(33);
        ImageLoader.setSourceImage(image);
        updateProgress(36);
        if (getParameter(decryptString("")) != null && getParameter(decryptString("")).length() > 0) {
          Image image1 = downloadImage(getParameter(decryptString("")), true);
          if (image1 != null) {
            SpriteSettings sprite = new SpriteSettings();
            sprite.image = image1;
            sprite.link = getParameter(decryptString(""));
            sprite.align = parseIntParam(decryptString(""));
            sprite.mode = parseIntParam(decryptString(""));
            // Converts seconds to frames, e.g. 5 s gives 100 frames at 50 ms.
            sprite.duration = parseIntParam(decryptString("")) * 1000 / (int) frameDelay;
            if (getParameter(decryptString("")) != null) {
              getHTMLPage(getParameter(decryptString("")) + decryptString("") + sprite.link, null, false);
            }
            chatPanel.headerSprite = sprite;
            updateProgress(42);
          }
        }
        if (getParameter(decryptString("")) != null && getParameter(decryptString("")).length() > 0) {
          chatPanel.footerImage = downloadImage(getParameter(decryptString("")), true);
          chatPanel.footerAlign = parseIntParam(decryptString(""));
        }
        layoutChat();
        updateProgress(45);
        // The panel is added hidden and is shown only after its images are prepared.
        chatPanel.setVisible(false);
        add(chatPanel);
        updateProgress(46);
        chatPanel.activate();
        setProgressText(47, decryptString(""));
        // Each pass first completes loading while the panel is not loaded or not ready, then runs
        // one frame.
        while (true) {
          if (chatPanel != null && (!chatPanel.loaded || !chatPanel.ready)) {
            // wait until the panel has loaded or a stop was requested
            while (chatPanel != null && !chatPanel.loaded && !stopRequested) {
              try {
                Thread.sleep(200L);
              }
              catch (Exception _ex) {
              }
            }
            if (chatPanel == null || stopRequested)
              break;

            chatPanel.setVisible(false);
            try {
              Thread.sleep(300L);
            }
            catch (Exception _ex) {
            }
            repaint();
            String s1 = getParameter(decryptString(""));
            // A parameter longer than five characters selects the last image entry.
            if (s1 != null && s1.length() > 5)
              chatPanel.imageIndex = ImageLoader.getEntryCount() - 1;
            setProgressText(53, decryptString(""));
            // Slicing and palette loading are skipped when the static cache already holds this
            // panel's image index, as after a restart.
            if (!AccountHost.cached || AccountHost.lastImage != chatPanel.imageIndex) {
              Image image2 = ImageLoader.getEntryImage(chatPanel.imageIndex);
              setProgressText(60, decryptString(""));
              // A missing image shows an error title and returns without shutdown.
              if (image2 == null) {
                titleText = decryptString("");
                setProgressText(63, decryptString(""));
                repaint();
                return;
              }
              ImageLoader.sliceSpriteSheet(image2);
              setProgressText(75, decryptString(""));
              ImageLoader.prepareImages();
              setProgressText(85, decryptString(""));
              ImageLoader.loadPalette(chatPanel.imageIndex);
              setProgressText(90, decryptString(""));
              AccountHost.lastImage = chatPanel.imageIndex;
            }
            chatPanel.layoutPanels();
            setProgressText(95, decryptString(""));
            layoutChat();
            chatPanel.finishLoad();
            setProgressText(100, null);
            chatPanel.setVisible(true);
          }

          nextFrameTime = System.currentTimeMillis();
          // Ticks pause while a layout is pending, so the panel is not driven at a stale size.
          if (needsLayout) {
            if (layoutCounter >= 4)
              layoutChat();
            layoutCounter++;
          } else if (stopThread == null && chatPanel != null) {
            chatPanel.tick(nextFrameTime);
          }
          // Sleeps for what is left of the frame: a 12 ms tick gives a 38 ms sleep, and an overrun
          // still sleeps 1 ms.
          nextFrameTime = frameDelay - System.currentTimeMillis() + nextFrameTime;
          if (nextFrameTime <= 0L)
            nextFrameTime = 1L;
          if (gcCountdown <= 0) {
            System.gc();
            gcCountdown = 800;
          }
          gcCountdown--;
          try {
            if (mainThread != null)
              Thread.sleep(nextFrameTime);
          }
          catch (Exception _ex) {
          }
          if (mainThread == null || stopRequested)
            break;
        }

      }
      catch (Exception exception1) {
        exception1.printStackTrace();
      }
      // Reached after the loop ends or after any exception during loading.
      shutdown();
    }
  }

  public void insertImage(String s) {
    chatPanel.insertImage(s);
  }

  public String getUserLogin() {
    return chatPanel.userName;
  }


  /**
   * Clearing started lets the next start() rebuild from scratch; the panel is removed before
   * dispose, and the static image loader is released.
   */
  void shutdown() {
    stopRequested = true;
    started = false;
    if (chatPanel != null) {
      try {
        remove(chatPanel);
        chatPanel.dispose();
      }
      catch (Exception exception) {
        exception.printStackTrace();
      }
      chatPanel = null;
    }
    mainThread = null;
    stopThread = null;
    if (imageCache != null) {
      try {
        ImageLoader.releaseLoader();
      }
      catch (Exception exception1) {
        exception1.printStackTrace();
      }
    }
  }

  public void insertQuizImage(String s) {
    chatPanel.insertQuiz(s);
  }

  /**
   * Stays -1 until downloadBytes reads the expiry header.
   */
  public long expiresTime = -1L;

  public static boolean debugMode;

  /**
   * Frees the offscreen image and asks for finalisation and collection; the threads are left to
   * shutdown.
   */
  public void destroy() {
    if (offscreenImage != null) {
      offscreenImage.flush();
    }
    Runtime.getRuntime().runFinalization();
    Runtime.getRuntime().gc();
  }

  /**
   * Does nothing on Linux (as StringUtils reports), in standalone mode, or when a certain class
   * lookup fails. All exceptions are swallowed, so a missing page function is silently ignored.
   */
  public void jsFunction(String s, Object aobj[]) {
    if (StringUtils.isLinux) {
      return;
    }
    JSObject win;
    try {
      if (Class.forName(decryptString("")) == null || standalone) {
        return;
      }
      win = JSObject.getWindow(this);
      if (win != null) {
        win.call(s, aobj);
        win = null;
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * XORs each character with a mask chosen by its position mod 5 (index 7 uses mask 2), so
   * applying it twice gives back the input.
   */
  private static String decryptString(String s) {
    char[] dest = s.toCharArray();
    for (int i = 0; i < dest.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 127;
          break;
        case 1:
          mask = 89;
          break;
        case 2:
          mask = 2;
          break;
        case 3:
          mask = 56;
          break;
        default:
          mask = 99;
          break;
      }
      dest[i] = (char) (dest[i] ^ mask);
    }
    return new String(dest);
  }

}
