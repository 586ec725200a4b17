package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * Pilot List tab: one row per competitor in start order, then empty rows where new pilots are
 * typed or pasted.
 */
@SuppressWarnings("serial")
public class RegistrationPane extends AbstractMeldeDexEditorPanel
{
	private static final int EMPTY_ROWS = 50; // rows offered for new pilots
	
	// column 0 is the start number, the others show these competitor properties
	private static final String[] properties = {Competitor.FIRST_NAME, Competitor.LAST_NAME,
		Competitor.CLASS, Competitor.COUNTRY, Competitor.CLUB, Competitor.FREQ1, Competitor.FREQ2,
		Competitor.FREQ3, Competitor.MODELS, Competitor.EMAIL, Competitor.TEAM, Competitor.FAI_AMA_NUM,
		Competitor.PENALTY, Competitor.INFO};
	private static final int FIRST_NAME_COL = 1;
	private static final int LAST_NAME_COL = 2;
	
	public RegistrationPane(Competition comp)
	{
		competition = comp;
		tableModel = new RegistrationTableModel();
		table = createTable();
		// the columns never change; keeping them keeps their widths and the cell being edited
		table.setAutoCreateColumnsFromModel(false);
		table.getTableHeader().setReorderingAllowed(false); // paste counts columns in model order
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "pastePilots");
		table.getActionMap().put("pastePilots", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) { paste(); }
		});
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deletePilots");
		table.getActionMap().put("deletePilots", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) { deleteSelectedPilots(); }
		});
		
		this.setLayout(new GridBagLayout());
		this.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}
	
	// adds a pilot, or tells the user when the name is already in the list
	private boolean addPilot(String firstName, String lastName)
	{
		if (firstName.equals("") && lastName.equals(""))
			return false;
		
		Competitor pilot = new Competitor(competition, firstName, lastName);
		if (!competition.addCompetitor(pilot))
		{
			JOptionPane.showMessageDialog(this,
				"Pilot \"" + pilot.getFullName() + "\" is already in the list.",
				"Duplicate pilot", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	// true when the new name would equal that of another pilot (Competitor.equals compares full names)
	private boolean isDuplicateName(Competitor pilot, String firstName, String lastName)
	{
		Competitor renamed = new Competitor(competition, firstName, lastName);
		for (int c = 0; c < competition.getCompetitorCount(); c++)
			if (competition.getCompetitor(c) != pilot && competition.getCompetitor(c).equals(renamed))
				return true;
		return false;
	}
	
	private void paste()
	{
		int row0 = table.getSelectedRow();
		int col0 = table.getSelectedColumn();
		if (row0 < 0 || col0 < 0)
			return;
		
		String[][] cells = getClipboardCells();
		for (int r = 0; r < cells.length; r++)
		{
			// a line for an empty row becomes a new pilot, added below the last one
			int row = Math.min(row0 + r, competition.getCompetitorCount());
			if (row == competition.getCompetitorCount())
			{
				// both names of the line at once, so a duplicate is refused as a whole
				String firstName = (col0 <= FIRST_NAME_COL && FIRST_NAME_COL - col0 < cells[r].length) ? cells[r][FIRST_NAME_COL - col0].trim() : "";
				String lastName = (col0 <= LAST_NAME_COL && LAST_NAME_COL - col0 < cells[r].length) ? cells[r][LAST_NAME_COL - col0].trim() : "";
				if (!addPilot(firstName, lastName))
					continue;
			}
			
			for (int c = 0; c < cells[r].length && col0 + c < tableModel.getColumnCount(); c++)
				if (col0 + c > 0)
					tableModel.setValueAt(cells[r][c], row, col0 + c);
		}
		tableModel.fireTableDataChanged();
	}
	
	private void deleteSelectedPilots()
	{
		ArrayList<Competitor> pilots = new ArrayList<Competitor>();
		for (int row : table.getSelectedRows())
			if (row < competition.getCompetitorCount())
				pilots.add(competition.getCompetitor(row));
		
		if (pilots.size() > 0)
		{
			competition.setChangesMade(true);
			competition.removeCompetitors(pilots);
		}
	}
	
	/*********************************************************************************
	 * Table model for the pilot list
	 ********************************************************************************/
	private class RegistrationTableModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return properties.length + 1;
		}
		
		public int getRowCount()
		{
			return competition.getCompetitorCount() + EMPTY_ROWS;
		}
		
		public String getColumnName(int col)
		{
			return (col == 0) ? "" : properties[col - 1];
		}
		
		public Object getValueAt(int row, int col)
		{
			// getCompetitor gives null for an empty row
			Competitor pilot = competition.getCompetitor(row);
			if (pilot == null)
				return "";
			return (col == 0) ? "" + (row + 1) : pilot.getProperty(properties[col - 1]);
		}
		
		public boolean isCellEditable(int row, int col)
		{
			return col > 0;
		}
		
		public void setValueAt(Object value, int row, int col)
		{
			String text = value.toString().trim();
			String property = properties[col - 1];
			Competitor pilot = competition.getCompetitor(row);
			
			// in an empty row only a name starts a new pilot
			if (pilot == null)
			{
				if (col == FIRST_NAME_COL)
					addPilot(text, "");
				if (col == LAST_NAME_COL)
					addPilot("", text);
				return;
			}
			
			String firstName = (col == FIRST_NAME_COL) ? text : pilot.getProperty(Competitor.FIRST_NAME);
			String lastName = (col == LAST_NAME_COL) ? text : pilot.getProperty(Competitor.LAST_NAME);
			if ((col == FIRST_NAME_COL || col == LAST_NAME_COL) && isDuplicateName(pilot, firstName, lastName))
			{
				JOptionPane.showMessageDialog(RegistrationPane.this,
					"Pilot \"" + firstName + " " + lastName + "\" is already in the list.",
					"Duplicate pilot", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			if (property.equals(Competitor.PENALTY) && text.equals(""))
				text = "0"; // a cleared penalty is none
			try
			{
				pilot.setProperty(property, text);
			}
			catch (NumberFormatException e)
			{
				JOptionPane.showMessageDialog(RegistrationPane.this,
					"Invalid penalty \"" + text + "\". Must be a whole number.",
					"Invalid value", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// a penalty or a team changes the results
			competition.setResultDirty();
			competition.setChangesMade(true);
		}
	}
}
