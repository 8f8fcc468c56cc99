package app.ui;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import app.sprite.BufferedPanel;
import app.sprite.CommandTable;
import app.sprite.FrameWindow;
import app.sprite.ImageButton;
import app.sprite.InputField;
import app.sprite.Message;
import app.sprite.MessageListPanel;
import app.sprite.PositionedToggleButton;
import app.sprite.SegmentedButton;
import app.sprite.Selection;
import app.sprite.StringUtils;
import app.sprite.Toggle;
import app.sprite.ToggleButton;
import app.sprite.Track;
import unnamed.INTChat;

class ChatWindow extends FrameWindow implements CommandTable, ItemListener, ActionListener, Runnable, MouseMotionListener, MouseListener
{
	void setCodes(int listIndex, String codes)
	{
		if (listIndex == 0)
		{
			this.heldCodes = codes;
			if (ImageLoader.byPass)
				this.approvedCodes = codes;
		}
		else
		{
			this.approvedCodes = codes;
		}
		if (this.approvedCodes != null && this.heldCodes != null && this.session.mode == 1)
			this.startButton.setEnabled(true);
	}

	void dispatchMessage(String name, String text, int code, boolean toHistory)
	{
		boolean debug = ImageLoader.byPass;
		if (toHistory)
		{
			this.historyView.addEntryWithCode(name, text, code);
			if (!debug)
				return;
		}

		// messages mentioning a watched name go to the watched view
		for (int i = 0; i < this.contactList.getItemCount(); ++i)
		{
			// a blank name names nobody
			if (this.contactList.getItem(i).length() > 0 && text.indexOf(this.contactList.getItem(i)) >= 0)
			{
				this.watchedView.addEntryWithCode(name, text, code);
				return;
			}
		}

		this.heldView.addEntryWithCode(name, text, code);
	}

	public void resetViews()
	{
		if (this.session.mode == -1)
			return;
		if (this.session.pending != null)
		{
			return;
		}
		session.connection.sendMessage('I', "");
		this.roomView.clear(null);
		this.heldView.clear(null);
		this.watchedView.clear(null);
		this.historyView.clear(null);
	}

	void clearInput()
	{
		this.inputField.clearText();
	}

	public void mouseDragged(MouseEvent event)
	{
		if ((event.getY() < 80) || (event.getY() > this.height - 50))
		{
			return;
		}
		if (getCursor().getType() == 8)
		{
			this.dividerY = event.getY();
			layoutPanels();
		}
	}

	public void mouseMoved(MouseEvent event)
	{
		if ((event.getY() < this.dividerY - 4) || (event.getY() > this.dividerY))
		{
			setCursor(Cursor.getDefaultCursor());
			return;
		}
		setCursor(Cursor.getPredefinedCursor(8));
	}

	void applyTheme()
	{
		setBackground(ImageLoader.palette[0]);
		this.listPanel.setBackground(ImageLoader.palette[1]);
		setIconImage(ImageLoader.smallIcons[0]);
		this.submitButton.setOverlayImage(ImageLoader.cornerBorders[4]);
		this.closeButton.setImages(ImageLoader.registerButtons);
		this.startButton.setImages(ImageLoader.registerButtons);
		this.refreshButton.setImages(ImageLoader.registerButtons);
		this.firstTab.setImages(ImageLoader.tabPieces, ImageLoader.selectedTabPieces);
		this.secondTab.setImages(ImageLoader.tabPieces, ImageLoader.selectedTabPieces);
		this.thirdTab.setImages(ImageLoader.tabPieces, ImageLoader.selectedTabPieces);
		this.addButton.setImages(ImageLoader.homeIcons);
		this.removeButton.setImages(ImageLoader.homeIcons);
		this.autoScrollCheck.setImages(ImageLoader.radioIcons);
		this.columnsCheck.setImages(ImageLoader.radioIcons);
		this.notifyCheck.setImages(ImageLoader.radioIcons);
		this.timestampCheck.setImages(ImageLoader.radioIcons);
		this.colorToggle.setOverlayImage(ImageLoader.smallIcons[3]);
		this.boldToggle.setOverlayImage(ImageLoader.smallIcons[0]);
		this.italicToggle.setOverlayImage(ImageLoader.smallIcons[1]);
		this.underlineToggle.setOverlayImage(ImageLoader.smallIcons[2]);
	}

