package app.sprite;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* The chat input line. Control codes (colour, style, font, image) are kept in
   the text as they are typed in, and Enter hands the line to the owner. */
public class InputField extends TextField
  implements InputTarget, ActionListener
{
  BufferedPanel owner;

  public InputField(BufferedPanel owner)
  {
    this.owner = owner;
    setFont(StringUtils.getFont(0, 0, 1));
    setBackground(Color.white);
    setForeground(Color.black);
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    if (owner != null)
      owner.registerChild(this);
  }

  /* puts a control code and its value at the caret */
  public void insertCode(char code, String value)
  {
    String text = getText();
    int p = getCaretPosition();
    if (p < 0 || p > text.length())
      p = text.length();
    String code2 = new StringBuffer().append(code).append(value).toString();
    setText(new StringBuffer().append(text.substring(0, p)).append(code2).append(text.substring(p)).toString());
    setCaretPosition(p + code2.length());
  }

  public void setInputText(String text)
  {
    setText(text == null ? "" : text);
    setCaretPosition(getText().length());
  }

  public void clearText()
  {
    setText("");
  }

  /* the typed text, or null when there is none */
  public String getContent()
  {
    String text = getText();
    return text.length() == 0 ? null : text;
  }

  public String getMessageText()
  {
    return getText();
  }

  public void setActive(boolean active)
  {
    setEditable(active);
  }
}
