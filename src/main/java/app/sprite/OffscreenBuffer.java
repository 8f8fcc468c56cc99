package app.sprite;

import java.awt.Graphics;
import java.awt.Image;

public class OffscreenBuffer
{
  Image image = null;
  Graphics graphics = null;
  BufferedPanel owner = null;
  BufferedPanel host;
  int width;
  int height;

  public OffscreenBuffer(BufferedPanel host)
  {
    this.host = host;
  }

  synchronized void releaseOwner(BufferedPanel panel)
  {
    if (panel == this.owner)
    {
      this.owner = null;
    }
  }

  synchronized Image imageFor(BufferedPanel panel)
  {
    if (panel == this.owner) {
      return this.image;
    }
    return panel.getBuffer();
  }

  synchronized Graphics gfxFor(BufferedPanel panel, int width, int height)
  {
    if ((this.owner == null) || (panel == this.owner))
    {
      if ((this.image == null) || (this.width < width) || (this.height < height))
      {
        if ((this.image != null) && (this.graphics != null))
        {
          this.graphics.dispose();
        }
        this.image = this.host.createImage(width, height);
        this.graphics = this.image.getGraphics();
        this.width = width;
        this.height = height;
      }

      if (this.owner != panel) this.owner = panel;
    }
    else {
      return panel.getBufferGraphics(width, height, true);
    }

    if (this.image == null) {
      System.out.println(new StringBuffer().append(unscramble("")).append(this).toString());
      return null;
    }
    return this.graphics;
  }

  private static String unscramble(String s)
  {
    char[] ch = s.toCharArray();
    for (int i = 0; i < ch.length; i++)
      ch[i] = ((char)(ch[i] ^ "+V\u000b/B".charAt(i % 5)));
    return new String(ch);
  }

  public synchronized void dispose()
  {
    this.owner = null;
    if (this.graphics != null) {
      this.graphics.dispose();
      this.graphics = null;
    }

    if (this.image != null)
      this.image = null;
  }
}