	public void mouseClicked(MouseEvent event)
	{
	}

	public void mouseEntered(MouseEvent event)
	{
	}

	public void mouseExited(MouseEvent event)
	{
		setCursor(Cursor.getDefaultCursor());
	}

	public void mousePressed(MouseEvent event)
	{
	}

	public void mouseReleased(MouseEvent event)
	{
	}

	public void setOptions(boolean bold, boolean italic, boolean underline, int fontIndex, int option)
	{
		this.fontChoice.select(fontIndex);
		this.boldToggle.setSelected(bold);
		this.italicToggle.setSelected(italic);
		this.underlineToggle.setSelected(underline);
	}

	public void paint(Graphics graphics)
	{
		boolean debug = ImageLoader.byPass;
		graphics.setColor(ImageLoader.palette[21]);
		graphics.fillRect(0, 0, this.width, 29);
		for (int left = 4; left < this.width - 4; left += 24)
			graphics.drawImage(ImageLoader.frameIcons[7], left, 24, null);
		graphics.drawImage(ImageLoader.frameIcons[0], -5, 24, null);
		graphics.drawImage(ImageLoader.frameIcons[6], this.width - 4, 24, null);
		graphics.setColor(ImageLoader.palette[1]);
		graphics.fillRect(0, 46, this.width, this.dividerY - 51);
		graphics.setColor(ImageLoader.palette[0]);
		graphics.fillRect(0, this.dividerY - 5, this.width, this.height - this.dividerY - 27);
		graphics.fillRoundRect(10, this.dividerY - 22, 100, 25, 5, 5);
		graphics.setColor(ImageLoader.palette[1]);
		graphics.drawLine(2, this.dividerY - 2, this.width - 4, this.dividerY - 2);
		graphics.drawLine(2, this.dividerY - 3, this.width - 4, this.dividerY - 3);
		graphics.setColor(ImageLoader.palette[0]);
		graphics.fillRoundRect(10, this.dividerY - 22, 100, 25, 6, 6);
		graphics.setColor(Color.white);
		graphics.setFont(ImageLoader.fonts[2]);
		graphics.drawString(decodeString(""), 20, this.dividerY - 10);
		super.paint(graphics);
		if (!debug)
			return;
	}

	public void reset()
	{
		this.roomView.reset();
		this.heldView.reset();
		this.watchedView.reset();
		super.reset();
	}

	public Image loadImage(String name, boolean cached)
	{
		if (this.session.mode == 1)
			if (name.indexOf(decodeString("")) < 0)
				return null;
		return ImageLoader.loadDynamicImage(null, name, cached);
	}

	void dispatchCommand(char command, int code, String text)
	{
		if (command == '\001')
		{
			this.roomView.removeEntryById(code);
			if (!ImageLoader.byPass)
				return;
		}

		Track track = this.heldView.removeEntryById(code);
		if (track == null)
			track = this.watchedView.removeEntryById(code);
		if (track == null)
			this.historyView.removeEntryById(code);
		if (command == 0)
			this.roomView.addEntryWithCode(null, text, code);
	}

	void sendCommand(char command, int code)
	{
		dispatchCommand(command, code, null);
	}

