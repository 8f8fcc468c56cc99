/*
 * Draws a one-line status bar from tiled images into an off-screen buffer and can scroll its text
 * left. setText stores the text and picks out a link that starts at either of two markers,
 * switching to the hand cursor. Pressing the mouse opens that link through the owner's applet.
 * Scrolling depends on repeated scrollBack calls, each moving the text one pixel left, and paint
 * ends it once the text has passed.
 */
package app.ui;

import app.sprite.BufferedPanel;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class StatusBar extends BufferedPanel implements MouseListener
{
	AccountHost owner;
	String text = null;
	String link = null;
	boolean scrolling = false;
	/**
	 * Text x position; 105 is the resting place, just right of the left panel drawn over the text.
	 */
	int scrollX = 0;
	
	void scrollBack()
	{
		if(scrolling) {scrollX--; repaint();}
	}
	void setText(String t, boolean scroll)
	{
		boolean altMode = ImageLoader.byPass;
		
		if(t == null)
		{
			text = null;
			link = null;
			scrolling = false;
			setCursor(Cursor.getDefaultCursor());
			repaint();
			return;
		}
		
		text = t.replace('\0', ' ');
		int linkIndex = text.indexOf(decodeString(""));
		
		if(linkIndex < 0)
			linkIndex = text.indexOf(decodeString(""));
		
		// A marker at position 0 is not treated as a link. The link runs to the next space (char
		// 32) or to the end of the text.
		if(linkIndex > 0)
		{
			if(text.indexOf(32, linkIndex) < 0)
			{
				link = text.substring(linkIndex);
				if(altMode)
					link = text.substring(linkIndex);
			}
			else
				link = text.substring(linkIndex, text.indexOf(32, linkIndex));
			
			// 12 is Cursor.HAND_CURSOR.
			setCursor(Cursor.getPredefinedCursor(12));
			if(altMode)
			{
				link = null;
				setCursor(Cursor.getDefaultCursor());
			}
		}
		else
		{
			link = null;
			setCursor(Cursor.getDefaultCursor());
		}
		this.scrolling = scroll;
		if(scroll)
		{
			// Scrolled text starts 200 pixels short of the right edge; unscrolled text rests at
			// 105.
			scrollX = width - 200;
			if(altMode)
				scrollX = 105;
		}
		else scrollX = 105;
		repaint();
	}
	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e)
	{
		if(link != null) owner.mainApplet.openHTMLWindow(link);
	}
	public StatusBar(AccountHost owner)
	{
		this.owner = owner;
		addMouseListener(this);
	}
	public void mouseReleased(MouseEvent e) {}
	
	public void paint(Graphics g)
	{
		boolean altMode = ImageLoader.byPass;
		Graphics bufferGraphics = getBufferGraphics(width, height);
		
		//===> Bar background, tiled across the whole width.
		
		int i = 17;
		if(altMode)
			{ bufferGraphics.drawImage(ImageLoader.statusBarTiles[1], i, 0, null); i += 17; }
		while(true)
		{
			for(; i <= width; i += 17)
				bufferGraphics.drawImage(ImageLoader.statusBarTiles[1], i, 0, null);
			
			bufferGraphics.setFont(ImageLoader.fonts[0]);
			bufferGraphics.setColor(ImageLoader.palette[3]);
			if(!altMode || i > width) break;
			i += 17;
		}
		
		//==> Text, icon and decorations.
		
		if(text != null)
		{
			FontMetrics m = bufferGraphics.getFontMetrics();
			
			// Stops scrolling when wide text has moved until its end is left of x 200, or when
			// narrow text has passed left of 105. For a 500-wide bar, 600-pixel text starting at
			// 300 stops after 701 scrollBack calls.
			if(m.stringWidth(text) > width - 105 && scrollX + m.stringWidth(text) < 200)
				{ scrolling = false; scrollX = 105; }
			else if(m.stringWidth(text) < width - 105 && scrollX < 105)
				{ scrolling = false; scrollX = 105; }
			
			bufferGraphics.drawString(text, scrollX, 18);
		}
		
		// The left cap and tiles up to x 102 are drawn after the text, hiding any part of it that
		// has scrolled that far.
		bufferGraphics.drawImage(ImageLoader.statusBarTiles[0], 0, 0, null);
		for(int j = 17; j <= 87; j += 17)
			bufferGraphics.drawImage(ImageLoader.statusBarTiles[1], j, 0, null);
		bufferGraphics.drawImage(ImageLoader.statusBarTiles[2], width - 17, 0, null);
		bufferGraphics.drawString(decodeString(""), 14, 18);
		
		g.drawImage(getBuffer(), 0, 0, null);
		g.dispose();
	}
	public void setVisible(boolean a)
	{
		// Showing the bar starts scrolling from its middle; hiding it stops scrolling.
		scrolling = a;
		super.setVisible(a);
		scrollX = width / 2;
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	private static String decodeString(String enc)
	{
		char[] i = enc.toCharArray();
		
		for(int j = 0, k = i.length; j < k; ++j)
			i[j] ^= (j % 5 == 0?'g':j % 5 == 1?'.':j % 5 == 2?'o':j % 5 == 3?'t':/*default:*/'\\');
		
		return new String(i);
	}
}
