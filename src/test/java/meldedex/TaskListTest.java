/*
 * Checks the Tasks pane. A round count typed into its text field resizes the round table, and a
 * task picked in a round's cell editor is stored for that round. This shows in the task
 * descriptions, the Total pane's columns and the Times pane's column names.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TaskListTest
{
	private MeldeDex app;
	private JTextField rounds;

	@BeforeEach
	void start()
	{
		app = TestUi.start(null);
		rounds = TestUi.find(app.getTasksPane(), JTextField.class).get(0);
	}

	@AfterEach
	void close()
	{
		edt(() -> app.dispose());
	}

	private void setRounds(String text)
	{
		edt(() ->
		{
			rounds.setText(text);
			// The count is committed only when the field fires its action, as pressing Enter
			// would.
			rounds.postActionEvent();
		});
	}

	// picks the task from the drop-down of the round's task cell, which commits it
	private void chooseTask(int round, String name)
	{
		JTable table = app.getTasksPane().getTable();
		edt(() ->
		{
			// Opening the editor first gives the table a combo box whose selection is committed
			// straight away.
			table.editCellAt(round, 1);
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem(name);
		});
	}

	@Test
	void setsRoundsAndTheirTasks()
	{
		TestUi.contest(app, 2, 8, 1);
		setRounds("10");
		chooseTask(1, "F3B Speed");
		chooseTask(2, "\"D\" - Ladder +15 sec");

		Competition competition = app.getCompetition();
		assertEquals(10, app.getTasksPane().getTableModel().getRowCount());
		assertEquals("10", app.getTasksPane().getTableModel().getValueAt(9, 0));
		assertEquals(competition.getRoundTask(0).getName(), app.getTasksPane().getTableModel().getValueAt(8, 1));
		assertTrue(competition.getRoundTask(1).isSpeedTask());
		assertEquals("Task \"D\" - Increasing times: 0:30, 0:45, 1:00, 1:15, 1:30, 1:45, 2:00, 10:00 window",
				app.getTasksPane().getTableModel().getValueAt(2, 2));
		// Nine columns besides the rounds, so ten rounds give 19.
		assertEquals(10 + 9, app.getTotalPane().getTableModel().getColumnCount(), "ten round columns");
		// Round 3 carries the ladder, whose columns are named after its times.
		edt(() -> TestUi.find(app.getTimesPane(), JComboBox.class).get(0).setSelectedIndex(2));
		assertEquals("0:45", app.getTimesPane().getTableModel().getColumnName(2));
		// The contest was built with one group, and round 10 is among the added rounds.
		assertEquals(1, competition.getCompetitor(1).getGroup(9), "every pilot has a score in the new rounds");
		assertTrue(competition.changesMade());
	}

	@Test
	void refusesARoundCountBelowOne()
	{
		setRounds("x");
		setRounds("0");
		// With no contest loaded, the count stays at 8 and the field shows 8 again after each
		// refusal.
		assertEquals(8, app.getCompetition().getNumberOfRounds());
		assertEquals("8", rounds.getText());
		assertTrue(TestUi.anyMessage("Invalid number of rounds \"x\""));
		assertTrue(TestUi.anyMessage("Invalid number of rounds \"0\""));
	}
}
