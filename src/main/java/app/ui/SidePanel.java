package app.ui;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import app.sprite.BufferedPanel;
import app.sprite.SegmentedButton;
import app.sprite.StringUtils;
import app.sprite.TreeNode;

/* The side of the chat: the active room's user list, the room list and their buttons. */
class SidePanel extends BufferedPanel implements ActionListener, ItemListener
{
	AccountHost host;
	EntryCache users;
	View nameList;
	TreeNode currentNode;
	SegmentedButton[] buttons = new SegmentedButton[2];
	boolean[] buttonEnabled = new boolean[2];
	int count = 0;
	int mode = 0;
	PopupMenu userMenu = new PopupMenu();
	MenuItem[] userItems;
	String menuUser;

	public SidePanel(AccountHost host)
	{
		this.host = host;
		for (int i = 0; i < buttons.length; i++)
			add(buttons[i] = new SegmentedButton(""));
		userItems = MenuNode.createMenuItems(this, this);
		userMenu.addActionListener(this);
	}

	/* the menu of a user of the active room */
	void showUserMenu(String name, Component at, int x, int y)
	{
		menuUser = name;
		MenuNode.updateMenuState(userItems, name, false, false, 0, false, false, true);
		MenuNode.rebuildMenu(userMenu, userItems, 0);
		at.add(userMenu);
		userMenu.show(at, x, y);
	}

	/* asks the server who a user is; the answer comes back through EntryCache.parseEntry */
	void whois(String name)
	{
		if (users != null && name != null)
			users.host.connection.sendMessage('\006', new StringBuffer().append(StringUtils.encodeUtf8(name)).append('\0').toString());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == userItems[0])
			whois(menuUser);
	}

	public void itemStateChanged(ItemEvent e)
	{
	}

	/* button 0 asks who the selected user is, button 1 opens the selected room */
	public void registerChild(Component c)
	{
		if (c == buttons[0] && users != null && users.selected != null)
			whois(users.selected.label);
		if (c == buttons[1] && host.pagePanel.selectedPage != null && !host.pagePanel.selectedPage.folder)
			host.pagePanel.savePage(true);
	}

	/* shows the user list of a room */
	void showUsers(InputWindow window)
	{
		if (nameList != null)
			remove(nameList);
		users = window.users;
		add(nameList = new View(users));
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
