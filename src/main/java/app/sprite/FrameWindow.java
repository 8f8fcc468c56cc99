package app.sprite;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

public abstract class FrameWindow extends BufferedPanel implements CloseHandler {
  public FrameWindow(String name, boolean resizable) {
    super();
    this.resizable = resizable;
    setName(name);
  }

  final void layoutToFrame() {
    if (frame == null) {
      return;
    }
    if (minimumSize != null) {
      int ofw = frame.getSize().width;
      int ofh = frame.getSize().height;
      if (ofw < minimumSize.width || ofh < minimumSize.height) {
        if (ofw < minimumSize.width) {
          ofw = minimumSize.width;
        }
        if (ofh < minimumSize.height) {
          ofh = minimumSize.height;
        }
        frame.setSize(ofw, ofh);
      }
    }
    Insets insets = frame.getInsets();
    setBounds(insets.left, insets.top, frame.getSize().width - insets.left - insets.right, frame.getSize().height - insets.top - insets.bottom);
  }

  public void setFrameBounds(int x, int y, int width, int height) {
    if (frame != null) {
      frame.setBounds(x, y, width, height);
      if (!WidgetBase.debug) {
        return;
      }
    }
    frameBounds = new Rectangle(x, y, width, height);
  }

  public void reset() {
    if (frame != null) {
      if (frame.isVisible()) {
        setFrameVisible(false);
      }
      frame.dispose();
      frame = null;
    }
    super.reset();
  }

  public void setIconImage(Image icon) {
    if (frame != null) {
      frame.setIconImage(icon);
    }
  }

  public void setFrameVisible(boolean show) {
    if (frame == null && show) {
      //Create the form
      getOrCreateFrame();
    }
    if (frame != null) {
      frame.setVisible(show);
      if (show) {
        if (frame.getComponentCount() == 0) {
          frame.add(this);
        }
        layoutToFrame();
      }
    }
  }

  public void onClose(String formName) {
    setFrameVisible(false); //Just hide the frame
  }

  public void setMinimumSize(int w, int h) {
    this.minimumSize = new Dimension(w, h);
  }

  public Frame getOrCreateFrame() {
    if (frame != null) {
      return frame;
    }
    frame = new Frame(getName());
    frame.setResizable(resizable);
    frame.addWindowListener(new WindowCloseAdapter(this));
    if (frameBounds != null) {
      frame.setBounds(frameBounds);
    }
    frame.add(this);
    return frame;
  }

  Frame frame;
  Dimension minimumSize = null;
  Rectangle frameBounds;
  boolean resizable;

  public void setTitle(String title) {
    if (frame != null) {
      frame.setTitle(title);
      if (!WidgetBase.debug) {
        return;
      }
    }
    setName(title);
  }

  public boolean isFrameVisible() {
    if (frame != null) {
      return frame.isVisible();
    }
    return false;
  }
}
