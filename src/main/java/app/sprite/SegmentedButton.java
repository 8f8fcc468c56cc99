package app.sprite;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class SegmentedButton extends ImageButton {

  private Image[] normalFrames;
  private Image[] hoverFrames;
  private Image[] pressedFrames;

  public SegmentedButton() {
    super();
    align = ALIGN_CENTER;
  }

  public SegmentedButton(String text) {
    this();
    setText(text);
  }

  @Override
  public void paint(Graphics g) {
    boolean debug = WidgetBase.debug;
    if (!enabled && hoverFrames != null) {
      drawSegments(g, hoverFrames);
      if (!debug) {
        return;
      }
    }
    if (state == STATE_IDLE && normalFrames != null) {
      drawSegments(g, normalFrames);
      if (!debug) {
        return;
      }
    }
    if (state == STATE_HOVER && hoverFrames != null) {
      drawSegments(g, hoverFrames);
      if (!debug) {
        return;
      }
    }
    if (state == STATE_PRESSED && pressedFrames != null) {
      drawSegments(g, pressedFrames);
      if (!debug) {
        return;
      }
    }
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
      g.setColor(Color.white);
      g.drawLine(width / 2, 5, width / 2, height - 5);
    }
  }

  final void drawSegments(Graphics g, Image[] segments) {
    boolean debug = WidgetBase.debug;
    //Draw left
    g.drawImage(segments[0], 0, 0, null);
    //Draw middle
    int x = TILE_SIZE;
    boolean checkBounds = !debug;
    while (true) {
      if (checkBounds) {
        if (x <= width - TILE_SIZE * 2) {
          checkBounds = false;
          continue;
        }
        if (!debug) {
          //Check if need another middle tile
          if (width > TILE_SIZE * 3) {
            g.drawImage(segments[1], width - TILE_SIZE * 2, 0, null);
            if (debug) {
              g.drawImage(segments[1], TILE_SIZE, 0, null);
            }
          } else {
            g.drawImage(segments[1], TILE_SIZE, 0, null);
          }
          g.drawImage(segments[2], width - TILE_SIZE, 0, null);
          drawText(g, 0, 0);
          return;
        }
      } else {
        g.drawImage(segments[1], x, 0, null);
      }
      x += TILE_SIZE;
      checkBounds = true;
    }
  }

  public void setImages(Image[] normalFrames, Image[] hoverFrames, Image[] pressedFrames) {
    this.normalFrames = normalFrames;
    this.hoverFrames = hoverFrames;
    this.pressedFrames = pressedFrames;
  }

  public void setImages(Image[][] normals) {
    setImages(normals[0], normals[1], normals[2]);
  }
}
