/*
 * Holds one pilot's name, info fields, per-round scores and team link, and computes that pilot's
 * total, dropped rounds and ranking against the other pilots of its Competition. Scores live in a
 * list of RoundScore objects, one per round, which setNumberOfRounds keeps as long as the
 * competition's task list. getTotalScore caches the total and the drop data in transient fields;
 * clearResults, which Competition.setResultDirty calls for every pilot, marks that cache stale,
 * and the drop getters recompute it first. Totals count only the rounds the competition has found
 * flown, so its flown-round list must be built before totals or positions are read.
 */
package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

public class Competitor implements Serializable
{
	private static final long serialVersionUID = 1L;

	// all competitor info properties
	public static final String FIRST_NAME = "First Name";
	public static final String LAST_NAME = "Last Name";
	public static final String FULL_NAME = "Name";
	public static final String CLASS = "Class";
	public static final String COUNTRY = "State";
	public static final String CLUB = "Club";
	public static final String INFO = "Info";
	public static final String PENALTY = "Penalty";
	public static final String FREQ1 = "Freq 1";
	public static final String FREQ2 = "Freq 2";
	public static final String FREQ3 = "Freq 3";
	public static final String MODELS = "Glider Models";
	public static final String EMAIL = "E-mail";
	public static final String TEAM = "Team";
	public static final String FAI_AMA_NUM = "FAI/AMA Num";
	
	// competitor name
	private Competition competition;
	private String firstName;
	private String lastName;
	/**
	 * No method here assigns name; it is only read as a fallback by getFullName and the LAST_NAME
	 * getter.
	 */
	private String name;
	
	// read-write info for the results sheet
	private String competitorClass;
	private String country;
	private String club;
	private String info;
	private int penalty;

	private String freq1;
	private String freq2;
	private String freq3;
	private String models;
	private String email;
	private String team;
	private String faiAmaNum;
	
	/**
	 * Index i holds round i (0 based), so the list length must match the competition's round
	 * count.
	 */
	private ArrayList<RoundScore> scores;

	/**
	 * -1 marks the cached total as stale; a computed total of exactly -1 looks the same and is
	 * recomputed on each call.
	 */
	private transient int totalScore = -1;
	private transient ArrayList<Integer> droppedRoundIndices;
	private transient int[] droppedRoundScores;

	/**
	 * The resolved Team object; the team string only holds a name until getTeamName links it.
	 */
	private Team theTeam;
		
	
	public Competitor(Competition competition, String firstName, String lastName)
	{
		this.firstName = firstName;
		this.lastName = lastName;
		this.competition = competition;
		competitorClass = "";
		this.country = "";
		this.club = "";
		this.info = "";
		this.freq1 = "";
		this.freq2 = "";
		this.freq3 = "";
		this.models = "";
		this.email = "";
		this.team = "";
		this.faiAmaNum = "";
		
		// create one score per round of the competition
		scores = new ArrayList<RoundScore>();
		// The round count and each round's task are read from the competition, so its task list
		// must already be set up.
		int numRounds = competition.getNumberOfRounds();
		setNumberOfRounds(numRounds);
	}
	
