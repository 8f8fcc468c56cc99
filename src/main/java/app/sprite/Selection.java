/*
 * Keeps one ToggleButton current. Choosing a different button deselects the old one, while null
 * clears the choice without deselecting anything.
 */
package app.sprite;

public class Selection
{
  ToggleButton current = null;

  public void setCurrent(ToggleButton b)
  {
    if ((this.current != null) && (b != null) && (this.current != b))
    {
      this.current.setSelected(false);
    }
    if (b != null)
      this.current = b;
    else this.current = null;
  }

  public ToggleButton getCurrent()
  {
    return this.current;
  }
}
