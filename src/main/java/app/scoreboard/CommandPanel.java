package app.scoreboard;

import app.sprite.FrameWindow;

/**
 * The quiz master's own scoreboard, in a frame of its own. It has no
 * connection, so its answer buttons send nothing.
 */
class CommandPanel extends FrameWindow
{
	ScoreboardPanel board;

	CommandPanel(ChatWindow owner)
	{
		super(owner.getName(), true);
		add(board = new ScoreboardPanel(owner.getName(), owner.chat, null));
		setFrameBounds(680, 80, 260, 540);
		setMinimumSize(220, 400);
	}

	public void applyTheme()
	{
		board.applyTheme();
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		board.setBounds(0, 0, w, h);
	}

	public void reset()
	{
		board.reset();
		board = null;
		super.reset();
	}
}
