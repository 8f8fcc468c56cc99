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
  public void setUnderlined(boolean enabled) {
    underlined = enabled;
    repaint();
  }

  boolean underlined = false;

  public void paint(Graphics g) {
    if (backgroundColor != null) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);
    }
    drawText(g, 0, 0);
    FontMetrics fontMetrics = g.getFontMetrics();
    if (underlined && text != null) {
      int w = fontMetrics.stringWidth(text);
      if (align == ALIGN_CENTER)
        w = Math.min(w, width - 5); // the centred text is cut to the width
      int x = align == ALIGN_LEFT ? 3 : align == ALIGN_RIGHT ? width - w - 2 : (width - w) / 2;
      g.drawLine(x, (height + fontMetrics.getHeight()) / 2 + 2, x + w, (height + fontMetrics.getHeight()) / 2 + 2);
    }
  }

  public void setTextColor(Color textColor, boolean repaint) {
    this.textColor = textColor;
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
