package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class TeamScoresPane extends AbstractMeldeDexEditorPanel {

	private final static int MIN_ROWS = 0;// minimum table rows displayed

	private final static int RANK_COL = 0; // ranking order column
	private final static int TEAM_NAME_COL = 1; // team name
	private final static int PILOTNAME_COL = 2; // pilot name
	private final static int PILOTSCORE_COL = 3; // pilot score
	private final static int TEAMSCORE_COL = 4; // team total score

	private String[] colNames = { "", "Team name", "Pilots", "Pilot scores",
			"Team score", "" };
	/**
	 * Must have the same length as colNames. The last column is a 2000 px blank filler, and with
	 * auto-resize off it makes horizontal scrolling appear.
	 */
	private int[] colWidths = { 35, 250, 150, 80, 80, 2000 };
	private NumberFormat defaultFormatter = NumberFormat.getIntegerInstance();

	public TeamScoresPane(Competition comp) {
		competition = comp;
		configurePanel();
		tableModel = new TeamScoresTableModel();
		table = new JTable(tableModel);
		configureColumnWidths();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		this.setLayout(new GridBagLayout());

		this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						3, 3, 3, 3), 0, 0));
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	private void configurePanel() {
	}

	private void configureColumnWidths() {
		// This assumes the table has at least colWidths.length columns; otherwise getColumn
		// throws.
		for (int i = 0; i < colWidths.length; i++) {
			table.getColumnModel().getColumn(i)
					.setPreferredWidth(colWidths[i]);
		}
	}

	/*********************************************************************************
	 * * Derived table model for the team scores *
	 ********************************************************************************/

	private class TeamScoresTableModel extends AbstractTableModel {

		// =========================================================
		// Table model methods.
		// =========================================================

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.AbstractTableModel#fireTableStructureChanged()
		 */
		public void fireTableStructureChanged() {
			// JTable rebuilds its columns during super.fireTableStructureChanged(), so the widths
			// are applied again afterwards or they would be lost.
			configurePanel();
			super.fireTableStructureChanged();
			configureColumnWidths();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return colNames.length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			int rowCount = 0; // set by traversal, assume no rows
			if (competition == null || competition.getTeams() == null)
				return 0;

			// one row per pilot of each team that has pilots
			for (Team t : competition.getTeams()) {
				if (t.getPilotList() == null
						|| t.getPilotList().size() == 0)
					continue;
				// Example: teams with 2 and 3 pilots give 2 + 1 blank + 3 = 6 rows, with no blank
				// after the last team.
				if (rowCount > 0) // not first team: add space for blank line
					rowCount++;

				rowCount += t.getPilotList().size();

			}
			if (rowCount < MIN_ROWS)
				rowCount = MIN_ROWS;
			return rowCount;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int col) {
			return colNames[col];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int row, int col) {
			int currentRow = 0;
			int rankCounter = 0; // counts ranks during iteration

			// Rank is the team's position among the teams with pilots in competition.getTeams(),
			// counted by this loop, not a sort by score.
			for (Team t : competition.getTeams()) {
				// a team without pilots has no rows, as in getRowCount
				if (t.getPilotList() == null || t.getPilotList().size() == 0)
					continue;
				rankCounter++;
				// Team columns only show on the row of the team's first pilot; pilot columns are
				// filled by the inner loop.
				if (currentRow == row) { // first pilot on row, show team data
					if (col == RANK_COL) {
						return rankCounter;
					}
					if (col == TEAM_NAME_COL) {
						return t.getName();
					}
					if (col == TEAMSCORE_COL) {
						int teamScore = t.getTeamScore();
						// A zero team score shows as an empty cell.
						if (teamScore == 0) {
							return null;
						} else {
							return defaultFormatter.format(teamScore);
						}
					}
				}
				// iterate over pilots
				for (Competitor c : t.getPilotList()) {
					if (currentRow == row) { // on same row as team, populate
												// name and score from pilot
												// data
						if (col == PILOTNAME_COL) {
							return c.getFullName();
						} else if (col == PILOTSCORE_COL) {
							int score = c.getTotalScore();
							if (score == 0) {
								return null;
							} else {
								return defaultFormatter.format(score);
							}
						}
					}

					currentRow++;
				} // end of loop over pilots
				// if we reached this point, at break after pilots
				if (currentRow == row) // simply blank line
					return null;
				currentRow++;

			} // end of loop over teams
			return null; // default return: row/col refers to empty cell
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int,
		 * int)
		 */
		public void setValueAt(Object value, int row, int col) {
			// Edits are ignored; the table is read only.
			return;
		}

	}
}
