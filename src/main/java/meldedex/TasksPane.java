/*
 * Shows the competition's round count in a text field and, below it, one table row per round with
 * the round number, its task name and its description. Pressing Enter in the field runs
 * applyNumberOfRounds. That method either restores the field after an error or passes a new count
 * to the competition and marks it changed. Only the task name cell can be edited, through a combo
 * box of the pool's task names. setValueAt turns the chosen name back into the pool task with that
 * name. dataStructureChanged refreshes the field, because the count is not part of the table
 * model.
 */
package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Task List tab: the number of rounds, and the task of each round chosen from the task pool.
 */
@SuppressWarnings("serial")
public class TasksPane extends AbstractMeldeDexEditorPanel
{
	/**
	 * Parallel arrays indexed by column: the constructor gives column i the width colWidths[i].
	 * Both need the model's three columns.
	 */
	private static final String[] colNames = {"Round", "Task", "Description"};
	private static final int[] colWidths = {50, 250, 600};
	
	/**
	 * Its text reaches the competition only on Enter, through the ActionListener, and not when the
	 * field loses focus.
	 */
	private final JTextField txtRounds = new JTextField(5);
	
	public TasksPane(Competition comp)
	{
		competition = comp;
		tableModel = new TasksTableModel();
		table = createTable();
		// the columns never change; keeping them keeps their widths
		table.setAutoCreateColumnsFromModel(false);
		// The loop runs over all three entries, and getColumn(i) exists for each. These are
		// preferred widths, so the table can still resize the columns.
		for (int i = 0; i < colWidths.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
		// the editor offers the names of the pool tasks: a round's task read from a file is a copy
		// of a pool task, and only its name matches
		JComboBox<String> cbTasks = new JComboBox<String>();
		for (Task task : Task.taskPool)
			cbTasks.addItem(task.getName());
		// Column 1 is Task. The editor hands setValueAt the selected String, which is then matched
		// against pool names.
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cbTasks));
		
		txtRounds.setText("" + competition.getNumberOfRounds());
		txtRounds.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { applyNumberOfRounds(); }
		});
		
		this.setLayout(new GridBagLayout());
		this.add(new JLabel("Number of rounds:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 3, 3), 0, 0));
		// With weightx 1.0 but fill NONE, the spare width goes to this cell while the field keeps
		// its 5-column size, anchored left next to the label.
		this.add(txtRounds, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		// Spans both grid columns and takes all the extra height.
		this.add(new JScrollPane(table), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
	}
	
	/**
	 * A NumberFormatException becomes 0, so text that is not a number takes the same error path as
	 * 0 or a negative. For example, " 7 " is trimmed and gives 7, while "7.5" gives 0 and the
	 * error. Only a count different from the current one reaches the competition, so pressing
	 * Enter on an unchanged value leaves changesMade alone.
	 */
	private void applyNumberOfRounds()
	{
		int rounds;
		try
		{
			rounds = Integer.parseInt(txtRounds.getText().trim());
		}
		catch (NumberFormatException e)
		{
			rounds = 0;
		}
		
		// with no rounds the task list could never grow again
		if (rounds < 1)
		{
			JOptionPane.showMessageDialog(this,
				"Invalid number of rounds \"" + txtRounds.getText() + "\". Must be a whole number of 1 or more.",
				"Invalid value", JOptionPane.ERROR_MESSAGE);
			// Puts the current count back, so the field never keeps showing rejected text.
			txtRounds.setText("" + competition.getNumberOfRounds());
			return;
		}
		
		if (rounds != competition.getNumberOfRounds())
		{
			competition.setChangesMade(true);
			competition.setNumberOfRounds(rounds);
		}
	}
	
	/**
	 * The parameter shadows the field, so the text is taken from the competition passed in. super
	 * runs first.
	 */
	@Override
	public void dataStructureChanged(Competition competition)
	{
		super.dataStructureChanged(competition);
		txtRounds.setText("" + competition.getNumberOfRounds());
	}
	
	/*********************************************************************************
	 * Table model for the task list
	 ********************************************************************************/
	private class TasksTableModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return colNames.length;
		}
		
		public int getRowCount()
		{
			return competition.getNumberOfRounds();
		}
		
		public String getColumnName(int col)
		{
			return colNames[col];
		}
		
		public Object getValueAt(int row, int col)
		{
			// Rows are 0-based rounds: row 0 is shown as round "1". The task is fetched even for
			// column 0, whose text comes only from the row.
			Task task = competition.getRoundTask(row);
			if (col == 0)
				return "" + (row + 1);
			return (col == 1) ? task.getName() : task.getDescription();
		}
		
		public boolean isCellEditable(int row, int col)
		{
			// Only the Task column can be edited; the description follows whichever task is set.
			return col == 1;
		}
		
		/**
		 * A value that names no pool task changes nothing. Choosing the round's current task again
		 * also changes nothing, which keeps changesMade false for a no-op edit. A null value
		 * matches nothing, because getName().equals(null) is false.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			for (Task task : Task.taskPool)
				if (task.getName().equals(value) && !value.equals(competition.getRoundTask(row).getName()))
				{
					competition.setChangesMade(true);
					competition.setRoundTask(row, task);
				}
		}
	}
}
