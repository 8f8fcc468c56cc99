/*
 * Shows a centred panel of text lines with OK, cancel and help buttons, whose effect depends on
 * the current mode. setMode loads the mode's row from MESSAGES into a null-terminated lines array,
 * then sizes, places and shows the panel. paint draws those lines, and registerChild runs the
 * owner action for the pressed button and current mode. showMessage, showWarning and showNotice
 * fill lines themselves, then switch to a mode whose lines setMode leaves alone.
 */
package app.ui;

import app.sprite.BufferedPanel;
import app.sprite.SegmentedButton;
import app.sprite.StringUtils;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import unnamed.INTChat;

class PromptDialog extends BufferedPanel
{
	AccountHost owner;
	/**
	 * Index into MESSAGES and selector for the button actions; it starts as MODE_EXIT.
	 */
	int mode = 1;
	static final int MODE_CONNECT = 0, MODE_EXIT = 1, MODE_RETURN = 2, MODE_CONFIRM = 3;
	static final int MODE_MENU = 4, MODE_OPTIONS = 5, MODE_VIEW = 6, MODE_WINDOW = 7, MODE_STATUS = 8, MODE_NOTICE = 9;
	static final int MODE_INPUT = 10, MODE_CHAT = 11, MODE_MESSAGE = 12;
	/**
	 * One row of text per mode, indexed by the MODE_ constants; a row's length also sets the panel
	 * height in setMode. The NOTICE row holds two nulls because showMessage supplies that text.
	 */
	static final String[][] MESSAGES = {
		{ decodeString("") },
		{ decodeString("") },
		{ decodeString(""), decodeString("") },
		{ decodeString(""), decodeString("") },
		{ decodeString(""), decodeString("") },
		{ decodeString(""), decodeString("") },
		{ decodeString(""), decodeString("") },
		{ decodeString(""), decodeString("") },
		{ decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("") },
		new String[2],
		{ decodeString("") },
		{ decodeString(""), decodeString(""), decodeString("") },
		{ decodeString(""), decodeString("") }
	};
	/**
	 * paint reads these up to the first null. Eight slots leave room for the seven-line STATUS row
	 * plus its terminator.
	 */
	String lines[];
	/**
	 * Set by setModeWithText and used by the INPUT action to look up a window by this text.
	 */
	String pendingText;
	SegmentedButton okButton, cancelButton, helpButton;
	
	public PromptDialog(AccountHost owner)
	{
		this.owner = owner;
		lines = new String[8];
		createButtons();
	}
	
