/*
 * Drives the Times pane of six pilots in eight rounds and checks what its table model shows. Times
 * reach the model by setValueAt or through the table's own editor and Enter key, and are checked
 * against the stored times and penalties, the scores and the group header rows. The Total and Team
 * panes are checked against times set directly.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RoundScoresTest
{
	private MeldeDex app;
	private Competition competition;
	private TableModel scores;

	@BeforeEach
	void start()
	{
		// two groups of three: rows 1-3 are group A, rows 5-7 group B
		app = TestUi.start(null);
		// Every round starts with pilots alternating groups 1 and 2. The loop below regroups round
		// 1 only: p / 3 + 1 gives groups 1,1,1,2,2,2.
		competition = TestUi.contest(app, 6, 8, 2);
		edt(() ->
		{
			for (int p = 0; p < 6; p++)
				competition.getCompetitor(p).setGroup(0, p / 3 + 1);
			app.fireChangeEvent();
		});
		scores = app.getTimesPane().getTableModel();
	}

	@AfterEach
	void close()
	{
		edt(() -> app.dispose());
	}

	private void enter(int row, int col, String text)
	{
		edt(() -> scores.setValueAt(text, row, col));
	}

	private void chooseRound(int round)
	{
		edt(() -> TestUi.find(app.getTimesPane(), JComboBox.class).get(0).setSelectedIndex(round));
	}

	@Test
	void entersTimesAndScoresEachGroup()
	{
		// typed into the table, each ended with Enter, which moves down to the next pilot
		JTable table = app.getTimesPane().getTable();
		edt(() -> table.changeSelection(1, 1, false, false));
		// Starting on row 1, each Enter commits the edit and moves down, so the times land on rows
		// 1-3 and the selection ends on row 4, the group B header.
		for (String time : new String[] {"4:10", "300", "6:00"})
			edt(() ->
			{
				table.editCellAt(table.getSelectedRow(), 1);
				((JTextComponent) table.getEditorComponent()).setText(time);
				// The Enter action comes from the table's own key bindings, so the edit is
				// committed as a key press would commit it.
				Object name = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
				table.getActionMap().get(name).actionPerformed(new ActionEvent(table, 0, ""));
			});
		enter(5, 1, "2.30");
		enter(6, 1, "75");

		assertEquals("#####Group A", scores.getValueAt(0, 0));
		assertEquals("#####", scores.getValueAt(4, 1));
		assertEquals("Pilot 2", scores.getValueAt(2, 0));
		assertEquals("4:10", scores.getValueAt(1, 1));
		assertEquals("5:00", scores.getValueAt(2, 1));
		assertEquals("5:00", scores.getValueAt(3, 3), "total time");
		// 6:00 is cut to 300 s, the group's best. 4:10 is 250 s, and 250 * 1000 / 300 gives 833.
		// In group B, 75 s against 150 s gives 500.
		assertEquals("833", scores.getValueAt(1, 4));
		assertEquals("1000", scores.getValueAt(3, 4));
		assertEquals("500", scores.getValueAt(6, 4));
		assertEquals("0", scores.getValueAt(7, 4));
		assertEquals("", scores.getValueAt(7, 1));
		assertEquals("", scores.getValueAt(1, 5), "the filler column");
		assertEquals(4, table.getSelectedRow());
		assertEquals(8, scores.getRowCount());
		assertTrue(competition.changesMade());
	}

	@Test
	void readsTimeFormatsCutsAndRefusesOthers()
	{
		// Plain seconds, minutes:seconds and minutes.seconds all store 83 seconds.
		enter(1, 1, "83");
		enter(2, 1, "1:23");
		enter(3, 1, "1.23");
		enter(5, 1, "9:99");
		assertEquals(83, competition.getCompetitor(0).getTaskTime(0, 0));
		assertEquals(83, competition.getCompetitor(1).getTaskTime(0, 0));
		assertEquals(83, competition.getCompetitor(2).getTaskTime(0, 0));
		assertEquals(300, competition.getCompetitor(3).getTaskTime(0, 0), "cut to the 5:00 maximum");

		// A refused entry leaves the stored time and penalty as they were. Column 2 holds the
		// round's penalty.
		enter(1, 1, "abc");
		enter(1, 1, "-5");
		enter(1, 2, "1.5x");
		assertEquals(83, competition.getCompetitor(0).getTaskTime(0, 0));
		assertEquals(0, competition.getCompetitor(0).getPenalty(0));
		assertTrue(TestUi.anyMessage("Invalid value \"abc\""));
		assertTrue(TestUi.anyMessage("Invalid value \"1.5x\""));

		enter(1, 2, "100");
		enter(2, 1, "");
		assertEquals(100, competition.getCompetitor(0).getPenalty(0));
		assertEquals("", scores.getValueAt(2, 1));

		// Edit > Options, seconds only
		edt(() -> competition.setUseSecondsForFlightTimes(true));
		assertEquals("83", scores.getValueAt(1, 1));
	}

	@Test
	void ladderCountsNoFlightUnderItsMinimumAndSpeedRanksTheFastest()
	{
		// Index 3 is round 4. Only 0:30 plus 0:45 count toward the 75 s total; the 0:50 flight is
		// left out.
		chooseRound(3); // round 4 is the ladder
		enter(1, 1, "0:30");
		enter(1, 2, "0:45");
		enter(1, 3, "0:50");
		assertEquals(75, competition.getCompetitor(0).getTaskTotalTime(3));
		assertEquals("1:15", scores.getValueAt(1, 9));

		edt(() -> competition.setRoundTask(3, Task.taskPool.get(Task.taskPool.size() - 1)));
		assertEquals("1", scores.getColumnName(1));
		enter(1, 1, "20");
		enter(2, 1, "25");
		assertEquals("1000", scores.getValueAt(1, 4));
		assertEquals("799", scores.getValueAt(2, 4));
	}

	@Test
	void totalsDropTheWorstRoundAndTeamsAddTheirPilots()
	{
		// rounds 1-5 flown, each pilot alone in a group so every flown round scores 1000 or 0
		edt(() ->
		{
			// Each pilot flies 30 s in round p % 5 + 1 and 60 + p s otherwise. Pilot 6 tops rounds
			// 2-5 with 65 s. In round 1, pilot 5's 64 s is best, so pilot 6 gets 30 * 1000 / 64 =
			// 468.
			for (int p = 0; p < 6; p++)
			{
				Competitor pilot = competition.getCompetitor(p);
				for (int round = 0; round < 5; round++)
				{
					pilot.setGroup(round, 1);
					pilot.setTaskTime(round, 0, (round == p % 5) ? 30 : 60 + p);
				}
			}
			competition.getCompetitor(0).setProperty(Competitor.TEAM, "Red");
			competition.getCompetitor(5).setProperty(Competitor.TEAM, "Red");
			competition.getCompetitor(1).setPenalty(2, 100);
			competition.setResultDirty();
		});
		// Team Scores first, straight after the change: the totals come from the rounds flown now
		TableModel teams = app.getTeamsPane().getTableModel();
		assertEquals("Red", teams.getValueAt(0, 1));
		// Red is pilots 1 and 6. Pilot 1 scores 60 * 1000 / 65 = 923 in rounds 2-5, giving 4 * 923
		// = 3692 after the drop.
		assertEquals(4000 + 3692, Integer.parseInt(teams.getValueAt(0, 4).toString().replaceAll("[^0-9]", "")));

		TableModel totals = app.getTotalPane().getTableModel();
		assertEquals("Pilot 6", totals.getValueAt(0, 1));
		assertEquals("(468)", totals.getValueAt(0, 2), "the lowest round is dropped");
		assertEquals(4000, competition.getCompetitorAtPosition(0).getTotalScore());
		assertTrue(totals.getValueAt(0, 12).toString().startsWith("100"));
		// Pilot 2: 953, (461), 938, 938, 938 less the penalty
		Competitor penalised = competition.getCompetitor(1);
		// The kept rounds add to 3767, and the 100 penalty of round 3 brings this to 3667.
		assertEquals(3667, penalised.getTotalScore());
		assertEquals("100 (3)", totals.getValueAt(penalised.getPosition(), 10));
	}
}
