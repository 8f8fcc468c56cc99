package app.sprite;

/* a text input that takes control codes from the style and colour pickers */
public interface InputTarget
{
  public void insertCode(char code, String value);

  public void requestFocus();
}