	public void paint(Graphics g)
	{
		boolean altMode = ImageLoader.byPass;
		
		if(!owner.themed)
			{ g.setColor(INTChat.colors[1]); if(altMode) g.setColor(ImageLoader.palette[16]); }
		else
			g.setColor(ImageLoader.palette[16]);
		
		g.fillRect(2, 2, width - 4, height - 25);
		StringUtils.drawBevel(g, 0, 0, width, height, true);
		
		if(!owner.themed)
			{ g.setColor(INTChat.colors[2]); if(altMode) g.setColor(ImageLoader.palette[17]); }
		else
			g.setColor(ImageLoader.palette[17]);


		g.drawRect(5, 5, width - 10, height - 18);
		
		if(!owner.themed)
			{ g.setColor(INTChat.colors[4]); if(altMode) g.setColor(ImageLoader.palette[19]); }
		else
			g.setColor(ImageLoader.palette[19]);
		
		g.setFont(ImageLoader.fonts[2]);
		FontMetrics m = g.getFontMetrics();
		
		//Centred lines, up to the first empty one.
		int i = 0;
		if(altMode)
			g.drawString(lines[i], (width - m.stringWidth(lines[i++])) / 2, 10 + (18 * i));
		while(lines[i] != null)
			g.drawString(lines[i], (width - m.stringWidth(lines[i++])) / 2, 10 + (18 * i));
		super.paint(g);
	}
	/**
	 * Undoes showMessage's layout: cancel gets its usual label back and OK reappears.
	 */
	public void showInput()
	{
		cancelButton.setText(decodeString(""));
		cancelButton.setBounds(140, 54, 50, 24);
		okButton.setVisible(true);
	}
	public void setVisible(boolean a)
	{
		if(a) repaint();
		// Hiding clears every line, so text from one prompt does not carry into the next.
		if(!a && this.lines != null)
		{
			int i = 0;
			if(ImageLoader.byPass) this.lines[i++] = null;
			for(; i < this.lines.length; ++i)
				this.lines[i] = null;
		}
		
		super.setVisible(a);
	}
	/**
	 * Called with the pressed button. Hiding the panel first also clears its lines; then the
	 * branch for the current mode runs.
	 */
	public void registerChild(Component a)
	{
		boolean altMode = ImageLoader.byPass;
		
		// A press in OPTIONS mode resets the sidebar count that setMode appended to the first
		// line.
		if(mode == MODE_OPTIONS)
			owner.sidebar.count = 0;
		
		if(a == okButton)
		{
			setVisible(false);
			
			if(mode == MODE_EXIT)
			{
				owner.mainApplet.exitChat();
				if(!altMode) return;
			}
			
			if(mode == MODE_CONNECT)
			{
				owner.connect();
				if(!altMode) return;
			}
			
			if(mode == MODE_RETURN)
			{
				owner.disconnect();
				if(!altMode) return;
			}
			
			if(mode == MODE_CONFIRM)
			{
				// The CONFIRM OK action disconnects when owner.countItems(-1) is positive;
				// otherwise it connects if the session is down.
				if(owner.countItems(-1) > 0)
				{
					owner.disconnect();
					if(!altMode) return;
				}
				
				if(!owner.session.isConnected())
					owner.connect();
				
				if(!altMode) return;
			}
			
			if(mode == MODE_OPTIONS)
			{
				owner.sidebar.setActive(true);
				if(!altMode) return;
			}
		
			if(mode == MODE_MENU)
			{
				owner.sidebar.reset();
				if(!altMode) return;
			}
			
			if(mode == MODE_VIEW)
			{
				owner.sidebar.setActive(true);
				owner.sidebar.setMode(4);
				if(!altMode) return;
			}
			
			if(mode == MODE_STATUS)
			{
				owner.sidebar.users.stop();
				if(!altMode) return;
			}
			
			if(mode == MODE_CHAT)
			{
				if(owner.channels.activeState == InputWindow.MODERATING)
				{
					owner.channels.viewer.resetViews();
					owner.channels.viewer.getOrCreateFrame().toFront();
				}
				
				if(!altMode) return;
			}
			
			if(mode == MODE_WINDOW)
			{
				// Page 155 is looked up by number. If no page matches, OK does nothing beyond
				// hiding the panel.
				VersionedEntry e = owner.pagePanel.findPage(155);
				
				if(e != null)
					owner.openPage(e.name, e.slot, e.index, false);
				
				if(!altMode) return;
			}
			
			if(mode == MODE_INPUT)
			{
				// The window found by pendingText is prepared, shown and focused; if none is
				// found, nothing more happens.
				InputWindow a1 = owner.findWindow(pendingText, -1, -1);
				if(a1 != null) { a1.prepare(); a1.setVisible(true); a1.requestFocus(); }
			}
			
			if(!altMode) return;
		}
		
		if(a == cancelButton)
		{
			setVisible(false);
			// Cancel on a notice restores the buttons that showMessage altered.
			if(mode == MODE_NOTICE)
			{
				showInput();
			}
			
			if(mode == MODE_CONFIRM && !owner.session.isConnected())
				owner.mainApplet.exitChat();
			
			if(mode == MODE_CHAT)
			{
				if(owner.channels.activeState == InputWindow.MODERATING)
					{ owner.channels.viewer.getOrCreateFrame().toFront(); if(!altMode) return; }
				
				if(owner.session.isConnected())
					if(owner.inputText.length() == 0)
						{ owner.statusBar.setVisible(true); if(!altMode) return; }
				// While disconnected, cancel in CHAT mode reopens the panel in RETURN mode instead
				// of leaving it closed.
				if(!owner.session.isConnected() && mode != MODE_RETURN)
					{ setMode(MODE_RETURN); if(!altMode) return; }
				
				if(mode == MODE_RETURN)
					owner.openWindow(decodeString(""), false);
			}
			
			if(!altMode) return;
		}
		
		if(a == helpButton)
		{
			owner.mainApplet.openHelp(decodeString(""));
		}
	}
	void refreshColours()
	{
		// Reapplies the palette background and the button images and text colour, then repaints.
		setBackground(ImageLoader.palette[16]);
		
		okButton.setImages(ImageLoader.registerButtons);
		okButton.setTextColor(ImageLoader.palette[27]);
		cancelButton.setImages(ImageLoader.registerButtons);
		cancelButton.setTextColor(ImageLoader.palette[27]);
		helpButton.setImages(ImageLoader.registerButtons);
		helpButton.setTextColor(ImageLoader.palette[27]);
		
		repaint();
	}
	/**
	 * Shows two caller lines with only a wide cancel button. The button changes come after setMode
	 * because its setSize call would move cancel back to its usual slot.
	 */
	void showMessage(String msg0, String msg1)
	{
		lines[0] = msg0;
		lines[1] = msg1;
		lines[2] = null;
		
		setMode(MODE_NOTICE);
		
		okButton.setVisible(false);
		cancelButton.setText(decodeString(""));
		cancelButton.setBounds(80, 60, 120, 24);
	}
	void setModeWithText(int mode, String text)
	{
		pendingText = text;
		setMode(mode);
	}
	void setMode(int mode)
	{
		boolean altMode = ImageLoader.byPass;
		
		// WINDOW and NOTICE keep the lines their callers filled; every other mode gets its
		// MESSAGES row copied in.
		if(this.lines != null && mode != MODE_WINDOW && mode != MODE_NOTICE)
		{
			int i = 0;
			if(altMode) this.lines[i++] = null;
			for(; i < this.lines.length; ++i)
				this.lines[i] = null;
		}
		
		//Copy the mode's lines and end them with null.
		if(mode != MODE_NOTICE && mode != MODE_WINDOW)
			for(int i = 0;; ++i)
			{
				// The null after the last copied line is what stops paint.
				if(!altMode && i >= MESSAGES[mode].length) { this.lines[i] = null; break; }
				this.lines[i] = MESSAGES[mode][i];
			}
		
		// OPTIONS shows the sidebar count appended to its first line; for example, a count of 3
		// adds "3".
		if(mode == MODE_OPTIONS) this.lines[0] += owner.sidebar.count;
		// Leaving NOTICE restores the buttons. setSize runs afterwards, so its button positions
		// win.
		if(this.mode == MODE_NOTICE && (mode != MODE_NOTICE))
			showInput();
		
		helpButton.setVisible(mode == MODE_CONFIRM);
		this.mode = mode;
		// Height is 52 plus 18 per row entry: a two-line mode gives 88, and the seven-line STATUS
		// mode gives 178.
		setSize(310, 52 + MESSAGES[mode].length * 18);
		setVisible(true);
		requestFocus();
		repaint();
	}
	/**
	 * Centres the panel in the owner before resizing. When themed and byPass is off, centring uses
	 * the owner width minus 200: an 800-wide owner and a 310-wide panel give x 145 instead of 245.
	 * Buttons sit in a row 26 pixels above the bottom.
	 */
	public void setSize(int width, int height)
	{
		if(owner.themed)
		{
			setLocation((owner.width - width - 200) / 2, (owner.height - height) / 2);
			
			if(ImageLoader.byPass)
				setLocation((owner.width - width) / 2, (owner.height - height) / 2);
		}
		else
			setLocation((owner.width - width) / 2, (owner.height - height) / 2);
		
		okButton.setBounds(95, height - 26, 50, 24);
		cancelButton.setBounds(145, height - 26, 50, 24);
		helpButton.setBounds(195, height - 26, 24, 24);
		super.setSize(width, height);
	}
	void createButtons()
	{
		// The help button starts with no text.
		add(okButton = new SegmentedButton(decodeString("")));
		add(cancelButton = new SegmentedButton(decodeString("")));
		add(helpButton = new SegmentedButton(""));
		
		okButton.setImages(ImageLoader.registerButtons);
		cancelButton.setImages(ImageLoader.registerButtons);
		helpButton.setImages(ImageLoader.registerButtons);
		
		setBackground(INTChat.colors[1]);
	}
	void showWarning(String msg)
	{
		// Does nothing while a window for page 155 is open or while a CONNECT, EXIT, RETURN or
		// CONFIRM prompt is visible. Otherwise msg is prefixed to the WINDOW row's first line.
		if(owner.findWindow(null, 155, 0) != null) return;
		if(this.isVisible() && mode <= MODE_CONFIRM) return;
		lines[0] = msg + MESSAGES[MODE_WINDOW][0];
		lines[1] = MESSAGES[MODE_WINDOW][1];
		lines[2] = null;
		setMode(MODE_WINDOW);
	}
	void showNotice(String from)
	{
		if(owner.findWindow(null, 155, 0) != null) return;
		if(this.isVisible() && mode <= MODE_CONFIRM) return;
		// Uses the MESSAGE row's text around the sender but stays in WINDOW mode. So OK opens page
		// 155, and the height comes from the two-line WINDOW row.
		lines[0] = MESSAGES[MODE_MESSAGE][0] + from + "";
		lines[1] = MESSAGES[MODE_MESSAGE][1];
		lines[2] = null;
		setMode(MODE_WINDOW);
	}
	/**
	 * Position-keyed XOR with its own five-character key; applying it twice returns the input.
	 */
	private static String decodeString(String enc)
	{
		char[] i = enc.toCharArray();
		
		for(int j = 0, k = i.length; j < k; ++j)
			i[j] ^= (j % 5 == 0?'o':j % 5 == 1?'7':j % 5 == 2?'\020':j % 5 == 3?'l':/*default:*/'\36');
		
		return new String(i);
	}
}
