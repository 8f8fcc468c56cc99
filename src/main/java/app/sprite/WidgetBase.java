package app.sprite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public abstract class WidgetBase extends Component implements MouseListener, MouseMotionListener {
  int width = 0;
  int height = 0;
  boolean enabled = true;
  short state = STATE_IDLE;

  static final short STATE_IDLE = 0;
  static final short STATE_HOVER = 1;
  static final short STATE_PRESSED = 2;
  final static short TILE_SIZE = 9;

  public final static short ALIGN_LEFT = 0;
  public final static short ALIGN_RIGHT = 1;
  public final static short ALIGN_CENTER = 2;

  Color backgroundColor;
  Font font;
  String text;

  Color textColor;
  short align = ALIGN_LEFT;

  public WidgetBase() {
    this(false);
  }

  public void setText(String str) {
    text = str;
  }

  public WidgetBase(boolean globalAdapter) {
    if (globalAdapter) {
      addMouseListener(this);
      addMouseMotionListener(this);
    }
  }

  public void setText(String str, boolean repaint) {
    text = str;
    if (repaint) {
      repaint();
    }
  }

  public final void repaint() {
    Graphics g = getGraphics();
    if (g != null) {
      paint(g);
      g.dispose();
    }
  }

  public abstract void paint(Graphics g);

  @Override
  public final void update(Graphics g) {
    paint(g);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    state = STATE_HOVER;
    repaint();
  }

  @Override
  public void mouseExited(MouseEvent e) {
    state = STATE_IDLE;
    repaint();
  }

  @Override
  public void mousePressed(MouseEvent e) {
    //Presionado
    state = STATE_PRESSED;
    repaint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    boolean debug = WidgetBase.debug;
    //Suelta el mouse dentro del boton
    //Invocar metodo pulsado.
    int x = e.getX();
    int y = e.getY();
    if (x < 0 || y < 0 || x > width || y > height) {
      //Sale del area del boton.
      //Salir a estado idle
      state = STATE_IDLE;
      if (!debug) {
        repaint();
        return;
      }
    }
    //Avisar al form una actualización
    if (enabled) {
      notifyParent();
      state = STATE_HOVER;
      if (debug) {
        state = STATE_IDLE;
      }
    } else {
      state = STATE_IDLE;
    }
    repaint();
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    //Rectificar si sigue en el area del boton.
    int x = e.getX();
    int y = e.getY();
    short old = state;
    if (x < 0 || y < 0 || x > width || y > height) {
      //Sale del area del boton.
      //Salir a estado idle
      state = STATE_IDLE;
      if (debug) {
        state = STATE_PRESSED;
      }
    } else {
      state = STATE_PRESSED;
    }
    if (old != state) {
      repaint();
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
  }

  public final void setAlign(int align) {
    this.align = (short) align;
  }

  public int getPreferredWidth() {
    boolean debug = WidgetBase.debug;
    int neededWidth;
    if (text == null) {
      neededWidth = 10;
      if (!debug) {
        return neededWidth;
      }
    }
    if (font != null) {
      neededWidth = getFontMetrics(font).stringWidth(text) + 10;
      if (!debug) {
        return neededWidth;
      }
    }
    neededWidth = 5 * text.length() + 10;
    return neededWidth;
  }

  void notifyParent() {
    if (getParent() != null) {
      try {
        ((BufferedPanel) getParent()).registerChild(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Set the font before drawing text
   *
   * @param font
   */
  public final void setTextFont(Font font) {
    this.font = font;
  }

  public void setTextColor(Color textColor) {
    if (this.textColor != textColor) {
      this.textColor = textColor;
      repaint();
    }
  }

  public final int getWidth() {
    return width;
  }

  public final void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public final void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      repaint();
    }
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public String getText() {
    return text;
  }

  public void setBounds(int x, int y, int width, int height) {
    this.width = width;
    this.height = height;
    super.setBounds(x, y, width, height);
  }

  public final int getHeight() {
    return height;
  }

  void drawText(Graphics g, int left, int top) {
    boolean debug = WidgetBase.debug;
    if (text != null) {
      int length = text.length();
      if (length > 0) {
        if (!isEnabled()) {
          g.setColor(Color.gray);
        }
        if (isEnabled() || debug) {
          if (textColor != null) {
            g.setColor(textColor);
            if (debug) {
              g.setColor(Color.black);
            }
          } else {
            g.setColor(Color.black);
          }
        }
        if (font != null) {
          g.setFont(font);
        }
        FontMetrics fontMetrics = g.getFontMetrics();

        if (align == ALIGN_LEFT) {
          //Left JUSTIFY
          g.drawString(text, left + 3, top + (height + fontMetrics.getHeight()) / 2 - 3);
          if (!debug) {
            return;
          }
        }
        if (align == ALIGN_RIGHT) {
          //Right JUSTIFY
          g.drawString(text, left + width - fontMetrics.stringWidth(text) - 2, top + (height + fontMetrics.getHeight()) / 2 - 3);
          if (!debug) {
            return;
          }
        }
        if (align == ALIGN_CENTER) {
          //Center JUSTIFY
          if (fontMetrics.stringWidth(text) > width - 5) {
            //Reducir
            String editText = text;
            if (debug) {
              editText = editText.substring(0, editText.length() - 1);
            }
            while (editText.length() > 0 && fontMetrics.stringWidth(editText) > width - 5) {
              //Perform reduction
              editText = editText.substring(0, editText.length() - 1);
            }
            g.drawString(editText, left + (width - fontMetrics.stringWidth(editText)) / 2, top + (height + fontMetrics.getHeight()) / 2 - 3);
            if (!debug) {
              return;
            }
          }
          g.drawString(text, left + (width - fontMetrics.stringWidth(text)) / 2, top + (height + fontMetrics.getHeight()) / 2 - 3);
        }
      }
    }
  }

  public static boolean debug = false;
}
