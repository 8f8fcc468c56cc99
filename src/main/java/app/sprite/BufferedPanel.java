package app.sprite;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class BufferedPanel extends Panel {
  short paintMode = 0;
  public static int counter;
  public int width;
  public int height;
  Image buffer;
  Graphics bufferGraphics;
  int bufferWidth;
  int bufferHeight;
  BufferedPanel parentPanel = null;

  public BufferedPanel() {
    super(null);
  }

  public void paint(Graphics g) {
    if (paintMode != 0) {
      StringUtils.drawBevel(g, 0, 0, width, height, paintMode == 1);
    }
    super.paint(g);
  }

  public void reset() {
    removeAll();
    parentPanel = null;
    if (bufferGraphics != null) {
      bufferGraphics.dispose();
      bufferGraphics = null;
      buffer = null;
    }
  }

  public void setParentPanel(BufferedPanel parent) {
    parentPanel = parent;
  }

  public void registerChild(Component c) {
    if (parentPanel != null) {
      parentPanel.registerChild(c);
    }
  }

  public void update(Graphics g) {
    if (g != null) {
      paint(g);
    }
  }

  public Graphics getBufferGraphics(int w, int h) {
    return getBufferGraphics(w, h, false);
  }

  /**
   * Returns the graphics of an off-screen buffer of the given size. The buffer is
   * recreated when the size changes; with keepSize a smaller request keeps the
   * larger buffer.
   */
  public Graphics getBufferGraphics(int w, int h, boolean keepSize) {
    if (keepSize) {
      if (w < bufferWidth && h < bufferHeight) {
        //Not trying to shrink the buffer size
        w = bufferWidth;
        h = bufferHeight;
      }
    }
    if (buffer == null || bufferGraphics == null || w != bufferWidth || h != bufferHeight) {
      if (bufferGraphics != null) {
        bufferGraphics.dispose();
      }
      buffer = createImage(w, h);
      bufferGraphics = buffer.getGraphics();
      bufferWidth = w;
      bufferHeight = h;
    }
    return bufferGraphics;
  }

  public Image getBuffer() {
    return buffer;
  }

  public void setBounds(int x, int y, int ow, int oh) {
    width = ow;
    height = oh;
    super.setBounds(x, y, width, height);
  }

  public void setPaintMode(boolean modeFrame) {
    if (modeFrame) {
      paintMode = 1;
      if (!WidgetBase.debug) {
        return;
      }
    }
    paintMode = 2;
  }
}
