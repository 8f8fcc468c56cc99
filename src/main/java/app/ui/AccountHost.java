package app.ui;

import java.awt.Image;

import app.cache.Commands;
import app.cache.MessageListener;
import app.cache.SocketConnection;
import app.sprite.BufferedPanel;
import app.sprite.SpriteSettings;
import app.sprite.StringUtils;
import crypto.Md5;
import unnamed.INTChat;

/* The main chat panel: the log-in, the room tabs, the side panel, the prompts and the status bar. */
public class AccountHost extends BufferedPanel implements MessageListener
{
	/* the look's sprite sheet has been sliced (once for all panels) */
	public static boolean cached = false;
	public static int lastImage = -1;
	/* the look entries are known */
	public boolean loaded = false;
	/* the panels are laid out in the loaded look */
	public boolean ready = false;
	public int imageIndex = 0;
	public SpriteSettings headerSprite;
	public Image footerImage;
	public int footerAlign;
	public String userName = "";

	INTChat mainApplet;
	boolean themed = false;
	boolean autoLogin = false;
	String savedName = "";
	String userAddress = "";
	String roomName = "";
	String inputText = "";
	int roomId = 0;
	int port;
	int sessionState = 0;
	int accessLevel = 0;
	String digest = "";
	SocketConnection session;

	LoginPanel loginPanel;
	StatusBar statusBar;
	PromptDialog prompt;
	PagePanel pagePanel;
	AppFrame channels;
	SidePanel sidebar;

	public AccountHost(INTChat applet)
	{
		mainApplet = applet;
	}

	/* builds the panels, hidden until the look is loaded */
	public void prepare()
	{
		add(loginPanel = new LoginPanel(this));
		loginPanel.setVisible(false);
		add(statusBar = new StatusBar(this));
		statusBar.setVisible(false);
		add(channels = new AppFrame(this));
		add(sidebar = new SidePanel(this));
		add(pagePanel = new PagePanel(this));
		channels.setVisible(false);
		sidebar.setVisible(false);
		pagePanel.setVisible(false);
	}

	/* the chat server: this machine's, on the port the setting names */
	public void start()
	{
		port = Integer.getInteger("chat.port", 4000).intValue();
		loginPanel.setConnection(INTChat.getServerHost(), port, 0);
	}

	/* reads the look entries from the web server */
	public void activate()
	{
		ImageLoader.parseEntries(mainApplet.getHTMLPage("looks.txt", 1));
		loaded = true;
	}

	public void layoutPanels()
	{
		themed = true;
		setBackground(ImageLoader.palette[16]);
		// the prompt's buttons are cut from the sprite sheet
		if (prompt == null)
		{
			add(prompt = new PromptDialog(this), 0);
			prompt.setVisible(false);
		}
		loginPanel.resetTheme();
		prompt.refreshColours();
		pagePanel.resetBackground();
		channels.toolBar.refreshButtons();
		channels.inputDialog.applyTheme();
		layoutChildren();
	}

	void layoutChildren()
	{
		loginPanel.setBounds((width - 330) / 2, (height - 180) / 2, 330, 180);
		statusBar.setBounds(0, height - 25, width, 25);
		channels.setBounds(0, 0, width - 200, height - 25);
		sidebar.setBounds(width - 200, 0, 200, (height - 25) / 2);
		pagePanel.setBounds(width - 200, (height - 25) / 2, 200, (height - 25) - (height - 25) / 2);
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		if (ready)
			layoutChildren();
	}

	public void finishLoad()
	{
		cached = true;
		ready = true;
		statusBar.setVisible(true);
		if (session == null || !session.isConnected())
			loginPanel.openFor(INTChat.getServerHost(), port, 0);
	}

	/* one frame of the applet's clock */
	public void tick(long now)
	{
		if (session != null && session.isConnected())
			session.tick();
		for (int i = 0; i < channels.windows.size(); i++)
		{
			InputWindow w = (InputWindow) channels.windows.elementAt(i);
			if (w.isConnected())
				w.connection.tick();
		}
		statusBar.scrollBack();
		if (channels.chat != null)
		{
			channels.chat.view.updateOverlay();
			channels.chat.users.decayCooldown();
		}
		if (sessionState == 1)
			pagePanel.refreshIfStale(now);
	}

	public void dispose()
	{
		disconnect();
		for (int i = 0; i < channels.windows.size(); i++)
			((InputWindow) channels.windows.elementAt(i)).connection.disconnect();
		reset();
	}

	public void login(String name, String password)
	{
		login(INTChat.getServerHost(), port, name, password);
	}

	/* opens the session and sends the name with the password's digest */
	void login(String host, int port, String name, String password)
	{
		disconnect();
		savedName = name;
		digest = new Md5().hexDigest(password.getBytes());
		session = open(this, host, port, 0);
	}