	/**
	 * Competitors are equal when their full names match, so Competition.addCompetitor refuses a
	 * second pilot with the same name.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof Competitor)
		{
			Competitor other = (Competitor) obj;
			return other.getFullName().equals(getFullName());
		}
		else
		{
			return false;
		}
	}
	
	public void setNumberOfRounds(int numRounds)
	{
		// Repeatedly removing index numRounds trims the list from the end until its size is
		// numRounds.
		while (scores.size() > numRounds)
			scores.remove(numRounds);
		
		// New rounds get their index and the task currently set for that round.
		for (int i = scores.size(); i < numRounds; i++)
			scores.add(new RoundScore(competition, i, competition.getRoundTask(i)));
	}
	
	// return info for the current competitor by name
	public String getProperty(String propName)
	{
		if (propName.equals(FIRST_NAME)) return firstName != null ? firstName : "";
		if (propName.equals(LAST_NAME)) return lastName != null ? lastName : name != null ? name : "";
		if (propName.equals(FULL_NAME)) return getFullName();
		if (propName.equals(CLASS)) return competitorClass;
		if (propName.equals(COUNTRY)) return country;
		if (propName.equals(CLUB)) return club;
		if (propName.equals(INFO)) return info;
		if (propName.equals(PENALTY)) return "" + penalty;
		if (propName.equals(FREQ1)) return freq1;
		if (propName.equals(FREQ2)) return freq2;
		if (propName.equals(FREQ3)) return freq3;
		if (propName.equals(MODELS)) return models;
		if (propName.equals(EMAIL)) return email;
		if (propName.equals(TEAM)) return getTeamName();
		if (propName.equals(FAI_AMA_NUM)) return faiAmaNum;
		return "";
	}
	
	public void setProperty(String propName, String propVal)
	{
		if (propName.equals(LAST_NAME))
		{
			// never allow a blank last name
			if (propVal.equals(""))
				return;
			lastName = propVal;
			competition.setResultDirty();
		}
		
		if (propName.equals(FIRST_NAME))
		{
			firstName = propVal;
			competition.setResultDirty();
		}
		
		if (propName.equals(CLASS)) competitorClass = propVal;
		if (propName.equals(COUNTRY)) country = propVal;
		if (propName.equals(CLUB)) club = propVal;
		if (propName.equals(INFO)) info = propVal;
		// Input that is not an integer makes parseInt throw NumberFormatException and leaves the
		// penalty unchanged.
		if (propName.equals(PENALTY)) penalty = Integer.parseInt(propVal);
		if (propName.equals(FREQ1)) freq1 = propVal;
		if (propName.equals(FREQ2)) freq2 = propVal;
		if (propName.equals(FREQ3)) freq3 = propVal;
		if (propName.equals(MODELS)) models = propVal;
		if (propName.equals(EMAIL)) email = propVal;
		if (propName.equals(TEAM)) setTeamName(propVal);
		if (propName.equals(FAI_AMA_NUM)) faiAmaNum = propVal;
	}
	
	public String getFullName()
	{
		// With first "Ann" and last "Lee" this returns "Lee, Ann" or "Ann Lee", depending on the
		// competition setting.
		if ((firstName != null) && (lastName != null))
			if (competition.isUseLastCommaFirstNameFormat())
				return lastName + ", " + firstName;
			else
				return firstName + ' ' + lastName;
		
		if (firstName != null)
			return firstName;

		if (lastName != null)
			return lastName;

		if (name != null)
			return name;
		
		return "";
	}
	
	public String getCountry()
	{
		return country;
	}

	public String getCompetitorClass()
	{
		return competitorClass;
	}
	
	public String getClub()
	{
		return club;
	}

	public String getInfo()
	{
		return info;
	}

	public String getFaiAmaNumber()
	{
		if (faiAmaNum == null)
			return "";
		return faiAmaNum; 
	}
	
	public int getPenalty()
	{
		if (penalty != 0)
			return penalty; // a penalty set directly on the competitor takes precedence
		
		int total = 0;
		for (RoundScore score : scores)
			total += score.getPenalty();
		
		return total;
	}
	
	// returns a user viewable, comma-separated list of rounds where scores have penalties
	public String getPenaltyRounds()
	{
		// Penalties in rounds 0 and 2 give "1,3", because round numbers are shown 1 based.
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < scores.size(); i++)
			if (scores.get(i).getPenalty() > 0)
			{
				if (result.length() > 0)
					result.append(',');
				result.append(i+1);
			}
		
		return result.toString();
	}
	
	public int getPenalty(int taskIndex)
	{
		return scores.get(taskIndex).getPenalty();
	}
	
	public void setPenalty(int taskIndex, int penalty)
	{
		scores.get(taskIndex).setPenalty(penalty);
	}
	
	public void setGroup(int roundIndex, int group)
	{
		scores.get(roundIndex).setGroup(group);
	}

	public int getGroup(int roundIndex)
	{
		return scores.get(roundIndex).getGroup();
	}
	
	public void setTaskTime(int roundIndex, int flightIndex, int newTime)
	{
		scores.get(roundIndex).setTime(flightIndex, newTime);
	}
	
	public int getTaskTime(int roundIndex, int flightIndex)
	{
		return scores.get(roundIndex).getTime(flightIndex);
	}
	
	public int getTaskTotalTime(int roundIndex)
	{
		return scores.get(roundIndex).getTotalTime();
	}
	
	// return 1 based start number, which may be equal to position, 
	// or may be different, in case competition not sorted by score.
	public int getStartNumber() 
	{
		// Compares by identity, so only this exact object counts; it returns -1 if the pilot is
		// not in the competition's list.
		for (int c = 0; c < competition.getCompetitorCount(); c++)
			if (competition.getCompetitor(c) == this)
				return c + 1;
		
		return -1;
	}

	// returns 0 based position! (numbered list adds one)
	// NOTE: roundIndex is 0 based, even though many strings and display elements use 1 based format
	public int getPosition() 
	{
		// Counts every other pilot who ranks ahead. The result is used by
		// Competition.calcResultList as an index into resultsList, and distinct start numbers keep
		// the positions distinct.
		int myScore = getTotalScore();
		int pos = 0;
		
		// ties are broken by dropped scores, then by start number
		for (int c = 0; c < competition.getCompetitorCount(); c++)
		{
			Competitor comp = competition.getCompetitor(c);
			if (comp != this)
			{
				int score = comp.getTotalScore();
				if (score > myScore)
					pos++;
				else
				if (score == myScore)
				{
					// On a tie, dropped scores are compared from highest down, and the first
					// difference decides. Example: both pilots total 2700 and drop 500 first, then
					// this pilot drops 300 and the other 400; the other pilot ranks ahead.
					int discardCount = competition.getDiscardCount();
					int discardIndex;
					for (discardIndex = 0; discardIndex < discardCount; discardIndex++)
						if (comp.getDiscardScore(discardIndex) != getDiscardScore(discardIndex))
							break;
					
					if (discardIndex < discardCount)
					{
						if (comp.getDiscardScore(discardIndex) > getDiscardScore(discardIndex))
							pos++;
					}
					else
					if (getStartNumber() > comp.getStartNumber())
					{
						pos++;
					}
				}
			}
		}

		return pos;
	}
	
	// returns 0-100, using the highest total score in the competition as 100%, and scaling others based on that.
	public float getPercent()
	{
		// Example: a total of 450 against a best total of 900 gives 50.0. When no total is above
		// 0, the result is 0.
		int myTotal = getTotalScore();
		int maxTotal = myTotal;

		for (int c = 0; c < competition.getCompetitorCount(); c++)
		{
			Competitor comp = competition.getCompetitor(c);
			if (comp != this)
			{
				int tot = comp.getTotalScore();
				if (tot > maxTotal)
					maxTotal = tot;
			}
		}
		
		if (maxTotal > 0)
			return (float) myTotal * 100 / maxTotal;
		else
			return 0;
	}
	
	// returns the dropped scores from highest (discardIndex 0) to lowest
	public int getDiscardScore(int discardIndex)
	{
		// droppedRoundScores is filled lowest first, so it is read from the end: stored [300, 500]
		// makes index 0 return 500.
		if (totalScore == -1) getTotalScore(); // force re-calculation/discard info
		int nDropped = droppedRoundScores.length;
		return (nDropped == 0) ? 0 : droppedRoundScores[nDropped-1-discardIndex];
	}
	
	public boolean isDiscardRound(int roundIndex)
	{
		// force recalculation if totalScore was flagged dirty
		if (totalScore == -1) getTotalScore();
		
		return droppedRoundIndices.contains(roundIndex);
	}
	
	public int getTotalScore()
	{
		if (totalScore != -1)
			return totalScore;
		
		// get scores of each round, only look at flown rounds
		int nRounds = competition.getDoneRoundCount();
		// count reaches nRounds, because isRoundFlown and getDoneRoundCount both read the same
		// flown-round list.
		int[] roundScores = new int[nRounds];
		int[] flownRoundIndex = new int[nRounds];
		int count = 0;
		for (int round = 0; round < competition.getNumberOfRounds(); round++)
			if (competition.isRoundFlown(round))
			{
				roundScores[count] = competition.getTaskScore(round, getGroup(round), getTaskTotalTime(round));
				flownRoundIndex[count] = round;
				count++;
			}

	    // pick the lowest round scores to drop
		int discardCount = competition.getDiscardCount();
		int[] droppedRndIndArray = new int[discardCount]; 
		droppedRoundScores = new int[discardCount];
		for (int d = 0; d < discardCount; d++)
		{
			// get minimum score
			int lowest = 1001;
			int lowIx = 0;
			for (int b = 0; b < nRounds; b++)
				if (roundScores[b] >= 0 && roundScores[b] < lowest)
				{
					lowest = roundScores[b];
					lowIx = b;
					droppedRndIndArray[d] = flownRoundIndex[b]; // remember which round this score came from
					droppedRoundScores[d] = lowest;
				}
			// Negating and subtracting one turns even a 0 score into -1, so each dropped score is
			// skipped by later picks and left out of the total; for example 750 becomes -751.
			roundScores[lowIx] = -lowest-1; // flag score so we won't use it again
		}

		// store info for calculating dropped scores
		droppedRoundIndices = new ArrayList<Integer>();
		for (int i = 0; i < discardCount; i++)
			droppedRoundIndices.add(droppedRndIndArray[i]);
		
		// summarize all scores left 0 or positive
		int total = 0;
		// Flagged drops are negative and are skipped here; zero scores add nothing.
		for (int c = 0; c < nRounds; c++)
			if (roundScores[c] > 0)
				total += roundScores[c];

		// The competitor-level penalty, or else the sum of the round penalties, comes off after
		// the drops are chosen.
		totalScore = total - getPenalty();
		return totalScore;
	}
	
	public void clearResults() // force recalculation of results when needed
	{
		droppedRoundIndices = null;
		droppedRoundScores = null;
		totalScore = -1;
	}
	
	public String getTeamName()
	{
		// A stored name that is not yet linked to a Team is resolved once through setTeamName,
		// then cleared so it is not resolved again.
		if (team != null && !team.equals("") && theTeam == null)
		{
			setTeamName(team); // resolve the stored team name into a team once
			team = "";
		}
		
		return theTeam != null ? theTeam.getName() : "";
	}
	
	public void setTeamName(String teamName)
	{
		// Leaves any previous team first, so this method keeps the pilot in at most one team.
		if (theTeam != null)
		{
			theTeam.removePilot(this);
		}
		
		if (!teamName.equals(""))
		{
			// Reuses the competition's Team with this name, or creates and registers one.
			theTeam = competition.getTeam(teamName);
			if (theTeam == null)
			{
				theTeam = competition.addNewTeam(teamName);
			}
			
			theTeam.addPilot(this);
		}
		else
			theTeam = null;
	
		// setResultDirty rebuilds the competition's team list and clears every pilot's cached
		// results.
		competition.setResultDirty();
	}
}
