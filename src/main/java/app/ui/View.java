package app.ui;

import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.sprite.BufferedPanel;

/* Draws a room's user list (EntryCache), one MenuNode a row; the scroll bar's value is the first row shown. */
class View extends BufferedPanel implements AdjustmentListener
{
	EntryCache list;
	Scrollbar scrollBar;
	/* the sort key (MenuNode.sortKey) of the first row shown: EntryCache counts the rows added or removed before it */
	int firstKey;

	public View(EntryCache list)
	{
		this.list = list;
		list.view = this;
		add(scrollBar = new Scrollbar(Scrollbar.VERTICAL));
		scrollBar.addAdjustmentListener(this);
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
		MenuNode node = list.nodeAt(scrollBar.getValue() + y / 18, false);
		if (node == null)
			return;
		list.selected = node;
		list.applet.sidebar.setActionsEnabled(true);
		list.applet.sidebar.showUserMenu(node.label, this, x, y);
		repaint();
	}

	/* the scroll bar's range: all rows, as many shown as fit */
	void fit(int first)
	{
		scrollBar.setValues(first, height / 18, 0, list.size());
		MenuNode node = list.nodeAt(scrollBar.getValue(), false);
		firstKey = node != null ? node.sortKey : 0;
		repaint();
	}

	void rebuild()
	{
		fit(scrollBar.getValue());
	}

	/* rows were added or removed before the shown ones: the same rows stay in view */
	void shiftBy(int rows)
	{
		fit(scrollBar.getValue() + rows);
	}

	/* a user's row changed */
	void update(String name)
	{
		repaint();
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		fit(scrollBar.getValue());
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		scrollBar.setBounds(w - 17, 0, 16, h);
		fit(scrollBar.getValue());
	}

	public void paint(Graphics g)
	{
		Graphics g2 = getBufferGraphics(getWidth(), height);
		g2.setColor(java.awt.Color.white);
		g2.fillRect(0, 0, getWidth(), height);
		int y = 4;
		for (MenuNode node = list.nodeAt(scrollBar.getValue(), false); node != null && y < height; node = node.above)
		{
			node.paint(g2, 0, y, true, false, node == list.selected);
			y += 18;
		}
		g.drawImage(getBuffer(), 0, 0, null);
	}
}
