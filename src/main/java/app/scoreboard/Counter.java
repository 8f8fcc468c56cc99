package app.scoreboard;

/**
 * One player of the quiz ranking: his id, his name and his points.
 */
class Counter
{
	int rank;
	String text;
	int total;

	Counter(int rank, String text)
	{
		this.rank = rank;
		this.text = text;
		total = 0;
	}

	void accumulate(int delta)
	{
		total += delta;
	}
}
