package core;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import unnamed.INTChat;

/* The start without a browser: opens the applet in a window and serves as its
   stub and context. The code and document base point at this machine's web
   server: the first argument, else the setting chat.web. */
public class StandaloneChat extends INTChat implements AppletStub, AppletContext
{
  Frame frame;
  URL base;
  Hashtable streams = new Hashtable();

  public StandaloneChat(URL base)
  {
    this.base = base;
    standalone = true;
    setStub(this);
  }

  public static void main(String[] args) throws Exception
  {
    String web = args.length > 0 ? args[0] : System.getProperty("chat.web", "http://127.0.0.1:8080/");
    new StandaloneChat(new URL(web)).open(780, 560);
  }

  public void open(int w, int h)
  {
    frame = new Frame("INTChat");
    frame.add(this);
    frame.setSize(w, h);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit(null);
      }
    });
    frame.setVisible(true);
    init();
    start();
  }

  public void exit(String reason)
  {
    stop();
    if (frame != null)
      frame.dispose();
    System.exit(0);
  }

  /* AppletStub */
  public boolean isActive()
  {
    return true;
  }

  public URL getDocumentBase()
  {
    return base;
  }

  public URL getCodeBase()
  {
    return base;
  }

  /* there is no page, so there are no page parameters */
  public String getParameter(String name)
  {
    return null;
  }

  public AppletContext getAppletContext()
  {
    return this;
  }

  public void appletResize(int w, int h)
  {
  }

  /* AppletContext */
  public AudioClip getAudioClip(URL url)
  {
    return null;
  }

  public Image getImage(URL url)
  {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name)
  {
    return null;
  }

  public Enumeration getApplets()
  {
    Vector v = new Vector();
    v.addElement(this);
    return v.elements();
  }

  public void showDocument(URL url)
  {
    showDocument(url, "");
  }

  /* opens the page in the desktop's browser, where there is one */
  public void showDocument(URL url, String target)
  {
    System.out.println("open " + url);
    try
    {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        Desktop.getDesktop().browse(url.toURI());
    }
    catch (Exception e)
    {
    }
  }

  public void showStatus(String status)
  {
    System.out.println(status);
  }

  public void setStream(String key, InputStream stream)
  {
    streams.put(key, stream);
  }

  public InputStream getStream(String key)
  {
    return (InputStream) streams.get(key);
  }

  public Iterator getStreamKeys()
  {
    return streams.keySet().iterator();
  }
}
