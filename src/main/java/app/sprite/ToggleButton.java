package app.sprite;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class ToggleButton extends WidgetBase {
  public void setSelected(boolean selected) {
    if (selected != this.selected) {
      this.selected = selected;
      if (group != null) {
        if (this.selected) {
          group.setCurrent(this);
          if (debug) {
            group.setCurrent(null);
          }
        } else {
          group.setCurrent(null);
        }
      }
      repaint();
    }
  }

  public boolean isSelected() {
    return selected;
  }

  Point offset;
  Image normalImage;
  Image selectedImage;
  Image overlayImage;

  @Override
  public void mousePressed(MouseEvent e) {
    if (!selected) {
      setSelected(true);
      if (!debug) {
        notifyParent();
        super.mousePressed(e);
        return;
      }
    }
    if (group == null) {
      //Toggle
      setSelected(false);
    }
    notifyParent();
    super.mousePressed(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  public ToggleButton(String text, Selection group, boolean select) {
    this(group, select);
    setText(text);
  }

  public ToggleButton(Selection group, boolean select) {
    super(true);
    this.group = group;
    selected = select;
    if (selected && this.group != null) {
      this.group.setCurrent(this);
    }
    font = StringUtils.getFont(0, 1, 0);
    textColor = Color.white;
  }

  /**
   * @param g The graphics to render to
   */
  @Override
  public void paint(Graphics g) {
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    int x = offset != null ? offset.x : 0;
    int y = offset != null ? offset.y : 0;
    images:
    {
      if (!selected && normalImage != null) {
        g.drawImage(normalImage, x, y, null);
        if (!debug) {
          break images;
        }
      }
      if (selected && selectedImage != null) {
        g.drawImage(selectedImage, x, y, null);
      }
    }
    if (overlayImage != null) {
      g.drawImage(overlayImage, 6, 5, null);
    }
    drawText(g, 17, 0);
  }

  public void setOverlayImage(Image overlayImage) {
    this.overlayImage = overlayImage;
    repaint();
  }

  /**
   * Sets the images for the unselected and the selected state.
   *
   * @param normalImage image shown while not selected.
   * @param selectedImage image shown while selected.
   */
  void setImages(Image normalImage, Image selectedImage) {
    this.normalImage = normalImage;
    this.selectedImage = selectedImage;
  }

  public void setImages(Image[] img) {
    setImages(img[0], img[1]);
  }

  public void setOffset(int x, int y) {
    offset = new Point(x, y);
  }

  boolean selected = false;
  Selection group;

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }
}
