package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Round Scores tab: flight times and penalties of the chosen round, group by group. Each group
 * starts with a label row whose cells start with "#####", which PrintUtils.printSelectedRoundScores
 * prints as the group's header.
 */
@SuppressWarnings("serial")
public class RoundScoresPane extends AbstractMeldeDexEditorPanel
{
	// seconds ("83"), or minutes and seconds ("1:23" or "1.23")
	private static final Pattern TIME_FORMAT = Pattern.compile("(\\d+)(?:[:.](\\d+))?");
	
	private final JComboBox<String> cbRounds = new JComboBox<String>();
	private final ActionListener roundListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			competition.setSelectedRoundIndex(cbRounds.getSelectedIndex());
			tableModel.fireTableStructureChanged();
			configureColumnWidths(70);
		}
	};
	
	public RoundScoresPane(Competition comp)
	{
		competition = comp;
		tableModel = new RoundScoresTableModel();
		table = createTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fillRounds();
		configureColumnWidths(70);
		
		this.setLayout(new GridBagLayout());
		this.add(cbRounds, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		this.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}
	
	// one entry per round, keeping the chosen round where it still exists
	private void fillRounds()
	{
		// filled without the listener, which would rebuild the table for every entry
		cbRounds.removeActionListener(roundListener);
		cbRounds.removeAllItems();
		for (int round = 0; round < competition.getNumberOfRounds(); round++)
			cbRounds.addItem("Round " + (round + 1));
		competition.setSelectedRoundIndex(Math.min(competition.getSelectedRoundIndex(), competition.getNumberOfRounds() - 1));
		cbRounds.setSelectedIndex(competition.getSelectedRoundIndex());
		cbRounds.addActionListener(roundListener);
	}
	
	@Override
	public void dataStructureChanged(Competition competition)
	{
		this.competition = competition;
		fillRounds();
		super.dataStructureChanged(competition);
		configureColumnWidths(70);
	}
	
	private String formatTime(int seconds)
	{
		if (seconds == 0)
			return "";
		if (competition.isUseSecondsForFlightTimes())
			return "" + seconds;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
	
	/*********************************************************************************
	 * Table model for the round scores: the pilot's name, one column per flight of the round's
	 * task, penalty, total time, round score and a blank filler column
	 ********************************************************************************/
	private class RoundScoresTableModel extends AbstractTableModel
	{
		private int getRound()
		{
			return competition.getSelectedRoundIndex();
		}
		
		private int getFlightCount()
		{
			return competition.getRoundTask(getRound()).getNumFlights();
		}
		
		public int getColumnCount()
		{
			return getFlightCount() + 5;
		}
		
		public int getRowCount()
		{
			// a label row for each group, and a row for each pilot
			return competition.getCompetitorCount() + competition.getGroupCount(getRound());
		}
		
		public String getColumnName(int col)
		{
			int flight = col - 1;
			if (col == 0)
				return "Name";
			if (flight < getFlightCount())
			{
				String[] tips = competition.getRoundTask(getRound()).getScoreCardTextTips();
				return (tips != null && flight < tips.length) ? tips[flight] : "" + (flight + 1);
			}
			String[] names = {"Penalty", "Total time", "Score", ""};
			return names[flight - getFlightCount()];
		}
		
		public Object getValueAt(int row, int col)
		{
			int round = getRound();
			Competitor pilot = competition.getCompetitorInRoundScoresTable(round, row);
			if (pilot == null)
			{
				int group = competition.getGroupInRound(round, row);
				String groupName = competition.useLetterGroupNames() ? Competition.groupLetters.get(group - 1) : "" + group;
				return (col == 0) ? "#####Group " + groupName : "#####";
			}
			
			int flight = col - 1;
			if (col == 0)
				return pilot.getFullName();
			if (flight < getFlightCount())
				return formatTime(pilot.getTaskTime(round, flight));
			if (flight == getFlightCount())
				return (pilot.getPenalty(round) == 0) ? "" : "" + pilot.getPenalty(round);
			int totalTime = pilot.getTaskTotalTime(round);
			if (flight == getFlightCount() + 1)
				return formatTime(totalTime);
			if (flight == getFlightCount() + 2)
				return "" + competition.getTaskScore(round, pilot.getGroup(round), totalTime);
			return "";
		}
		
		public boolean isCellEditable(int row, int col)
		{
			return col > 0 && col <= getFlightCount() + 1
					&& competition.getCompetitorInRoundScoresTable(getRound(), row) != null;
		}
		
		public void setValueAt(Object value, int row, int col)
		{
			int round = getRound();
			int flight = col - 1;
			Competitor pilot = competition.getCompetitorInRoundScoresTable(round, row);
			String text = value.toString().trim();
			try
			{
				if (flight == getFlightCount())
				{
					pilot.setPenalty(round, text.equals("") ? 0 : Integer.parseInt(text));
				}
				else
				{
					Matcher matcher = TIME_FORMAT.matcher(text);
					int time = 0;
					if (matcher.matches())
						time = (matcher.group(2) == null) ? Integer.parseInt(matcher.group(1))
								: Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2));
					else if (!text.equals(""))
						throw new NumberFormatException();
					
					// cut to the flight's maximum where the task has one
					int maxTime = competition.getRoundTask(round).getMaxTimeCut(flight);
					if (maxTime > 0 && time > maxTime)
						time = maxTime;
					pilot.setTaskTime(round, flight, time);
				}
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(RoundScoresPane.this,
					"Invalid value \"" + text + "\". A flight time is seconds (\"83\") or minutes and seconds (\"1:23\" or \"1.23\"), a penalty a whole number.",
					"Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			competition.setResultDirty();
			competition.setChangesMade(true);
			// the scores of the whole group change; the rows and columns stay, and so does the
			// selection, so times can be entered one after another
			fireTableRowsUpdated(0, getRowCount() - 1);
		}
	}
}
