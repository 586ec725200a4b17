package meldedex;

import java.io.Serializable;

/**
 * One pilot's group, penalty and flight times (in seconds) in one round. Room is kept for
 * Task.MAX_FLIGHT_TIMES flights, so changing the round's task keeps every time entered.
 */
public class RoundScore implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private final Competition competition;
	private final int roundIndex;
	private int group = 1; // groups are numbered from 1
	private int penalty;
	private final int[] times = new int[Task.MAX_FLIGHT_TIMES];
	
	/**
	 * The task is not kept: the round's task is read from the competition when the times are
	 * summed, since the Task List can change it after times exist.
	 */
	public RoundScore(Competition competition, int roundIndex, Task task)
	{
		this.competition = competition;
		this.roundIndex = roundIndex;
	}
	
	public int getGroup()
	{
		return group;
	}
	
	public void setGroup(int group)
	{
		this.group = group;
	}
	
	public int getPenalty()
	{
		return penalty;
	}
	
	public void setPenalty(int penalty)
	{
		this.penalty = penalty;
	}
	
	public int getTime(int flightIndex)
	{
		return times[flightIndex];
	}
	
	public void setTime(int flightIndex, int time)
	{
		times[flightIndex] = time;
	}
	
	// sum of the flights of the round's task; a flight under its minimum time counts 0
	public int getTotalTime()
	{
		Task task = competition.getRoundTask(roundIndex);
		int total = 0;
		for (int f = 0; f < task.getNumFlights(); f++)
			if (times[f] >= task.getMinTimeCut(f))
				total += times[f];
		return total;
	}
}
