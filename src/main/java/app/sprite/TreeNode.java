package app.sprite;

import java.util.Vector;

public class TreeNode {
  public TreeNode(String n, boolean f) {
    name = n;
    if (name == null) {
      name = "";
    }
    folder = f;
    if (folder) {
      children = new Vector();
    }
  }

  public String name;
  public boolean checked = false;
  public boolean expanded = false;
  public boolean focused = false;
  public boolean folder = false;
  public boolean separator = false;
  public int level = 0;
  public TreeNode parent;
  public java.util.Vector children;
}
