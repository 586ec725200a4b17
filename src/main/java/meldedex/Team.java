package meldedex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent a team as a list of competitors.
 */
public class Team implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Competitor> pilots;
	private final Competition competition;
	private final String name;
	
	public Team(String name, Competition comp) {
		pilots = new ArrayList<Competitor>();
		this.name = name; 
		this.competition = comp;
	}
	
	public String getName() { return this.name; }
	
	public void addPilot(Competitor c) {
		pilots.add(c);
	}
	
	// removes the team from the competition once it has no pilots left
	public void removePilot(Competitor c) {
		// If the list ends up empty, removeTeam is called even when c was not in the team.
		pilots.remove(c);
		if (pilots.size() == 0)
			competition.removeTeam(name);
	}
	/**
	 * The sum of the pilots' total scores; 0 for a team with no pilots.
	 */
	public int getTeamScore() {
		int score = 0;
		for (Competitor c : pilots) {
			score += c.getTotalScore();
		}
		return score;
	}
	
	public List<Competitor> getPilotList() {
		return pilots;
	}
	

}