	/* a connection to the chat server that logs in for a room (0: the session) */
	SocketConnection open(MessageListener listener, String host, int port, int room)
	{
		SocketConnection c = new SocketConnection(listener, host, port, room);
		c.startThread();
		while (!c.isConnected() && !c.closing)
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e) { }
		c.sendMessage(Commands.LOGIN, new StringBuffer().append(StringUtils.encodeUtf8(savedName)).append('\0').append(digest).append('\0').append(room).toString());
		return c;
	}

	void connect()
	{
		loginPanel.openFor(INTChat.getServerHost(), port, 0);
	}

	void disconnect()
	{
		if (session != null)
			session.disconnect();
	}

	public void onKey(char key)
	{
		if (key == '#')
		{
			showInfo(new StringBuffer().append("ping ").append(SocketConnection.getMaxLatency()).append(" ms").toString(), false);
			return;
		}
		sessionState = 0;
		channels.setVisible(false);
		sidebar.setVisible(false);
		pagePanel.setVisible(false);
		loginPanel.handleKey(key);
	}

	public void onMessage(int command, String text, SocketConnection connection)
	{
		if (command == Commands.LOGIN_OK)
		{
			userName = savedName;
			accessLevel = text.charAt(0);
			sessionState = 1;
			loginPanel.setVisible(false);
			channels.setVisible(true);
			sidebar.setVisible(true);
			pagePanel.setVisible(true);
			int end = text.indexOf('\0');
			openPage(text.substring(end + 1), Integer.parseInt(text.substring(1, end)), 0, false);
		}
		else if (command == Commands.LOGIN_REFUSED)
		{
			connection.disconnect();
			loginPanel.handleKey(text.charAt(0));
		}
		else if (command == Commands.INFO)
			showInfo(text, true);
		else if (command == Commands.ROOMS)
			pagePanel.setPage(text, -1, 1);
		else if (command == Commands.ROOM_COUNT)
		{
			String[] f = StringUtils.splitString(text, '|');
			pagePanel.updatePage(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Long.parseLong(f[2]));
		}
	}

	public void onData(int command, byte[] data, int length, SocketConnection connection)
	{
	}

	/* the open room windows of a kind: -1 all */
	int countItems(int kind)
	{
		return channels.windows.size();
	}

	int openCount(int kind)
	{
		return countItems(kind);
	}

	/* an open window by name, or by id (-1 any) */
	InputWindow findWindow(String name, int id, int kind)
	{
		for (int i = 0; i < channels.windows.size(); i++)
		{
			InputWindow w = (InputWindow) channels.windows.elementAt(i);
			if ((name == null || name.equals(w.name)) && (id == -1 || id == w.id))
				return w;
		}
		return null;
	}

	/* a text of the wire, for display */
	String decodeText(String text, boolean flag)
	{
		return StringUtils.decodeUtf8(text);
	}

	void imageUpdated()
	{
		repaint();
	}

	/* opens a room in its own window and connection, or shows it when it is open */
	void openPage(String name, int slot, int index, boolean nav)
	{
		InputWindow window = findWindow(null, slot, 0);
		if (window == null)
		{
			window = new InputWindow(this, name, slot);
			window.accessLevel = accessLevel;
			window.connection = open(window, INTChat.getServerHost(), port, slot);
			window.applyTheme();
			channels.windows.addElement(window);
			channels.contentPanel.add(window);
			channels.refreshLayout();
		}
		else if (!window.isConnected())
		{
			// the connection was lost: a new one, with a fresh user list
			window.users.reset();
			window.connection = open(window, INTChat.getServerHost(), port, slot);
		}
		channels.activate(window);
		sidebar.currentNode = pagePanel.findPage(slot);
	}

	/* closes a room's window and its connection */
	void closeWindow(InputWindow window)
	{
		window.connection.disconnect();
		channels.windows.removeElement(window);
		channels.contentPanel.remove(window);
		if (channels.chat == window)
			channels.chat = null;
		if (channels.windows.size() > 0)
		{
			InputWindow last = (InputWindow) channels.windows.lastElement();
			openPage(last.name, last.id, 0, false);
		}
		else
			channels.toolBar.setPage(-1);
	}

	/* opens a room of the room list by name */
	void openWindow(String name, boolean nav)
	{
		VersionedEntry page = pagePanel.findPageByName(name);
		if (page != null)
			openPage(page.name, page.slot, page.index, nav);
	}

	void showMessage(String text, boolean flag)
	{
		prompt.showMessage(text, "");
	}

	public void showInfo(String text, boolean scroll)
	{
		statusBar.setText(text, scroll);
	}

	public void insertImage(String path)
	{
		if (channels.chat != null)
			channels.chat.input.insertCode('\005', new StringBuffer().append(path).append('\005').toString());
	}

	/* an image for the quiz master's question editor (the page's image picker calls it) */
	public void insertQuiz(String path)
	{
		for (int i = 0; i < channels.windows.size(); i++)
		{
			InputWindow w = (InputWindow) channels.windows.elementAt(i);
			if (w.master != null)
				w.master.showImage(path);
		}
	}
}
