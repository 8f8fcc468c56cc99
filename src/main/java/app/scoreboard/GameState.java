package app.scoreboard;

/**
 * Quiz state shared by the scoreboards.
 */
public class GameState
{
	// Set while the player's contest form is open: the board only shows the
	// question then; cleared when a counting round starts (ScoreboardPanel.select).
	public static boolean formOpen = false;
}
