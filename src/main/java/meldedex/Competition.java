package meldedex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds the competitors, the per-round task list and the team map for one event. The transient
 * editor is not restored by deserialization, so setEditor must be called before anything that
 * fires change events.
 */
public class Competition implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static ArrayList<String> groupLetters = new ArrayList<String>(Arrays.asList(new String[]{"A", "B", "C", "D", "E", "F","G","H","I","J"}));
	public static final int MAX_NUM_GROUPS = 10;
	
	private transient MeldeDex editor;
	private transient int selectedRoundIndex;
	private transient boolean changesMade;
	private transient ArrayList<Integer> flownRounds;
	
	private String competitionName;
	private final ArrayList<Competitor> competitorList;
	private final ArrayList<Competitor> resultsList;
	private final ArrayList<Task> taskList;

	private boolean resultDirty;
	private boolean useLetterGroupNames;  // if true, uses letters for group names, else uses numbers 
	/**
	 * -1 means no cap on dropped scores. The field can be null after deserialization; both readers
	 * treat null as no cap.
	 */
	private Integer maxDroppedScores = -1; // only used when explicitly set
	private boolean useSecondsForFlightTimes = false;
	private boolean useLastCommaFirstNameFormat = false;
	
	// team support
	private HashMap<String, Team> teams;
	private List<Team> teamsList;
	
	public Competition(MeldeDex editor)
	{
		this.editor = editor;
		competitorList = new ArrayList<Competitor>();
		resultsList = new ArrayList<Competitor>();
		taskList = new ArrayList<Task>();
		resultDirty = true;
		
		teams = new HashMap<String, Team>();
		teamsList = new ArrayList<Team>();
		
		useLetterGroupNames = true;
		
		// default round tasks
		Task.initializeTaskPool();
		// initializeTaskPool runs first so the pool has entries. The first eight pool tasks then
		// become rounds 1 to 8.
		taskList.add(Task.taskPool.get(0));
		taskList.add(Task.taskPool.get(1));
		taskList.add(Task.taskPool.get(2));
		taskList.add(Task.taskPool.get(3));
		taskList.add(Task.taskPool.get(4));
		taskList.add(Task.taskPool.get(5));
		taskList.add(Task.taskPool.get(6));
		taskList.add(Task.taskPool.get(7));
	}
	
	/**
	 * A stream that carries no value for the team fields leaves them null. They are replaced with
	 * empty collections so team lookups don't fail.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
		in.defaultReadObject();

		if (teams == null)
			teams = new HashMap<String, Team>();
		if (teamsList == null)
			teamsList = new ArrayList<Team>();
    }

	public String getCompetitionName()
	{
		return competitionName;
	}

	public void setCompetitionName(String competitionName)
	{
		this.competitionName = competitionName;
		changesMade = true;
	}

	public Team getTeam(String teamName)
	{
		return teams.get(teamName);
	}
	
	public Team addNewTeam(String teamName)
	{
		Team newTeam = new Team(teamName, this);
		teams.put(teamName, newTeam);
		
		return newTeam;
	}
	
	public void removeTeam(String teamName)
	{
		teams.remove(teamName);
		sortTeamsList();
	}
	
	/**
	 * Duplicates are judged by Competitor.equals, which compares full names. A second pilot with
	 * the same displayed name is refused and false is returned.
	 */
	public boolean addCompetitor(Competitor newCompetitor)
	{
		if (competitorList.contains(newCompetitor))
			return false;
		else
		{
			competitorList.add(newCompetitor);
			setResultDirty();
			changesMade = true;
			editor.fireChangeEvent();
			return true;
		}
	}
	
	public void removeCompetitor(Competitor competitor)
	{
		competitorList.remove(competitor);
		
		// remove competitor from any team he may have been a member of
		String teamName = competitor.getTeamName();
		Team team = getTeam(teamName);
		if (team != null)
		{
			team.removePilot(competitor);
		}
		
		setResultDirty();
		editor.fireChangeEvent();
	}
	
	public void removeCompetitors(List<Competitor> competitors)
	{
		competitorList.removeAll(competitors);
		
		for (Competitor competitor : competitors)
		{
			// remove competitor from any team he may have been a member of
			String teamName = competitor.getTeamName();
			Team team = getTeam(teamName);
			if (team != null)
			{
				team.removePilot(competitor);
			}
		}
		
		setResultDirty();
		editor.fireChangeEvent();
	}
	
	public void setEditor(MeldeDex editor)
	{
		this.editor = editor;
	}
	
	/**
	 * Invalidates every cached result. resultsList is refilled with all competitors so it has the
	 * right size for calcResultList to set each one by index. teamsList is rebuilt with only the
	 * teams that have at least one pilot, in order of first appearance.
	 */
	public void setResultDirty()
	{
		resultDirty = true;
		resultsList.clear();
		resultsList.addAll(competitorList);
		
		teamsList.clear();
		for (Competitor pilot : competitorList)
		{
			// clear cached results for the current competitor
			pilot.clearResults();
			
			String teamName = pilot.getTeamName();
			if (teamName.equals(""))
				continue;
			
			Team team = getTeam(teamName);
			if (!teamsList.contains(team))
			{
				teamsList.add(team);
			}
		}
	}
	
	public boolean isResultDirty()
	{
		return resultDirty;
	}
	
	private void calcResultList()
	{
		// flownRounds is filled before placing anyone because getPosition computes totals, and
		// those read the flown-round count. A round counts as flown once any pilot has a total
		// time above zero in it.
		flownRounds = new ArrayList<Integer>();
		// find which rounds have been flown
		for (int round = 0; round < taskList.size(); round++)
			for (int pilot = 0; pilot < competitorList.size(); pilot++)
			{
				if (getCompetitor(pilot).getTaskTotalTime(round) > 0)
				{
					flownRounds.add(round);
					break;
				}
			}
		
		// place each competitor at its position in the results list
		for (int c = 0; c < competitorList.size(); c++)
		{
			// Every position must be distinct and within 0..n-1. getPosition breaks ties down to
			// start number, so no two pilots land on the same slot.
			int pos = competitorList.get(c).getPosition();
			resultsList.set(pos, competitorList.get(c));
		}

		resultDirty = false;
	}

	/**
	 * Lists every team in the map, including teams without pilots. Equal scores fall back to the
	 * name. Names are the map keys, so no two teams compare equal and the TreeSet keeps them all.
	 */
	private void sortTeamsList()
	{
		class TeamScoreComparator implements Comparator<Team>
		{
			@Override
			public int compare(Team team1, Team team2)
			{
				// returns -1 if team1 has a higher score (should sort ahead of team2)
				// also if score is tied, uses team name for consistent sorting behavior
				if (team1.getTeamScore() > team2.getTeamScore())
					return -1;
				if (team1.getTeamScore() < team2.getTeamScore())
					return 1;
				return team1.getName().compareTo(team2.getName());
			}
		}

		TreeSet<Team> sortedTeamsList = new TreeSet<Team>(new TeamScoreComparator());
		sortedTeamsList.addAll(teams.values());
		
		teamsList.clear();
		teamsList.addAll(sortedTeamsList);
	}
	
	public Competitor getCompetitorAtPosition(int pos)
	{
		if (resultDirty)
		{
			// Results are rebuilt lazily on first read after a change. The team order is refreshed
			// in the same pass because team scores may have moved.
			calcResultList();
			sortTeamsList();
		}
		return resultsList.get(pos);
	}
	
	public void setSelectedRoundIndex(int selectedRoundIndex)
	{
		this.selectedRoundIndex = selectedRoundIndex;
	}
	
	public int getSelectedRoundIndex()
	{
		return selectedRoundIndex;
	}
	
	public Competitor getCompetitor(int index)
	{
		if (index < competitorList.size())
			return competitorList.get(index);
		else
			return null;
	}
	
	public Task getRoundTask(int roundIndex)
	{
		return taskList.get(roundIndex);
	}
	
	public void setRoundTask(int roundIndex, Task task)
	{
		taskList.set(roundIndex, task);
		setResultDirty();
		editor.fireChangeEvent();
	}
	
	public Task getSelectedTask()
	{
		return getRoundTask(selectedRoundIndex);
	}
	
	public int getCompetitorCount()
	{
		return competitorList.size();
	}
	
	public int getNumberOfRounds()
	{
		return taskList.size();
	}

	/**
	 * Valid only after results have been calculated once, since flownRounds is filled there.
	 */
	public int getDoneRoundCount()
	{
		return flownRounds.size();
	}
	
	public boolean isRoundFlown(int roundIndex)
	{
		return flownRounds.contains(roundIndex);
	}
	
	// number of drops is determined by the number of rounds flown
	public int getDiscardCount()
	{
		// Example: 10 flown rounds give 2 drops. With maxDroppedScores set to 1 this returns 1,
		// and fewer than 5 rounds drop nothing.
		int nRounds = getDoneRoundCount();
		int nDrops = 0;
		
		if (nRounds >= 24)
			nDrops = 5;
		else
		if (nRounds >= 19)
			nDrops = 4;
		else
		if (nRounds >= 14)
			nDrops = 3;
		else
		if (nRounds >= 9)
			nDrops = 2;
		else
		if (nRounds >= 5)
			nDrops = 1;
		
		// if maxDroppedScores is set, it caps the number of drops
		if (maxDroppedScores != null && maxDroppedScores >= 0 && nDrops > maxDroppedScores)
			return maxDroppedScores;
		
		return nDrops;
	}

	
	public int getGroupCount(int roundIndex)
	{
		// Group numbers are 1-based. This returns at least 1, even with no competitors.
		int groupCount = 1;
		
		for (int c = 0; c < competitorList.size(); c++)
			if (competitorList.get(c).getGroup(roundIndex) > groupCount)
				groupCount = competitorList.get(c).getGroup(roundIndex);

		return groupCount;
	}
	
	// speed tasks are special: times are inverted so the fastest flight scores highest
	public int getTaskScore(int round, int group, int totalTime)
	{
		// Scores are scaled so the best time in the group gets 1000. Example: 120 s against a best
		// of 180 s gives 666. For speed tasks 99999/time reverses the order: 25 s against a best
		// of 20 s gives 3999*1000/4999 = 799. A time of zero scores 0.
		CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
		boolean isSpeedTask = getRoundTask(round).isSpeedTask();
		final int LARGE_INT = 99999;
		if (isSpeedTask)
			if (totalTime > 0) totalTime = LARGE_INT / totalTime; else totalTime = 0;

		// find the best time in the group
		int maxTime = 0;
		for (int c = 0; c < compGroup.getCompetitorCount(); c++)
		{
			int time = compGroup.getCompetitor(c).getTaskTotalTime(round);
			
			if (isSpeedTask)
				if (time > 0) time = LARGE_INT / time; else time = 0;

			if (time > maxTime)
				maxTime = time;
		}
		if (maxTime > 0)
			return totalTime * 1000 / maxTime;
		else
			return 0;
	}

	public int getMaxGroupCount()
	{
		int max = 0;
		for (int c = 0; c < getNumberOfRounds(); c++)
			if (getGroupCount(c) > max)
				max = getGroupCount(c);
		return max;
	}

	// returns null if given row is the label row of a group,
	// otherwise returns the competitor shown in that row
	public Competitor getCompetitorInRoundScoresTable(int round, int row)
	{
		// Rows are laid out group by group, each group headed by its label row. Example: if group
		// 1 has three pilots, row 0 is its label, rows 1-3 are pilots and row 4 is the label of
		// group 2.
		int group = 1;
		int index = 0;

		while (true)
		{
			CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
			int rowCount = compGroup.getCompetitorCount()+1; // label row plus group members
			if (row < index + rowCount)
			{
				if (row == index)
				{
					return null;
				}
				else
				{
					return compGroup.getCompetitor(row - index - 1);
				}
			}
			index += rowCount;
			group++;
		}
	}

	// returns group for current row
	public int getGroupInRound(int round, int row)
	{
		int group = 1;
		int index = 0;

		while (true)
		{
			CompetitorGroup compGroup = new CompetitorGroup(this, group, round);
			int rowCount = compGroup.getCompetitorCount()+1; // label row plus group members
			if (row < index + rowCount)
				return group;
			index += rowCount;
			group++;
		}		
	}

	
	public void setNumberOfRounds(int numRounds)
	{
		// if increasing, repeat the existing tasks until the list is long enough
		while (taskList.size() < numRounds)
			taskList.addAll(taskList);

		// if decreasing, just remove rounds at the end
		while (taskList.size() > numRounds)
			taskList.remove(numRounds);
		
		for (Competitor competitor : competitorList)
			competitor.setNumberOfRounds(numRounds);
		
		// fire change event so tasks display will be updated
		setResultDirty();
		editor.fireChangeEvent();
	}
	
	public void fireChangeEvent()
	{
		editor.fireChangeEvent();
	}
	
	public boolean useLetterGroupNames()
	{
		return useLetterGroupNames;
	}

	public void setUseLetterGroupNames(boolean useLetterGroupNames)
	{
		this.useLetterGroupNames = useLetterGroupNames;
	}
	
	public void setChangesMade(boolean changesMade)
	{
		this.changesMade = changesMade;
	}
	
	public boolean changesMade()
	{
		return changesMade;
	}
	public int getMaxDroppedScores()
	{
		if (maxDroppedScores == null)
			maxDroppedScores = -1;
		
		return maxDroppedScores;
	}

	public void setMaxDroppedScores(int maxDroppedScores)
	{
		this.maxDroppedScores = maxDroppedScores;
	}

	public boolean isUseSecondsForFlightTimes()
	{
		return useSecondsForFlightTimes;
	}

	public void setUseSecondsForFlightTimes(boolean useSecondsForFlightTimes)
	{
		this.useSecondsForFlightTimes = useSecondsForFlightTimes;
	}
	
	public boolean isUseLastCommaFirstNameFormat()
	{
		return useLastCommaFirstNameFormat;
	}

	public void setUseLastCommaFirstNameFormat(boolean useLastCommaFirstNameFormat)
	{
		this.useLastCommaFirstNameFormat = useLastCommaFirstNameFormat;
	}

	// true if at least two competitors share a team name
	public boolean haveTeams()
	{
		// Blank or whitespace-only team names don't count.
		int compCount = getCompetitorCount();
		for (int c = 0; c < compCount-1; c++)
		{
			String team = getCompetitor(c).getTeamName();
			if (team != null && !team.trim().equals(""))
				for (int c2 = c+1; c2 < compCount; c2++)
					if (team.equals(getCompetitor(c2).getTeamName()))
						return true;
		}
		
		return false;
	}

	public Collection<Team> getTeams()
	{
		// Team scores are sums of totals, so the results are brought up to date first, as in
		// getCompetitorAtPosition.
		if (resultDirty)
		{
			calcResultList();
			sortTeamsList();
		}
		
		return teamsList;
	}
}
