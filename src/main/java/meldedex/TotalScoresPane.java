package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * panel showing overall competitor scores
 */
public class TotalScoresPane extends AbstractMeldeDexEditorPanel {

	private String[] colNames = new String[20];
	private int[] colWidths = new int[20];
	
	private boolean useSecondNameColumn;  // second ID and name column,
	                                      // used for more than 20 rounds

	private int lastRoundCol; // column for last round
	private int secondNameCol = -1; // column for name after split
	private int penaltyCol; // penalties
	private int scoreCol; // total score
	private int percentCol; // percent of top score
	private int classCol; // class rating
	private int teamCol; // team
	private int infoCol; // additional info (non-scoring purposes)

	/**
	 * Two decimals with no forced integer digit: 87.5 shows as "87.50" and 0.5 shows as ".50".
	 */
	private NumberFormat formatter = new DecimalFormat("##.00");
	private NumberFormat defaultFormatter = NumberFormat.getIntegerInstance();

	/**
	 * @param comp
	 *            the Competition object to show in this table
	 */
	public TotalScoresPane(Competition comp) {
		this.competition = comp;
		configurePanel();
		tableModel = new TotalScoresTableModel();
		table = new JTable(tableModel) {
			public Component prepareEditor(TableCellEditor editor, int row,
					int column) {
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent) {
					((JTextComponent) c).selectAll();
				}
				return c;
			}
		};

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
		int nRounds = competition.getNumberOfRounds();
		// Rounds plus fixed columns for rank, name, penalty, score, percent, class, team, info and
		// the filler.
		int nCol = nRounds + 9;  // base case: ID, name, scores and summaries
		useSecondNameColumn = false;
		// With more than 20 rounds, a second rank and name pair is placed after the last round
		// column.
		if (nRounds > 20) {
			nCol += 2;	// new column ID + name if need to split up by row
			useSecondNameColumn = true;
		}
		
		
		// populate columns
		colNames = new String[nCol];
		colWidths = new int[nCol];
		int col = 0;
		colNames[col] = "";
		colWidths[col] = 25;
		col++;
		colNames[col] = "Name";
		colWidths[col] = 150;

		// Headers are 1 based: column 2 is round "1". With 5 rounds the round columns are 2..6.
		for (col = 2; col < competition.getNumberOfRounds() + 2; col++) {
			colNames[col] = "" + (col - 1);
			colWidths[col] = 40;
		}
		// With zero rounds this is 1, so the round branch in getValueAt never matches.
		lastRoundCol = col - 1;
		// Reset so that, without a split, secondNameCol - 1 is -2 and matches no column.
		secondNameCol = -1;
		if (useSecondNameColumn) {
			colNames[col] = "";
			colWidths[col] = 20;
			col++;
			// The second rank column sits just before this one; getValueAt finds it as
			// secondNameCol - 1.
			secondNameCol = col;
			colNames[col] = "Name";
			colWidths[col] = 150;
			col++;
		}
		penaltyCol = col;
		colNames[col] = "Pen (Rnd)";
		colWidths[col] = 65;
		// make extra wide if need to have room for round info
		for (int i = 0; i < competition.getCompetitorCount(); i++) {
			Competitor comp = competition
					.getCompetitorAtPosition(i);
			// The wider widths make room for the round list appended to large penalties, e.g.
			// above 200 the width is 85.
			if (comp.getPenalty() > 100)
				colWidths[col] = 75;
			if (comp.getPenalty() > 200)
				colWidths[col] = 85;
		}
		col++;

		scoreCol = col;
		colNames[col] = "Score";
		colWidths[col] = 50;
		col++;

		percentCol = col;
		colNames[col] = "%";
		colWidths[col] = 55;
		col++;

		classCol = col;
		colNames[col] = "Class";
		colWidths[col] = 55;
		col++;

		teamCol = col;
		colNames[col] = "Team";
		colWidths[col] = 65;
		col++;

		infoCol = col;
		colNames[col] = "Info";
		colWidths[col] = 250;
		col++;

		// expandable column - set fixed large width
		colNames[col] = "";
		colWidths[col] = 2000;
	}

	private void configureColumnWidths() {
		for (int i = 0; i < colWidths.length; i++) {
			// Setting the minimum width as well keeps columns from shrinking below their
			// configured width.
			table.getColumnModel().getColumn(i).setMinWidth(colWidths[i]);
			table.getColumnModel().getColumn(i)
					.setPreferredWidth(colWidths[i]);
		}
	}

	/*********************************************************************************
	 * * Derived table model for the total scores *
	 ********************************************************************************/

	private class TotalScoresTableModel extends AbstractTableModel {

		// =========================================================
		// Table model methods.
		// =========================================================

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.AbstractTableModel#fireTableStructureChanged()
		 */
		public void fireTableStructureChanged() {
			// Column positions are recomputed from the current round count before JTable rebuilds
			// its columns.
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
			return competition.getCompetitorCount();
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

			// The row is the competitor's ranking position; no competitor there gives an empty
			// cell.
			Competitor comp = competition.getCompetitorAtPosition(row);
			if (comp == null)
				return "";
			if (col > infoCol) // show nothing in the expandable column
				return "";
			if (col == 0 || col == (secondNameCol - 1)) {
				return "" + (row + 1);
			} else if (col == 1 || col == secondNameCol) {
				return comp.getFullName();
			} else if (col <= lastRoundCol) { // round score
				// Round index is zero based: column 2 is round 0.
				int round = col - 2;
				int roundScore = competition.getTaskScore(round,
						(comp.getGroup(round)), comp
								.getTaskTotalTime(round));
				// Discarded rounds show in parentheses, e.g. "(850)", but only once the total
				// score is nonzero.
				if (comp.isDiscardRound(round)
						&& comp.getTotalScore() > 0) {
					return "(" + roundScore + ")";
				} else if (roundScore == 0) {
					return "";
				} else {
					return "" + roundScore;
				}
			}

			else if (col == penaltyCol) {
				int penalty = comp.getPenalty();
				if (penalty == 0) {
					return "";
				} else {
					// Example: penalty 100 with round text "3" shows "100 (3)"; with empty round
					// text it shows "100".
					StringBuffer res = new StringBuffer();
					res.append(comp.getPenalty());
					if (comp.getPenaltyRounds().length() > 0) {
						res.append(" (");
						res.append(comp.getPenaltyRounds());
						res.append(")");
					}
					return res.toString();
				}
			} else if (col == scoreCol) { // running sum
				int score = comp.getTotalScore();
				if (score != 0) {
					return defaultFormatter.format(comp
							.getTotalScore());
				} else {
					return "";
				}
			}  else if (col == percentCol) { // score as percent of top score
				// A zero percent shows as an empty cell.
				float val = comp.getPercent();
				if (val != 0) {
					String perc = formatter
							.format(comp.getPercent());
					return perc + "%";
				} else {
					return "";
				}
			} else if (col == classCol) { // competitor property "Class"
				return comp.getProperty("Class");

			} else if (col == teamCol) { // competitor property "Team"
				return comp.getProperty("Team");

			} else if (col == infoCol) { // competitor property "Info"
				return comp.getProperty("Info");

			}

			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}

	}
}
