package app.ui;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.sprite.BufferedPanel;

/* Draws a room's user list (EntryCache), one MenuNode a row. */
class View extends BufferedPanel
{
	EntryCache list;

	public View(EntryCache list)
	{
		this.list = list;
		list.view = this;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				select(e.getX(), e.getY());
			}
		});
	}

	/* selects the user of a row and opens the user's menu */
	void select(int x, int y)
	{
		for (MenuNode node = list.first(false); node != null; node = node.above)
			if (y >= node.top && y < node.top + 18)
			{
				list.selected = node;
				list.applet.userPanel.setActionsEnabled(true);
				list.applet.sidebar.showUserMenu(node.label, this, x, y);
				repaint();
				return;
			}
	}

	void rebuild()
	{
		repaint();
	}

	/* rows were added or removed */
	void shiftBy(int rows)
	{
		repaint();
	}

	/* a user's row changed */
	void update(String name)
	{
		repaint();
	}

	public void paint(Graphics g)
	{
		Graphics g2 = getBufferGraphics(width, height);
		g2.setColor(java.awt.Color.white);
		g2.fillRect(0, 0, width, height);
		int y = 4;
		for (MenuNode node = list.first(false); node != null && y < height; node = node.above)
		{
			node.paint(g2, 0, y, true, false, node == list.selected);
			y += 18;
		}
		g.drawImage(getBuffer(), 0, 0, null);
	}
}
