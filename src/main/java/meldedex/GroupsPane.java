package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * Flight Matrix tab: the group of every pilot in every round, typed, pasted or generated at
 * random. Column 0 is the pilot's name, then one column per round and a blank filler column that
 * is not printed.
 */
@SuppressWarnings("serial")
public class GroupsPane extends AbstractMeldeDexEditorPanel
{
	private static final int ATTEMPTS = 1000; // random tries per round before giving up
	
	private final JTextField txtGroups = new JTextField(5);
	private final JCheckBox chkTeamProtection = new JCheckBox("Use team protection when generating groups");
	private final JCheckBox chkLetters = new JCheckBox("Use letters for group names");
	private final Random random = new Random();
	
	public GroupsPane(Competition comp)
	{
		competition = comp;
		tableModel = new GroupsTableModel();
		table = createTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false); // paste counts columns in model order
		configureColumnWidths(40);
		
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "pasteGroups");
		table.getActionMap().put("pasteGroups", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e) { paste(); }
		});
		
		JButton btnGenerate = new JButton("Generate random groups");
		btnGenerate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { generateGroups(); }
		});
		chkLetters.setSelected(competition.useLetterGroupNames());
		chkLetters.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				competition.setUseLetterGroupNames(chkLetters.isSelected());
				competition.setChangesMade(true);
				competition.fireChangeEvent();
			}
		});
		txtGroups.setText("" + competition.getMaxGroupCount());
		
		JPanel controls = new JPanel();
		controls.add(new JLabel("Number of groups:"));
		controls.add(txtGroups);
		controls.add(chkTeamProtection);
		controls.add(btnGenerate);
		controls.add(chkLetters);
		
		this.setLayout(new GridBagLayout());
		this.add(controls, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		this.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}
	
	@Override
	public void dataChanged()
	{
		super.dataChanged();
		chkLetters.setSelected(competition.useLetterGroupNames());
	}
	
	@Override
	public void dataStructureChanged(Competition competition)
	{
		super.dataStructureChanged(competition);
		configureColumnWidths(40);
		chkLetters.setSelected(competition.useLetterGroupNames());
		txtGroups.setText("" + competition.getMaxGroupCount());
	}
	
	// after any change of groups: scores are computed within groups, and other tabs show them
	private void groupsChanged()
	{
		competition.setResultDirty();
		competition.setChangesMade(true);
		competition.fireChangeEvent();
	}
	
	// a group typed as a letter or a number, whichever way groups are shown; 0 when it is none
	private static int parseGroup(String text)
	{
		text = text.trim().toUpperCase();
		int group = Competition.groupLetters.indexOf(text) + 1;
		if (group == 0)
		{
			try
			{
				group = Integer.parseInt(text);
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}
		return (group >= 1 && group <= Competition.MAX_NUM_GROUPS) ? group : 0;
	}
	
	// sets a typed group, or tells the user it is none and keeps the old one
	private boolean setGroup(String text, int row, int col)
	{
		int group = parseGroup(text);
		if (group == 0)
		{
			JOptionPane.showMessageDialog(this,
				"Invalid group \"" + text + "\". Must be a letter A-" + Competition.groupLetters.get(Competition.MAX_NUM_GROUPS - 1) +
				" or a number 1-" + Competition.MAX_NUM_GROUPS + ".",
				"Invalid value", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		competition.getCompetitor(row).setGroup(col - 1, group);
		return true;
	}
	
	private void paste()
	{
		int row0 = table.getSelectedRow();
		int col0 = table.getSelectedColumn();
		if (row0 < 0 || col0 < 0)
			return;
		
		String[][] cells = getClipboardCells();
		for (int r = 0; r < cells.length && row0 + r < competition.getCompetitorCount(); r++)
			for (int c = 0; c < cells[r].length; c++)
				if (tableModel.isCellEditable(row0 + r, col0 + c))
					setGroup(cells[r][c], row0 + r, col0 + c);
		groupsChanged();
	}
	
	// true when the two pilots must not fly in one group: same first frequency (but 2.4 GHz or
	// blank), or the same team when teams are protected
	private boolean isConflict(Competitor pilot1, Competitor pilot2, boolean teamProtection)
	{
		String freq = pilot1.getProperty(Competitor.FREQ1).trim();
		if (!freq.equals("") && !freq.equals("2.4") && !freq.equals("2,4")
				&& freq.equalsIgnoreCase(pilot2.getProperty(Competitor.FREQ1).trim()))
			return true;
		
		String team = pilot1.getTeamName();
		return teamProtection && !team.equals("") && team.equals(pilot2.getTeamName());
	}
	
	/**
	 * One round's groups, sizes differing by at most one, with no two conflicting pilots in one
	 * group; null when the random tries found none.
	 */
	private int[] drawRoundGroups(int nGroups, boolean teamProtection)
	{
		int nPilots = competition.getCompetitorCount();
		for (int attempt = 0; attempt < ATTEMPTS; attempt++)
		{
			// the first nPilots % nGroups groups in a random order take one pilot more
			List<Integer> groupOrder = new ArrayList<Integer>();
			for (int g = 0; g < nGroups; g++)
				groupOrder.add(g);
			Collections.shuffle(groupOrder, random);
			int[] room = new int[nGroups];
			for (int g = 0; g < nGroups; g++)
				room[groupOrder.get(g)] = nPilots / nGroups + ((g < nPilots % nGroups) ? 1 : 0);
			
			List<Integer> pilotOrder = new ArrayList<Integer>();
			for (int p = 0; p < nPilots; p++)
				pilotOrder.add(p);
			Collections.shuffle(pilotOrder, random);
			
			int[] groups = new int[nPilots];
			boolean placedAll = true;
			for (int p : pilotOrder)
			{
				// the groups with room and no conflict, one of them at random
				List<Integer> choices = new ArrayList<Integer>();
				for (int g = 1; g <= nGroups; g++)
				{
					boolean allowed = room[g - 1] > 0;
					for (int other = 0; allowed && other < nPilots; other++)
						if (groups[other] == g && isConflict(competition.getCompetitor(p), competition.getCompetitor(other), teamProtection))
							allowed = false;
					if (allowed)
						choices.add(g);
				}
				if (choices.isEmpty())
				{
					placedAll = false;
					break;
				}
				groups[p] = choices.get(random.nextInt(choices.size()));
				room[groups[p] - 1]--;
			}
			if (placedAll)
				return groups;
		}
		return null;
	}
	
	private void generateGroups()
	{
		int nGroups;
		try
		{
			nGroups = Integer.parseInt(txtGroups.getText().trim());
		}
		catch (NumberFormatException e)
		{
			nGroups = 0;
		}
		if (nGroups < 1 || nGroups > Competition.MAX_NUM_GROUPS)
		{
			JOptionPane.showMessageDialog(this,
				"Invalid number of groups \"" + txtGroups.getText() + "\". Must be a whole number from 1 to " + Competition.MAX_NUM_GROUPS + ".",
				"Invalid value", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// every round is drawn before any is set, so a failure leaves the old groups
		boolean teamProtection = chkTeamProtection.isSelected();
		int[][] roundGroups = new int[competition.getNumberOfRounds()][];
		for (int round = 0; round < roundGroups.length; round++)
		{
			roundGroups[round] = drawRoundGroups(nGroups, teamProtection);
			if (roundGroups[round] == null)
			{
				JOptionPane.showMessageDialog(this,
					"Could not make " + nGroups + " groups without two pilots of the same frequency" +
					(teamProtection ? " or the same team" : "") + " in one group.\nTry more groups" +
					(teamProtection ? " or turn team protection off." : "."),
					"Groups not generated", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		for (int round = 0; round < roundGroups.length; round++)
			for (int p = 0; p < competition.getCompetitorCount(); p++)
				competition.getCompetitor(p).setGroup(round, roundGroups[round][p]);
		groupsChanged();
	}
	
	/*********************************************************************************
	 * Table model for the flight matrix
	 ********************************************************************************/
	private class GroupsTableModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return competition.getNumberOfRounds() + 2;
		}
		
		public int getRowCount()
		{
			return competition.getCompetitorCount();
		}
		
		public String getColumnName(int col)
		{
			if (col == 0)
				return "Name";
			return (col < getColumnCount() - 1) ? "" + col : "";
		}
		
		public Object getValueAt(int row, int col)
		{
			Competitor pilot = competition.getCompetitor(row);
			if (col == 0)
				return pilot.getFullName();
			if (col == getColumnCount() - 1)
				return "";
			int group = pilot.getGroup(col - 1);
			return competition.useLetterGroupNames() ? Competition.groupLetters.get(group - 1) : "" + group;
		}
		
		public boolean isCellEditable(int row, int col)
		{
			return col > 0 && col < getColumnCount() - 1;
		}
		
		public void setValueAt(Object value, int row, int col)
		{
			if (setGroup(value.toString(), row, col))
				groupsChanged();
		}
	}
}
