package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's script bridge (a host program, not rebuilt here).
 * Outside a browser there is no page window, so getWindow answers null.
 */
public abstract class JSObject {
  public static JSObject getWindow(Applet applet) {
    return null;
  }

  public abstract Object call(String name, Object[] args);
}
