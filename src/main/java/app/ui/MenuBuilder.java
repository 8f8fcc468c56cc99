/*
 * Builds an AWT popup menu from a fixed set of labels and keeps it in step with the connection.
 * createItems fills the popup and returns the item array, and later calls look items up in it by
 * index. fillSubmenu refills the Menu at index 3 from a Vector of TreeNode entries, and
 * updateEnabled switches items on or off. createItems must run before either of them.
 */
package app.ui;

import app.sprite.StringUtils;
import app.sprite.TreeNode;
import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;

class MenuBuilder extends TreeNode
{
	boolean hidden = false;
	int rank = 0;
	String caption = "";
	int count = 0;
	int total = 0;
	boolean checked2 = false;
	boolean enabledFlag = false;
	int depth = 0;
	/**
	 * One popup item is made per label, in this order, so the array length fixes the number of
	 * items.
	 */
	static final String[] itemLabels = {
		decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString(""), decodeString(""),
		decodeString(""), decodeString("")
	};
	
	static final int SUBMENU_INDEX = 3;
	
	MenuBuilder(String name, boolean folder)
	{
		super(name, folder);
	}
	
	/**
	 * Expects the array from createItems; the cast fails if slot 3 holds a plain MenuItem.
	 */
	static void fillSubmenu(MenuItem[] a, Vector chans)
	{
		Menu m = (Menu) a[SUBMENU_INDEX]; //4th item
		rebuildMenu(m, chans);
	}
	
	/**
	 * Empties the menu, adds one fixed first item, then one item per entry whose folder flag is
	 * set, labelled with its name. For example, three entries with one folder among them yield two
	 * items.
	 */
	static void rebuildMenu(Menu m, Vector chans)
	{
		boolean altMode = ImageLoader.byPass;
		int b = 0;
		
		if(altMode)
			{ m.remove(0); ++b; }
		while(true)
		{
			for(; b < m.getItemCount(); ++b)
				m.remove(0);
			
			m.removeAll();
			m.add(new MenuItem(decodeString("")));
			b = 0;
			if(!altMode) break;
			++b;
		}
		
		for(; b < chans.size(); ++b)
		{
			if(((TreeNode) chans.elementAt(b)).folder) m.add(new MenuItem(((TreeNode) chans.elementAt(b)).name));
		}
	}
	
	public MenuBuilder(int priority, String name)
	{
		super(name, false);
		rank = priority;
	}
	
	static MenuItem[] createItems(PopupMenu m, ActionListener h1, ItemListener h2)
	{
		boolean altMode = ImageLoader.byPass;
		
		MenuItem[] a = new MenuItem[itemLabels.length];
		
		// Index 3 becomes a submenu. Outside Windows, index 2 becomes a checkbox item wired to the
		// item listener.
		for(int i = 0; i < a.length; ++i)
		{
			if(i == SUBMENU_INDEX)
				a[i] = new Menu(itemLabels[i]);
			else if(!StringUtils.isWindows && i == 2)
				{
					a[i] = new CheckboxMenuItem(itemLabels[i]);
					((CheckboxMenuItem) a[i]).addItemListener(h2);
				}
			else a[i] = new MenuItem(itemLabels[i]);
			
			//In alt mode the submenu and the check item are replaced by plain items.
			if(altMode && (i == SUBMENU_INDEX || (!StringUtils.isWindows && i == 2)))
				a[i] = new MenuItem(itemLabels[i]);
			
			// Separators go before items 2 and 5, splitting eight items into groups of 2, 3 and 3.
			if(i == 2 || i == 5)
				m.addSeparator();
			
			m.add(a[i]);
		}
		
		a[SUBMENU_INDEX].addActionListener(h1);
		m.addActionListener(h1);
		
		//Alt mode runs past the end of the labels here.
		if(altMode) a[a.length] = new MenuItem(itemLabels[a.length]);
		
		return a;
	}
	
	static void updateEnabled(MenuItem[] items, boolean unconnected, int count, boolean alwaysOnTop, boolean hasWindow, boolean lobbyOpen)
	{
		// The update clause runs after the bound check, so items 0 to 3 are enabled exactly when
		// connected. Item 4 follows the opposite of hasWindow, and items 5 and 6 need a positive
		// count; item 5 also needs an open lobby.
		for(int i = 0;; items[i].setEnabled(!unconnected), i++)
			if(i >= 4) break;
		while(ImageLoader.byPass)
			items[4].setEnabled(hasWindow);
		items[4].setEnabled(!hasWindow);
		items[5].setEnabled(count > 0 && lobbyOpen);
		items[6].setEnabled(count > 0);
		// Item 2 is a checkbox only outside Windows, so its state is set only there.
		if(!StringUtils.isWindows) ((CheckboxMenuItem) items[2]).setState(alwaysOnTop);
	}
	/**
	 * XORs each character with one of five key characters, chosen by position modulo 5; applying
	 * it twice returns the input.
	 */
	private static String decodeString(String enc)
	{
		char[] i = enc.toCharArray();
		
		for(int j = 0, k = i.length; j < k; ++j)
			i[j] ^= (j % 5 == 0?'0':j % 5 == 1?'e':j % 5 == 2?'\33':j % 5 == 3?'\5':/*default:*/'8');
		
		return new String(i);
	}
}
