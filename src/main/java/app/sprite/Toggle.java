/*
 * Mutable boolean holder, false unless set by a constructor or setValue.
 */
package app.sprite;

public class Toggle
{
  public boolean value = false;

  public Toggle() {  }

  public void setValue(boolean v)
  {  this.value = v;  }

  public Toggle(boolean v)
  {  this.value = v;  }
}
