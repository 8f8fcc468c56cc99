package app.ui;

import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import app.cache.Commands;
import app.cache.MessageListener;
import app.cache.SocketConnection;
import app.scoreboard.ScoreboardPanel;
import app.sprite.BufferedPanel;
import app.sprite.CommandTable;
import app.sprite.ImageButton;
import app.sprite.Message;
import app.sprite.InputField;
import app.sprite.MessageListPanel;
import app.sprite.PositionedToggleButton;
import app.sprite.StringUtils;
import app.sprite.ToggleButton;
import unnamed.INTChat;

/* A room window and its session: one per open room or private talk. */
public class InputWindow extends BufferedPanel implements CommandTable, MessageListener, ActionListener, ItemListener
{
	String name;
	int id;
	AccountHost account;
	SocketConnection connection;
	int state = -1;
	int mode = 0;
	int accessLevel = 0;
	String pending = null;
	String target = null;
	int status = 0;
	boolean hidden = false;

	PositionedToggleButton button;
	MessageListPanel view;
	InputField input;
	ToggleButton boldToggle, italicToggle, underlineToggle, colorToggle, menu;
	ImageButton sendButton;
	ColorPalette palette;
	MenuPopup popup;
	EntryCache users;
	PopupMenu roomMenu;
	MenuItem[] menuItems;
	/* a quiz room: the players' board and, for the user who runs the quiz, the master's window */
	ScoreboardPanel board;
	app.scoreboard.ChatWindow master;
	/* a moderated room: the moderation window, for a user whose rank lets him moderate */
	ChatWindow viewer;
	/* the state of a room window while its user moderates it (PromptDialog, InputDialog) */
	static final int MODERATING = 155;
	/* from this rank on, a user moderates the moderated rooms he enters */
	static final int MODERATOR = 3;

	public InputWindow(AccountHost account, String name, int id)
	{
		this.account = account;
		this.name = name;
		this.id = id;
		this.connection = account.session;
		button = new PositionedToggleButton(name, null, false);
		users = new EntryCache(account, this);
		add(boldToggle = new ToggleButton(null, false));
		add(italicToggle = new ToggleButton(null, false));
		add(underlineToggle = new ToggleButton(null, false));
		add(colorToggle = new ToggleButton(null, false));
		add(menu = new ToggleButton(null, false));
		add(input = new InputField(this));
		add(sendButton = new ImageButton());
		add(palette = new ColorPalette(input, colorToggle));
		add(popup = new MenuPopup(this));
		add(view = new MessageListPanel(this));
		view.selectionEnabled = true;
		if (account.headerSprite != null)
			view.setBanner(account.headerSprite);
		add(roomMenu = new PopupMenu());
		menuItems = MenuBuilder.createItems(roomMenu, this, this);
		// their own listener keeps the items as the event's source (the labels are blank)
		menuItems[0].addActionListener(this);
		menuItems[1].addActionListener(this);
	}

	/* the room window's menu */
	void showMenu(Component at, int x, int y)
	{
		MenuBuilder.updateEnabled(menuItems, !isConnected(), account.countItems(-1), false, false, true);
		MenuBuilder.fillSubmenu(menuItems, account.pagePanel.pageRoots[1].children);
		at.add(roomMenu);
		roomMenu.show(at, x, y);
	}

