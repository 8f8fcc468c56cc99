package app.sprite;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ImageButton extends WidgetBase {
  public ImageButton() {
    super(true);
    font = StringUtils.getFont(0, 1, 0);
    textColor = Color.white;
  }

  Image normalImage;
  Image hoverImage;
  Image pressedImage;
  Image overlayImage;

  public ImageButton(String text) {
    this();
    setText(text);
  }

  public void paint(Graphics g) {
    boolean debug = WidgetBase.debug;
    background:
    {
      if (!enabled && hoverImage != null) {
        g.drawImage(hoverImage, 0, 0, null);
        if (!debug) {
          break background;
        }
      }
      if (state == STATE_IDLE && normalImage != null) {
        g.drawImage(normalImage, 0, 0, null);
        if (!debug) {
          break background;
        }
      }
      if (state == STATE_HOVER && hoverImage != null) {
        g.drawImage(hoverImage, 0, 0, null);
        if (!debug) {
          break background;
        }
      }
      if (state == STATE_PRESSED && pressedImage != null) {
        g.drawImage(pressedImage, 0, 0, null);
        if (!debug) {
          break background;
        }
      }
      if (backgroundColor != null) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.white);
        g.drawLine(width / 2, 5, width / 2, height - 5);
      }
    }
    if (overlayImage != null) {
      g.drawImage(overlayImage, 5, 5, null);
    }

    drawText(g, 0, 0);
  }

  public void setOverlayImage(Image overlayImage) {
    this.overlayImage = overlayImage;
  }

  public void setImages(Image normalImage, Image hoverImage, Image pressedImage) {
    this.normalImage = normalImage;
    this.hoverImage = hoverImage;
    this.pressedImage = pressedImage;
  }

  public void setImages(Image[] img) {
    setImages(img[0], img[1], img[2]);
  }
}
