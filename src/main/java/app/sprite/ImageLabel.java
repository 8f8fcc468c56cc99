package app.sprite;

import java.awt.Graphics;
import java.awt.Image;

public class ImageLabel extends WidgetBase {
  Image image;
  boolean scaled = false;
  short imageAlign = ALIGN_LEFT;

  public ImageLabel() {
    super();
  }

  public void paint(Graphics g) {
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    drawText(g, 0, 0);
    if (image != null) {
      int x = 0, y = 0;
      int w = image.getWidth(null);
      int h = image.getHeight(null);
      //Image can be scaled to fit the canvas
      if (w > width) {
        //Scale h and w
        h = width * h / w;
        w = width;
      }
      if (h > height) {
        w = height * w / h;
        h = height;
      }
      if (imageAlign == ALIGN_CENTER) {
        //Centered
        x = (width - w) / 2;
        y = (height - h) / 2;
        if (!debug) {
          g.drawImage(image, x, y, w, h, null);
          return;
        }
      }
      if (imageAlign == ALIGN_RIGHT) {
        //Right aligned
        x = width - w;
        y = (height - h) / 2;
      }
      g.drawImage(image, x, y, w, h, null);
    }
  }

  public void setImageAlign(int imgAlign) {
    imageAlign = (short) imgAlign;
  }

  public void setScaled(boolean scaled) {
    this.scaled = scaled;
  }

  public void setImage(Image image) {
    this.image = image;
    repaint();
  }

  public Image getImage() {
    return image;
  }
}
