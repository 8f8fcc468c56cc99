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
  public boolean expanded = false;
  public boolean preselected = false;
  public boolean sorted = false;
  public boolean folder = false;
  public boolean hasFolders = false;
  public int y = 0;
  public TreeNode parent;
  public java.util.Vector children;
}
