/*
 * A text field that keeps its content within maxLength characters and, when digitsOnly is set, to
 * digits alone. Every text change runs enforceRules and then puts the caret back. enforceRules
 * rewrites the text through the overridden setText, which truncates and skips text that has not
 * changed. Pressing Enter reports the field to its parent BufferedPanel through registerChild, and
 * Escape empties the field.
 */
package app.sprite;

import java.awt.Color;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public final class LimitedTextField extends TextField
  implements TextListener, ActionListener, KeyListener
{
  public boolean digitsOnly = false;
  public int maxLength = 16;

  public LimitedTextField(boolean isPassword)
  {
    this.digitsOnly = false;

    if (isPassword) {
      setEchoChar('*');
    }
    setFont(StringUtils.getFont(0, 0, 1));

    addTextListener(this);
    addActionListener(this);
    addKeyListener(this);

    setBackground(Color.white);
    setForeground(Color.black);
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
    // Key code 27 is Escape; a null argument passes the guard in setText and is handed straight to
    // the superclass.
    case 27:
      setText(null);
      break;
    }
  }

  void fireChange() {
    // Only a BufferedPanel parent is told; with any other parent the failed cast is caught and
    // ignored.
    if (getParent() != null)
      try
      {
        ((BufferedPanel)getParent()).registerChild(this);
      }
      catch (Exception ex) {
      }
  }

  public void actionPerformed(ActionEvent e) {
    fireChange();
  }

  public void textValueChanged(TextEvent e)
  {
    // The caret is saved because enforceRules may replace the text; if it cannot be restored, the
    // failure is ignored.
    int p = getCaretPosition();
    enforceRules();
    try {
      setCaretPosition(p);
    } catch (Exception ex) {
    }
  }

  public void setText(String text) {
    if ((text == null) || (!text.equals(getText())))
    {
      if ((this.maxLength > 0) && (text != null) && (text.length() > this.maxLength))
      {
        text = text.substring(0, this.maxLength);
      }
      super.setText(text);
    }
  }

  public void enforceRules()
  {
    String text = getText();

    if (this.digitsOnly) {
      int p = 0;
      // p only moves past digits. After a removal the next character slides into position p, so
      // "a1b2" becomes "12" with two beeps.
      while (p < text.length()) {
        if ((text.charAt(p) < '0') || (text.charAt(p) > '9')) {
          text = new StringBuffer().append(text.substring(0, p)).append(text.substring(p + 1)).toString();

          Toolkit.getDefaultToolkit().beep();
        } else {
          p++;
        }
      }
    }
    // Without digitsOnly, the text is written back only when it is too long.
    if (text.length() > this.maxLength)
      setText(text.substring(0, this.maxLength));
    else
      if (this.digitsOnly)
        setText(text);
  }
}
