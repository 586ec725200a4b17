package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Start List tab: for each round a title row, a row of group headers and the names of each group's
 * pilots under its header, one column per group. PrintUtils.printStartList reads the same rows: a
 * title starts with "Round" and a group header with "_____".
 */
@SuppressWarnings("serial")
public class StartListPane extends AbstractMeldeDexEditorPanel
{
	public StartListPane(Competition comp)
	{
		competition = comp;
		tableModel = new StartListTableModel();
		table = new JTable(tableModel);
		
		this.setLayout(new GridBagLayout());
		this.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}
	
	private String getGroupName(int group)
	{
		return competition.useLetterGroupNames() ? Competition.groupLetters.get(group - 1) : "" + group;
	}
	
	// the rows are built from the competition on each read, so a print never shows old names
	private ArrayList<String[]> getRows()
	{
		int nCols = competition.getMaxGroupCount();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (int round = 0; round < competition.getNumberOfRounds(); round++)
		{
			String[] title = new String[nCols];
			String[] headers = new String[nCols];
			Arrays.fill(title, "");
			Arrays.fill(headers, "");
			title[0] = "Round " + (round + 1) + " - " + competition.getRoundTask(round).getName();
			rows.add(title);
			rows.add(headers);
			
			int firstNameRow = rows.size();
			for (int group = 1; group <= competition.getGroupCount(round); group++)
			{
				headers[group - 1] = "_____Group " + getGroupName(group);
				CompetitorGroup pilots = new CompetitorGroup(competition, group, round);
				for (int p = 0; p < pilots.getCompetitorCount(); p++)
				{
					if (firstNameRow + p == rows.size())
					{
						String[] names = new String[nCols];
						Arrays.fill(names, "");
						rows.add(names);
					}
					rows.get(firstNameRow + p)[group - 1] = pilots.getCompetitor(p).getFullName();
				}
			}
		}
		return rows;
	}
	
	/*********************************************************************************
	 * Table model for the start list
	 ********************************************************************************/
	private class StartListTableModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return competition.getMaxGroupCount();
		}
		
		public int getRowCount()
		{
			return getRows().size();
		}
		
		public String getColumnName(int col)
		{
			return "Group " + getGroupName(col + 1);
		}
		
		public Object getValueAt(int row, int col)
		{
			return getRows().get(row)[col];
		}
	}
}
