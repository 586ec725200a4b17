package meldedex;

import java.util.ArrayList;

/**
 * The competitors flying in one group of one round, in competition order. Group numbers are
 * 1-based and the round index is 0-based.
 */
public class CompetitorGroup
{
	private final ArrayList<Competitor> members = new ArrayList<Competitor>();
	
	public CompetitorGroup(Competition competition, int group, int round)
	{
		for (int c = 0; c < competition.getCompetitorCount(); c++)
			if (competition.getCompetitor(c).getGroup(round) == group)
				members.add(competition.getCompetitor(c));
	}
	
	public int getCompetitorCount()
	{
		return members.size();
	}
	
	public Competitor getCompetitor(int index)
	{
		return members.get(index);
	}
}
