package app.ui;

import java.util.Vector;

import app.sprite.BufferedPanel;

/* Holds the open room windows as tabs, one shown at a time. */
class AppFrame extends BufferedPanel
{
	AccountHost client;
	Vector windows = new Vector();
	InputWindow chat;
	PagedToolBar toolBar;
	BufferedPanel contentPanel;
	ChatWindow viewer;
	InputDialog inputDialog;
	int activeState = -1;
	boolean locked = false;

	public AppFrame(AccountHost client)
	{
		this.client = client;
		add(toolBar = new PagedToolBar(this));
		add(inputDialog = new InputDialog(this));
		inputDialog.setVisible(false);
		add(contentPanel = new BufferedPanel());
	}

	void connect()
	{
		client.connect();
	}

	/* shows the window's tab and content; a click on the shown tab opens its menu */
	void activate(InputWindow window)
	{
		// a moderation window hidden by its close box shows again with its room
		if (window.viewer != null && !window.viewer.isFrameVisible())
			window.viewer.setFrameVisible(true);
		if (chat == window && window.isShowing())
		{
			window.showMenu(toolBar, window.button.x, window.button.y + 20);
			return;
		}
		if (chat != null && chat != window)
		{
			chat.button.setSelected(false);
			chat.setVisible(false);
		}
		chat = window;
		client.roomId = window.id;
		client.roomName = window.name;
		client.sidebar.showUsers(window);
		activeState = window.state;
		window.button.setSelected(true);
		window.setVisible(true);
		window.requestFocus();
		toolBar.setPage(-1);
	}

	void refreshLayout()
	{
		setBounds(getX(), getY(), width, height);
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		int top = contentPanel.isVisible() ? toolBar.computeHeight() : h;
		toolBar.setBounds(0, 0, w, top);
		toolBar.setPage(-1);
		contentPanel.setBounds(0, top, w, h - top);
		inputDialog.setBounds((w - 200) / 2, (h - 90) / 2, 200, 90);
		for (int i = 0; i < windows.size(); i++)
			((InputWindow) windows.elementAt(i)).setBounds(0, 0, w, h - top);
	}
}
