package app.sprite;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class PositionedToggleButton extends ToggleButton {
  public PositionedToggleButton(String text, Selection group, boolean select) {
    super(text, group, select);
    align = ALIGN_CENTER;
  }

  public PositionedToggleButton(Selection group, boolean select) {
    super(group, select);
    align = ALIGN_CENTER;
  }

  private Image[] normalFrames;
  private Image[] selectedFrames;

  public int x, y;

  @Override
  public int getPreferredWidth() {
    int neededWidth = super.getPreferredWidth();
    if (overlayImage == null) {
      return neededWidth;
    }
    return neededWidth + overlayImage.getWidth(null);
  }

  public boolean changeTextColor(Color textColor) {
    if (this.textColor != textColor) {
      this.textColor = textColor;
      return true;
    }
    return false;
  }

  public void paint(Graphics g) {
    boolean debug = WidgetBase.debug;
    if (height > 0 && width > 0) {
      background:
      {
        if (normalFrames == null && selectedFrames == null) {
          if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);
          }
          StringUtils.drawBevel(g, 0, 0, width, height, true);
          if (!debug) {
            break background;
          }
        }
        if (!selected && normalFrames != null) {
          drawSegments(g, normalFrames, 0, 0);
          if (!debug) {
            break background;
          }
        }
        if (selected && selectedFrames != null) {
          drawSegments(g, selectedFrames, 0, 0);
        }
      }
      drawText(g, 0, 0);
    }
  }

  //Paints the button at its stored position
  public void paintAtPosition(Graphics g) {
    frames:
    {
      if (!selected && normalFrames != null) {
        drawSegments(g, normalFrames, x, y);
        if (!debug) {
          break frames;
        }
      }
      if (selected && selectedFrames != null) {
        drawSegments(g, selectedFrames, x, y);
      }
    }
    drawText(g, overlayImage == null ? x : (x + overlayImage.getWidth(null) / 2), y);
  }

  final void drawSegments(Graphics g, Image[] segments, int x, int y) {
    boolean debug = WidgetBase.debug;
    g.drawImage(segments[0], x, y, null);
    int i = TILE_SIZE;
    boolean checkBounds = !debug;
    while (true) {
      if (checkBounds) {
        if (i < width - TILE_SIZE * 2) {
          checkBounds = false;
          continue;
        }
        g.drawImage(segments[1], x + width - TILE_SIZE * 2, y, null);
        g.drawImage(segments[2], x + width - TILE_SIZE, y, null);
        if (!debug) {
          if (overlayImage != null) {
            g.drawImage(overlayImage, x + 3, y + 5, null);
          }
          return;
        }
      } else {
        g.drawImage(segments[1], x + i, y, null);
      }
      i += TILE_SIZE;
      checkBounds = true;
    }
  }

  public void setImages(Image[] normalFrames, Image[] selectedFrames) {
    this.normalFrames = normalFrames;
    this.selectedFrames = selectedFrames;
  }

  public void setImages(Image[][] images) {
    setImages(images[0], images[1]);
  }

  public void setBounds(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    super.setBounds(x, y, width, height);
  }
}