	/* the first item closes the room, the second adds a text */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == menuItems[0])
			account.closeWindow(this);
		else if (e.getSource() == menuItems[1])
			account.channels.inputDialog.setMode(InputDialog.MODE_ADD);
	}

	public void itemStateChanged(ItemEvent e)
	{
	}

	boolean isHidden()
	{
		return hidden;
	}

	boolean isConnected()
	{
		return connection != null && connection.isConnected();
	}

	/* shows a line in the window */
	void showLine(String from, String text)
	{
		view.addEntryWithCode(from, text, 0);
	}

	/* sends a line to the room */
	void sendMessage(String text)
	{
		if (connection != null && text != null && text.length() > 0)
			connection.sendMessage('J', StringUtils.encodeUtf8(text));
	}

	/* shows a line of the chat log */
	void appendLine(String text)
	{
		view.addEntryWithCode(null, text, 0);
	}

	/* asks whether to connect */
	void requestConnect()
	{
		account.prompt.setMode(PromptDialog.MODE_CONNECT);
	}

	void setStatus(int status)
	{
		this.status = status;
	}

	void update()
	{
		repaint();
	}

	void prepare()
	{
		hidden = false;
	}

	/* puts icon n of the popup menu into the input */
	void selectItem(int n, boolean focus)
	{
		input.insertCode('\005', new StringBuffer().append(n).append('\005').toString());
		if (focus)
			input.requestFocus();
	}

	public void registerChild(Component c)
	{
		if (c == sendButton || c == input)
		{
			String text = input.getContent();
			if (text != null)
				sendMessage(input.getMessageText());
			input.setInputText(null);
			input.requestFocus();
			return;
		}
		if (c == colorToggle)
			palette.setVisible(colorToggle.isSelected());
		else if (c == menu)
			popup.setVisible(menu.isSelected());
		else if (c == boldToggle)
			input.insertCode('\002', String.valueOf((char)(boldToggle.isSelected() ? 1 : 2)));
		else if (c == italicToggle)
			input.insertCode('\002', String.valueOf((char)(italicToggle.isSelected() ? 4 : 5)));
		else if (c == underlineToggle)
			input.insertCode('\002', String.valueOf((char)(underlineToggle.isSelected() ? 14 : 15)));
		// a shown pop-up keeps the focus: it hides when it loses it
		if (!palette.isVisible() && !popup.isVisible())
			input.requestFocus();
	}

	public void onKey(char key)
	{
		account.onKey(key);
	}

	public void onMessage(int command, String text, SocketConnection c)
	{
		if (onModeration(command, text))
			return;
		if (command == Commands.LINE)
		{
			int end = text.indexOf('\0');
			String from = StringUtils.decodeUtf8(text.substring(0, end));
			view.addEntryWithCode(from, new StringBuffer().append(Message.BOLD_ON).append(from).append(": ")
					.append(Message.BOLD_OFF).append(StringUtils.decodeUtf8(text.substring(end + 1))).toString(), 0);
		}
		else if (command == Commands.USERS_ADD)
			users.loadEntries(text, users.size() > 0, false);
		else if (command == Commands.USERS_REMOVE)
			users.loadList(text, true);
		else if (command == Commands.WHOIS)
			users.parseEntry(text);
		else if (command == Commands.NOTE)
			appendLine(StringUtils.decodeUtf8(text));
		else if (!onQuiz(command, text, c))
			account.onMessage(command, text, c);
	}

	public void onData(int command, byte[] data, int length, SocketConnection c)
	{
	}

	public void setOptions(boolean bold, boolean italic, boolean underline, int face, int option)
	{
		boldToggle.setSelected(bold);
		italicToggle.setSelected(italic);
		underlineToggle.setSelected(underline);
	}

	public void handleAction(Component source, int action, String value, int x, int y)
	{
		if (action == 0)
			account.sidebar.showUserMenu(value, this, x, y);
		if (action == 2)
			account.mainApplet.openHTMLWindow(value);
	}

	/* a number names an icon of the tile sheet, anything else a downloaded image */
	public Image loadImage(String path, boolean cached)
	{
		try
		{
			int n = Integer.parseInt(path);
			if (n >= 0 && n < ImageLoader.tileset.length)
				return ImageLoader.tileset[n];
		}
		catch (NumberFormatException e) { }
		return ImageLoader.loadDynamicImage(view, path, cached);
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		view.setBounds(0, 0, w, h - 50);
		boldToggle.setBounds(0, h - 50, 26, 24);
		italicToggle.setBounds(27, h - 50, 26, 24);
		underlineToggle.setBounds(54, h - 50, 26, 24);
		colorToggle.setBounds(81, h - 50, 26, 24);
		menu.setBounds(108, h - 50, 26, 24);
		palette.setBounds(80, h - 116, 87, 66);
		popup.setBounds(107, 0, 160, h - 50);
		input.setBounds(2, h - 25, w - 60, 22);
		sendButton.setBounds(w - 55, h - 25, 55, 22);
		layoutQuiz(w, h);
	}

	void applyTheme()
	{
		setBackground(ImageLoader.palette[0]);
		boldToggle.setOverlayImage(ImageLoader.smallIcons[0]);
		italicToggle.setOverlayImage(ImageLoader.smallIcons[1]);
		underlineToggle.setOverlayImage(ImageLoader.smallIcons[2]);
		colorToggle.setOverlayImage(ImageLoader.smallIcons[3]);
		menu.setOverlayImage(ImageLoader.tileset[0]);
		sendButton.setOverlayImage(ImageLoader.cornerBorders[4]);
		button.setImages(ImageLoader.tabPieces, ImageLoader.selectedTabPieces);
		button.changeTextColor(ImageLoader.palette[27]);
	}

	/* the quiz frames of a quiz room (Commands.QUIZ_*); false for any other frame */
	boolean onQuiz(int command, String text, SocketConnection c)
	{
		if (command == Commands.QUIZ_SELECT)
			openQuiz(StringUtils.unpackInt(text, 0, 4), text.charAt(4), text.charAt(5) == 1, c);
		else if (board == null)
			return false;
		else if (command == Commands.QUIZ_MESSAGE)
		{
			if (master != null)
				master.getBoard().handleMessage(text);
			quizLine(board.handleMessage(text));
		}
		else if (command == Commands.QUIZ_PACKET)
		{
			if (master != null)
				master.getBoard().handlePacket(text);
			board.handlePacket(text);
		}
		else if (command == Commands.QUIZ_RANKING)
		{
			if (master != null)
				master.getBoard().loadEntries(text);
			board.loadEntries(text);
			board.repaint();
		}
		else if (command == Commands.QUIZ_ANSWER)
			quizLine(board.buildInfo(text));
		else if (master == null)
			return false;
		else if (command == Commands.QUIZ_RESULT)
			master.addResult(text);
		else if (command == Commands.QUIZ_ROUND)
			master.onRoundMessage(text);
		else if (command == Commands.QUIZ_SETTLE)
			master.settle(text.charAt(0));
		else
			return false;
		return true;
	}

	/* a quiz room: the board beside the room's lines, and the master's window for the user who runs the quiz */
	void openQuiz(int id, int status, boolean runs, SocketConnection c)
	{
		if (board == null)
		{
			add(board = new ScoreboardPanel(name, account.mainApplet, c));
			if (width > 0)
				setBounds(getX(), getY(), width, height);
		}
		if (runs && master == null)
		{
			master = new app.scoreboard.ChatWindow(account.userName, account.mainApplet, board, c);
			master.setFrameVisible(true);
		}
		if (master != null)
			master.getBoard().select(id, status);
		quizLine(board.select(id, status));
	}

	/* a line of the quiz in the room */
	void quizLine(String line)
	{
		if (line != null && line.length() > 0)
			view.addEntryWithCode(null, line, 0);
	}

	/* the board takes the right side of the room */
	void layoutQuiz(int w, int h)
	{
		if (board == null)
			return;
		view.setBounds(0, 0, w - 230, h - 50);
		board.setBounds(w - 230, 0, 230, h - 50);
	}

	/* the frames of a moderated room (Commands.MODERATED, HELD, JUDGED, CODES); false for any other frame */
	boolean onModeration(int command, String text)
	{
		if (command == Commands.MODERATED)
		{
			if (accessLevel >= MODERATOR && viewer == null)
				openModeration(INTChat.getHTMLAddres(text, 0));
		}
		else if (viewer == null)
			return false;
		else if (command == Commands.HELD)
			viewer.dispatchMessage(text.substring(8, text.indexOf('\0', 8)), StringUtils.decodeUtf8(text.substring(7)),
					StringUtils.unpackInt(text, 3, 4), text.charAt(2) == 1);
		else if (command == Commands.JUDGED)
			viewer.dispatchCommand(text.charAt(0), StringUtils.unpackInt(text, 1, 4), StringUtils.decodeUtf8(text.substring(5)));
		else if (command == Commands.CODES)
			viewer.setCodes(text.charAt(0), text.substring(1));
		else
			return false;
		return true;
	}

	/* opens the moderation window of the room, with the address of its page */
	void openModeration(String url)
	{
		mode = 1;
		state = MODERATING;
		viewer = new ChatWindow(account, this, url);
		viewer.applyTheme();
		account.channels.viewer = viewer;
		if (account.channels.chat == this)
			account.channels.activeState = state;
	}
}
