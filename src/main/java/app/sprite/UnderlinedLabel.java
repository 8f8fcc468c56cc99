package app.sprite;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class UnderlinedLabel extends WidgetBase {
  public UnderlinedLabel(String text, int alignment) {
    super(false);
    setText(text);
    align = (short) alignment;
    font = StringUtils.getFont(0, 0, 0);
  }

  public UnderlinedLabel(int alignment) {
    this(null, alignment);
  }

  public UnderlinedLabel(String text) {
    this(text, ALIGN_LEFT);
  }

  /**
   * Draws a line under the text or not
   *
   * @param enabled Show strike or not
   */
  public void setStrikethrough(boolean enabled) {
    strikethrough = enabled;
    repaint();
  }

  boolean strikethrough = false;

  public void paint(Graphics g) {
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    drawText(g, 0, 0);
    FontMetrics fontMetrics = g.getFontMetrics();
    if (strikethrough && text != null) {
      g.drawLine(3, (height + fontMetrics.getHeight()) / 2 + 2, 3 + fontMetrics.stringWidth(text), (height + fontMetrics.getHeight()) / 2 + 2);
    }
  }

  public void setTextColor(Color textColor, boolean repaint) {
    super.setTextColor(textColor);
    if (repaint) {
      repaint();
    }
  }

  public void setText(String str, boolean repaint) {
    super.setText(str);
    if (repaint) {
      repaint();
    }
  }
}
