package app.ui;

import app.sprite.BufferedPanel;
import app.sprite.SegmentedButton;
import app.sprite.TreeNode;

/* The side of the chat: the active room's user list, the room list and their buttons. */
class SidePanel extends BufferedPanel
{
	AccountHost host;
	EntryCache treeView;
	View nameList;
	TreeNode currentNode;
	SegmentedButton[] buttons = new SegmentedButton[2];
	boolean[] buttonEnabled = new boolean[2];
	int count = 0;
	int mode = 0;

	public SidePanel(AccountHost host)
	{
		this.host = host;
		for (int i = 0; i < buttons.length; i++)
			add(buttons[i] = new SegmentedButton(""));
	}

	/* shows the user list of a room */
	void showUsers(InputWindow window)
	{
		if (nameList != null)
			remove(nameList);
		treeView = window.users;
		add(nameList = new View(treeView));
		nameList.setBounds(0, 30, width, height - 30);
	}

	void setButtonState(int i, boolean enabled, boolean selected)
	{
		buttonEnabled[i] = enabled;
	}

	void updateButton(int i)
	{
		buttons[i].setEnabled(buttonEnabled[i]);
	}

	void setActionsEnabled(boolean enabled)
	{
		buttons[0].setEnabled(enabled);
	}

	void pagesChanged()
	{
		host.pagePanel.repaint();
	}

	void setActive(boolean active)
	{
		setVisible(active);
	}

	void setMode(int mode)
	{
		this.mode = mode;
		repaint();
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		buttons[0].setBounds(0, 0, w / 2, 24);
		buttons[1].setBounds(w / 2, 0, w - w / 2, 24);
		if (nameList != null)
			nameList.setBounds(0, 30, w, h - 30);
	}
}