	public void handleAction(Component source, int action, String value, int code, int y)
	{
		boolean debug = ImageLoader.byPass;
		if (action == 1)
		{
			Image image = loadImage(value, true);
			if (image != null)
				this.inputField.insertCode('\005', new StringBuffer().append("").append(value).toString());
			this.inputField.requestFocus();
			if (!debug)
				return;
		}

		if (action == 2)
		{
			this.client.mainApplet.openHTMLWindow(value);
			if (!debug)
				return;
		}

		if ((action == 5) || (action == 4) || (action == 6))
		{
			if (action == 5)
			{
				if (source == this.roomView)
				{
					this.inputField.setInputText(value);
					this.inputField.requestFocus();
				}
				else
				{
					this.roomView.addEntryWithCode(null, value, code);
					this.session.connection.sendMessage('K', new StringBuffer().append("").append('\0').append(StringUtils.packIntToString(code, 4)).append(StringUtils.encodeUtf8(value)).toString());
				}
			}
			if (action == 4)
			{
				this.inputField.setInputText(value);
				this.inputField.requestFocus();
			}
			if (action == 6)
				this.session.connection.sendMessage('J', StringUtils.encodeUtf8(value));
			if (source == this.roomView)
				this.roomView.removeSelected();
			else if (source == this.heldView)
				this.heldView.removeSelected();
			else if (source == this.historyView)
				this.historyView.removeSelected();
			else
				this.watchedView.removeSelected();
			if (!debug)
				return;
		}

		if (action == 7)
		{
			if (source == this.roomView)
			{
				this.session.connection.sendMessage('K', new StringBuffer().append("").append('\001').append(StringUtils.packIntToString(code, 4)).toString());
			}
			else
			{
				this.session.connection.sendMessage('K', new StringBuffer().append("").append('\002').append(StringUtils.packIntToString(code, 4)).toString());
			}
			if (!debug)
				return;
		}

		if (action == 0)
		{
			this.popupTarget = value;
			this.titleItem.setLabel(value);
			this.contextMenu.show(this, 2 + code, 33 + y);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		if (command.equals(decodeString("")) && event.getSource() != this.inviteItem)
		{
			this.session.connection.sendMessage('@', StringUtils.encodeUtf8(new StringBuffer().append(this.popupTarget).append(decodeString("")).append(this.client.userName).append(NUL_CHAR).append('\u0007').append(decodeString("")).toString()));
			if (!ImageLoader.byPass)
				return;
		}
		if (command.equals(decodeString("")))
		{
			this.session.connection.sendMessage('D', new StringBuffer().append(StringUtils.intToString(this.client.roomId)).append(StringUtils.encodeUtf8(this.popupTarget)).append(decodeString("")).append(this.client.roomName).append(NUL_CHAR).append('\u0007').append(StringUtils.encodeUtf8(new StringBuffer().append(decodeString("")).append(this.client.roomId).append(decodeString("")).toString())).toString());
		}
	}

	public void itemStateChanged(ItemEvent event)
	{
		boolean debug = ImageLoader.byPass;
		if (event.getSource().equals(this.channelChoice))
		{
			this.inputField.setInputText(this.channelChoice.getSelectedItem());
			if (!debug)
			{
				this.inputField.requestFocus();
				return;
			}
		}
		if (event.getSource().equals(this.fontChoice))
		{
			this.inputField.insertCode('\003', new StringBuffer().append("").append((char)this.fontChoice.getSelectedIndex()).toString());
			if (!debug)
			{
				this.inputField.requestFocus();
				return;
			}
		}
		if (event.getSource().equals(this.sizeChoice))
		{
			this.roomView.setFontSize(this.sizeChoice.getSelectedIndex());
			this.heldView.setFontSize(this.sizeChoice.getSelectedIndex());
			this.watchedView.setFontSize(this.sizeChoice.getSelectedIndex());
			this.historyView.setFontSize(this.sizeChoice.getSelectedIndex());
		}
		this.inputField.requestFocus();
	}

	public void run()
	{
		int length = 0;
		int pos = 0;
		int heldIndex = 0;
		int approvedIndex = 0;
		this.loadFlag.setValue(true);
		if (this.fetchingList)
		{
			this.fetchingList = false;
			this.refreshButton.setEnabled(false);
			String page = this.client.mainApplet.getHTMLPage(INTChat.getHTMLAddres(decodeString(""), 0), this.loadFlag, false);
			this.refreshButton.setText(decodeString(""));
			if (!this.loadFlag.value)
			{
				this.fetchingList = false;
				return;
			}
			// entries: name, \1, text, \2
			while (this.loadFlag.value && pos < page.length() - 1)
			{
				int nameEnd = page.indexOf(SOH_CHAR, pos + 1);
				if (nameEnd < 0)
					break;
				String name = page.substring(pos, nameEnd);
				int textStart = nameEnd + 1;
				int textEnd = page.indexOf(STX_CHAR, textStart);
				if (textEnd < 0)
					break;
				String text = page.substring(textStart, textEnd);
				pos = textEnd + 1;
				this.historyView.addEntryWithCode(name, new StringBuffer().append(Message.BOLD_ON).append(SOH_CHAR).append(decodeString("")).append(name).append(decodeString("")).append(Message.BOLD_OFF).append(text).toString(), -1);
			}
			this.fetchingList = false;
			this.refreshButton.setEnabled(true);
			return;
		}

		if (this.loading)
			return;
		this.loading = true;
		this.startButton.setText(decodeString(""));
		repaint();
		try
		{
			String page = this.client.mainApplet.getHTMLPage(this.url, this.loadFlag, false);

			if (!this.loadFlag.value)
			{
				this.loading = false;
				return;
			}
			int[] held = new int[this.heldCodes.length() / 4 + 1];
			int[] approved = new int[this.approvedCodes.length() / 4 + 1];
			int j = 0;
			for (; j < held.length - 1; ++j)
				held[j] = StringUtils.unpackInt(this.heldCodes, j * 4, 4);

			for (j = 0; j < approved.length - 1; ++j)
				approved[j] = StringUtils.unpackInt(this.approvedCodes, j * 4, 4);

			approved[approved.length - 1] = Integer.MAX_VALUE;
			sortInts(approved);
			// the last slot never matches a record code
			held[(held.length - 1)] = -1;
			approved[(approved.length - 1)] = -1;

			// records: length (2 chars), code (4 chars at +3), text from +7, name from +8 up to \0
			while (pos < page.length() - 7)
			{
				length = StringUtils.unpackInt(page, pos, 2);
				if (length <= 0 || length > 500)
					break;
				int code = StringUtils.unpackInt(page, pos + 3, 4);
				if (held[heldIndex] != code && approved[approvedIndex] != code)
				{
					pos += length;
					continue;
				}
				String name = page.substring(pos + 8, page.indexOf(NUL_CHAR, pos + 8));
				String text = this.client.decodeText(page.substring(pos + 7, pos + length), false);
				pos += length;
				if (held[heldIndex] == code)
					this.heldView.addEntryWithCode(name, text, code);
				if (approved[approvedIndex] == code)
					this.roomView.addEntryWithCode(null, text, code);
				while (held[heldIndex] == code)
					heldIndex++;
				while (approved[approvedIndex] == code)
					approvedIndex++;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
		this.loading = false;
		this.heldCodes = null;
		this.approvedCodes = null;
		this.worker = null;
		this.startButton.setVisible(false);
		repaint();
	}

	void insertColor(String name, int code)
	{
		this.inputField.insertCode('\001', new StringBuffer().append("").append((char)code).toString());
		this.colorPalette.setVisible(false);
		this.colorToggle.setSelected(false);
		this.inputField.requestFocus();
	}

	private void buildUI()
	{
		boolean debug = ImageLoader.byPass;
		int i = 0;
		for (; i < StringUtils.fontNames.length; ++i)
			this.fontChoice.add(StringUtils.fontNames[i]);

		for (i = 0; i < StringUtils.fontSizes.length; ++i)
			this.sizeChoice.add(new StringBuffer().append("").append(StringUtils.fontSizes[i]).toString());

		this.sizeChoice.select(1);
		for (i = 0; i < channelNames.length; ++i)
			this.channelChoice.add(channelNames[i]);

		this.channelChoice.setFont(new Font(decodeString(""), 0, 14));
		add(this.boldToggle = new ToggleButton(null, false));
		add(this.italicToggle = new ToggleButton(null, false));
		add(this.underlineToggle = new ToggleButton(null, false));
		add(this.colorToggle = new ToggleButton(null, false));
		add(this.inputField = new InputField(this));
		this.inputField.setActive(true);
		add(this.channelChoice);

		this.colorPalette = new ColorPalette(this.inputField, this.colorToggle);
		this.colorPalette.setVisible(false);
		add(this.colorPalette);
		add(this.roomView = new MessageListPanel(this));

		add(this.closeButton = new SegmentedButton(decodeString("")));

		add(this.startButton = new SegmentedButton(decodeString("")));
		this.startButton.setEnabled(false);
		add(this.refreshButton = new SegmentedButton(decodeString("")));
		add(this.submitButton = new ImageButton());
		if (debug)
			return;
		Selection tabSelection = new Selection();
		add(this.firstTab = new PositionedToggleButton(decodeString(""), tabSelection, true));
		this.firstTab.setBounds(10, 5, 60, 24);
		add(this.secondTab = new PositionedToggleButton(decodeString(""), tabSelection, false));
		this.secondTab.setBounds(70, 5, 60, 24);
		add(this.thirdTab = new PositionedToggleButton(decodeString(""), tabSelection, false));
		this.thirdTab.setBounds(130, 5, 60, 24);
		add(this.heldView = new MessageListPanel(this));
		add(this.historyView = new MessageListPanel(this));
		this.historyView.setVisible(false);
		this.listPanel = new BufferedPanel();
		this.listPanel.setVisible(false);
		// the contact buttons reach this window's registerChild
		this.listPanel.setParentPanel(this);
		this.listPanel.add(this.watchedView = new MessageListPanel(this));
		this.listPanel.add(this.contactList = new List());
		for (i = 0; i < contactNames.length; ++i)
			this.contactList.add(contactNames[i]);

		this.listPanel.add(this.nameInput = new TextField());
		this.listPanel.add(this.addButton = new SegmentedButton(decodeString("")));
		this.listPanel.add(this.removeButton = new SegmentedButton(decodeString("")));
		add(this.autoScrollCheck = new ToggleButton(decodeString(""), null, true));
		add(this.columnsCheck = new ToggleButton(decodeString(""), null, true));
		add(this.notifyCheck = new ToggleButton(decodeString(""), null, true));
		this.autoScrollCheck.setOffset(0, 5);
		this.columnsCheck.setOffset(0, 5);
		this.notifyCheck.setOffset(0, 5);
		add(this.timestampCheck = new ToggleButton(decodeString(""), null, false));
		this.timestampCheck.setOffset(0, 5);
		this.historyView.selectionEnabled = true;
		this.roomView.selectionEnabled = true;
		this.watchedView.selectionEnabled = true;
		this.heldView.selectionEnabled = true;
		this.channelChoice.addItemListener(this);
		this.fontChoice.addItemListener(this);
		this.sizeChoice.addItemListener(this);
		add(this.fontChoice);
		add(this.sizeChoice);
		add(this.listPanel);
		this.contextMenu = new PopupMenu();
		this.contextMenu.add(this.titleItem = new MenuItem(decodeString("")));
		this.titleItem.setFont(ImageLoader.fonts[2]);
		this.contextMenu.addSeparator();
		this.contextMenu.add(new MenuItem(decodeString("")));
		this.contextMenu.add(this.inviteItem = new MenuItem(decodeString("")));
		// its own listener keeps the item as the event's source (the labels are blank)
		this.inviteItem.addActionListener(this);
		add(this.contextMenu);
		this.contextMenu.addActionListener(this);
		registerChild(this.autoScrollCheck);
		registerChild(this.columnsCheck);
		registerChild(this.notifyCheck);
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	public ChatWindow(AccountHost account, InputWindow database, String pageUrl)
	{
		super(new StringBuffer().append(decodeString("")).append(database.name).append(decodeString("")).append(database.account.userName).toString(), true);
		this.loading = false;
		this.fetchingList = false;
		this.dividerY = 0;
		this.client = account;
		this.session = database;
		this.url = pageUrl;
		setFrameBounds(70, 80, 600, 600);
		buildUI();
		setFrameVisible(true);
		this.loading = false;
		this.heldCodes = null;
		this.approvedCodes = null;
		this.loadFlag = new Toggle();
	}

	static void sortInts(int[] values)
	{
		quickSort(values, 0, values.length - 1);
	}

	static void quickSort(int[] values, int start, int end)
	{
		int low = start;
		int high = end;
		if (low >= high)
			return;
		if (low == high - 1)
		{
			if (values[low] > values[high])
			{
				int swap = values[low];
				values[low] = values[high];
				values[high] = swap;
			}
			return;
		}
		int pivot = values[((low + high) / 2)];
		values[((low + high) / 2)] = values[high];
		values[high] = pivot;

		while (low < high)
		{
			while (values[low] <= pivot && low < high)
				low++;
			while (pivot <= values[high] && low < high)
				high--;
			if (low < high)
			{
				int swap = values[low];
				values[low] = values[high];
				values[high] = swap;
			}
		}

		values[end] = values[high];
		values[high] = pivot;
		quickSort(values, start, low - 1);
		quickSort(values, high + 1, end);
	}

	public void registerChild(Component component)
	{
		boolean debug = ImageLoader.byPass;
		if (component == this.autoScrollCheck)
		{
			boolean selected = this.autoScrollCheck.isSelected();
			this.watchedView.autoScroll = selected;
			this.heldView.autoScroll = selected;
			this.roomView.autoScroll = selected;
		}
		if (component == this.columnsCheck)
		{
			this.roomView.setLines(this.columnsCheck.isSelected(), this.roomColumnLabels);
			this.heldView.setLines(this.columnsCheck.isSelected(), this.columnLabels);
			this.historyView.setLines(this.columnsCheck.isSelected(), this.columnLabels);
			this.watchedView.setLines(this.columnsCheck.isSelected(), this.columnLabels);
			if (!debug)
				return;
		}
		if (component == this.firstTab)
		{
			this.heldView.setVisible(true);
			this.listPanel.setVisible(false);
			this.historyView.setVisible(false);
			if (!debug)
				return;
		}
		if (component == this.secondTab)
		{
			this.listPanel.setVisible(true);
			this.heldView.setVisible(false);
			this.historyView.setVisible(false);
			if (!debug)
				return;
		}
		if (component == this.thirdTab)
		{
			this.historyView.setVisible(true);
			this.listPanel.setVisible(false);
			this.heldView.setVisible(false);
			if (!debug)
				return;
		}
		if (component == this.addButton)
		{
			if (this.nameInput.getText().length() != 0)
				contactList.add(this.nameInput.getText());
			this.nameInput.setText("");
			if (!debug)
				return;
		}
		if (component == this.removeButton)
		{
			int selectedIndex = this.contactList.getSelectedIndex();
			if (selectedIndex >= 0)
				contactList.remove(selectedIndex);
			if (!debug)
				return;
		}
		if (component == this.submitButton || component == this.inputField)
		{
			if (this.inputField.getContent() != null)
			{
				String text = this.inputField.getMessageText();
				if (this.timestampCheck.isSelected())
					text = new StringBuffer().append(Message.BOLD_ON).append(SOH_CHAR).append((char)11).append(decodeString("")).append(Message.BOLD_OFF).append(SOH_CHAR).append(NUL_CHAR).append(text).toString();
				this.session.connection.sendMessage('J', StringUtils.encodeUtf8(text));
			}
			this.inputField.setInputText(null);
			this.inputField.requestFocus();
			if (!debug)
				return;
		}
		if (component == this.colorToggle)
		{
			this.colorPalette.setVisible(this.colorToggle.isSelected());
			if (!debug)
				return;
		}
		if (component == this.boldToggle || component == this.italicToggle || component == this.underlineToggle)
		{
			int styleCode;
			if (component == this.boldToggle)
				styleCode = this.boldToggle.isSelected() ? 1 : 2;
			else if (component == this.italicToggle)
				styleCode = this.italicToggle.isSelected() ? 4 : 5;
			else
				styleCode = this.underlineToggle.isSelected() ? 14 : 15;
			this.inputField.insertCode('\002', new StringBuffer().append("").append((char)styleCode).toString());
			this.inputField.requestFocus();
			if (!debug)
				return;
		}
		if (component == this.closeButton)
		{
			getOrCreateFrame().toBack();
			this.client.prompt.setMode(PromptDialog.MODE_CHAT);
			if (!debug)
				return;
		}
		if (component == this.startButton)
		{
			if (!this.loading)
			{
				this.worker = new Thread(this);
				this.worker.start();
				if (debug)
				{
					this.startButton.setText(decodeString(""));
					this.loadFlag.setValue(false);
				}
			}
			else
			{
				this.startButton.setText(decodeString(""));
				this.loadFlag.setValue(false);
			}
			if (!debug)
				return;
		}
		if (component == this.refreshButton)
		{
			this.thirdTab.setSelected(true);
			registerChild(this.thirdTab);
			if (this.fetchingList)
			{
				this.loadFlag.value = false;
				return;
			}
			this.fetchingList = true;
			this.refreshButton.setText(decodeString(""));
			this.worker = new Thread(this);
			this.worker.start();
			if (!debug)
				return;
		}
		if (component == this.notifyCheck)
			this.session.connection.sendMessage('W', new StringBuffer().append("").append(this.notifyCheck.isSelected() ? SOH_CHAR : NUL_CHAR).toString());
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		this.dividerY = 30 + (h - 50) / 2;
		this.inputField.setBounds(2, h - 25, w - 78, 22);
		this.closeButton.setBounds(w - 120, 0, 118, 22);
		this.startButton.setBounds(w - 200, 0, 80, 22);
		this.refreshButton.setBounds(w - 280, 0, 80, 22);
		this.submitButton.setBounds(w - 55, h - 25, 55, 22);
		this.colorToggle.setBounds(81, h - 50, 26, 24);
		this.boldToggle.setBounds(0, h - 50, 26, 24);
		this.italicToggle.setBounds(27, h - 50, 26, 24);
		this.underlineToggle.setBounds(54, h - 50, 26, 24);
		this.colorPalette.setBounds(80, h - 116, 87, 66);
		this.timestampCheck.setBounds(w - 160, h - 50, 160, 20);
		this.fontChoice.setBounds(110, h - 48, 80, 22);
		this.sizeChoice.setBounds(195, h - 48, 40, 22);
		this.channelChoice.setSize(w - 60, 22);
		this.channelChoice.setLocation(w - 58 - this.channelChoice.getSize().width, h - 25);
		layoutPanels();
	}

	void layoutPanels()
	{
		this.roomView.setBounds(2, this.dividerY + 1, this.width - 4, this.height - this.dividerY - 52);
		this.heldView.setBounds(2, 33, this.width - 4, this.dividerY - 60);
		this.historyView.setBounds(2, 33, this.width - 4, this.dividerY - 60);
		this.listPanel.setBounds(2, 33, this.width - 4, this.dividerY - 60);
		this.watchedView.setBounds(0, 0, this.width - 104, this.dividerY - 60);
		this.contactList.setBounds(this.width - 100, 0, 95, this.dividerY - 105);
		this.nameInput.setBounds(this.width - 100, this.dividerY - 103, 95, 20);
		this.columnsCheck.setBounds(250, this.dividerY - 27, 100, 20);
		this.autoScrollCheck.setBounds(120, this.dividerY - 27, 130, 20);
		this.notifyCheck.setBounds(350, this.dividerY - 27, 180, 20);
		this.addButton.setBounds(this.width - 100, this.dividerY - 82, 49, 22);
		this.removeButton.setBounds(this.width - 52, this.dividerY - 82, 49, 22);
		repaint();
	}

	private static String decodeString(String s1) {
		char[] chars = s1.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int k;
			int index = i;
			char ch = chars[index];
			switch(i % 5) {
			case 0:
				k = 63;
				break;

			case 1:
				k = 35;
				break;

			case 2:
				k = 115;
				break;

			case 3:
				k = 77;
				break;
			default:
				k = 35;
			}
			chars[index] = (char)(ch ^ k);
		}
		return new String(chars);
	}

	String url;
	Thread worker;
	boolean loading = false, fetchingList = false;
	String heldCodes, approvedCodes;
	Toggle loadFlag;
	static final char NUL_CHAR = '\0', SOH_CHAR = '\001', STX_CHAR = '\002';
	BufferedPanel listPanel;
	ImageButton submitButton;
	SegmentedButton closeButton, startButton, refreshButton;
	PositionedToggleButton firstTab, secondTab, thirdTab;
	MessageListPanel roomView, heldView, watchedView, historyView;
	InputField inputField;
	List contactList;

	static final String[] contactNames = {decodeString(""), decodeString(""), decodeString(""), decodeString("")};
	TextField nameInput;
	String[] columnLabels = {decodeString(""), decodeString(""), decodeString("")};
	String[] roomColumnLabels = {decodeString(""), decodeString(""), decodeString("")};

	SegmentedButton addButton, removeButton;
	ToggleButton autoScrollCheck, columnsCheck, notifyCheck, timestampCheck, colorToggle, boldToggle, italicToggle, underlineToggle;
	Choice fontChoice = new Choice(), sizeChoice = new Choice(), channelChoice = new Choice();
	PopupMenu contextMenu;
	MenuItem titleItem, inviteItem;
	String popupTarget = "";
	static final String[] channelNames = {decodeString(""), decodeString(""), decodeString("")};
	int dividerY = 0;
	ColorPalette colorPalette;
	AccountHost client;
	InputWindow session;

}
