package app.ui;

import app.sprite.BufferedPanel;
import app.sprite.InputTarget;
import app.sprite.StringUtils;
import app.sprite.ToggleButton;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// Popup of 3 rows by 4 columns of color swatches.
class ColorPalette extends BufferedPanel implements FocusListener, MouseListener, MouseMotionListener {
   InputTarget owner;
   ToggleButton toggle;
   int selectedIndex = -1;
   public void mouseClicked(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
      int mx = e.getX();
      int my = e.getY();
      int idx = -1;

      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 4; ++col) {
            if(mx > 5 + col * 20 && mx < 25 + col * 20 && my > 5 + row * 20 && my < 25 + row * 20) {
               idx = row * 4 + col;
            }
         }
      }

      if(idx >= 0) {
         this.owner.insertCode('\u0001', (new StringBuffer()).append("").append((char)idx).toString());
         this.setVisible(false);
         this.toggle.setSelected(false);
      }

   }

   public void mouseDragged(MouseEvent e) {
   }

   public ColorPalette(InputTarget owner, ToggleButton toggle) {
      this.owner = owner;
      this.toggle = toggle;
      this.setVisible(false);
      this.addFocusListener(this);
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
   }

   public void mouseReleased(MouseEvent e) {
      if(this.owner != null) {
         this.owner.requestFocus();
      }

   }

   public void mouseMoved(MouseEvent e) {
      int mx = e.getX();
      int my = e.getY();

      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 4; ++col) {
            if(mx > 5 + col * 20 && mx < 25 + col * 20 && my > 5 + row * 20 && my < 25 + row * 20) {
               if(this.selectedIndex != row * 4 + col) {
                  this.selectedIndex = row * 4 + col;
                  this.repaint();
               }
               break;
            }
         }
      }

   }

   public void paint(Graphics g) {
      Graphics g2 = this.getBufferGraphics(this.width, this.height);
      g2.setColor(Color.white);
      g2.fillRect(0, 0, this.width, this.height);
      StringUtils.drawBevel(g2, 0, 0, this.width, this.height, false);

      for(int row = 0; row < 3; ++row) {
         for(int col = 0; col < 4; ++col) {
            g2.setColor(StringUtils.palette[row * 4 + col]);
            g2.fillRect(5 + col * 20, 5 + row * 20, 15, 15);
            if(this.selectedIndex == row * 4 + col) {
               g2.setColor(ImageLoader.palette[15]);
               g2.drawRoundRect(2 + col * 20, 2 + row * 20, 20, 20, 3, 3);
            }
         }
      }

      g.drawImage(this.getBuffer(), 0, 0, null);
   }

   public void setVisible(boolean visible) {
      super.setVisible(visible);
      if(visible) {
         this.requestFocus();
      }

   }

   public void reset() {
      this.owner = null;
      this.toggle = null;
      super.reset();
   }

   public void focusLost(FocusEvent e) {
      if(this.isVisible()) {
         this.setVisible(false);
         this.toggle.setSelected(false);
         this.owner.requestFocus();
      }

   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
      this.selectedIndex = -1;
      this.repaint();
   }

   public void focusGained(FocusEvent e) {
   }
}
