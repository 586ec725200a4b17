/*
 * Checks the start list of seven pilots in three rounds. Each round takes a title row, a group
 * header row and one row per member of its largest group, with one column per group.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

class StartListTest
{
	@Test
	void listsThePilotsOfEachGroupOfEachRound()
	{
		MeldeDex app = TestUi.start(null);
		Competition competition = TestUi.contest(app, 7, 3, 3);
		edt(() -> competition.getCompetitor(6).setGroup(2, 2)); // round 3: groups of 2, 3 and 2
		edt(() -> app.fireChangeEvent());
		TableModel list = app.getStartListPane().getTableModel();

		assertEquals(3, list.getColumnCount());
		// Round 3 has groups of 2, 3 and 2, and rounds 1-2 have 3, 2 and 2, so every round takes 5
		// rows.
		assertEquals(3 * 2 + 3 + 3 + 3, list.getRowCount());
		assertEquals("Round 1 - " + competition.getRoundTask(0).getName(), list.getValueAt(0, 0));
		assertEquals("", list.getValueAt(0, 1));
		assertEquals("_____Group C", list.getValueAt(1, 2));
		assertEquals("Pilot 1", list.getValueAt(2, 0));
		assertEquals("Pilot 4", list.getValueAt(3, 0));
		assertEquals("Pilot 7", list.getValueAt(4, 0));
		assertEquals("", list.getValueAt(4, 1), "a smaller group leaves its cells empty");
		assertEquals("Round 3 - " + competition.getRoundTask(2).getName(), list.getValueAt(10, 0));
		assertEquals("Pilot 7", list.getValueAt(14, 1));

		edt(() -> competition.setUseLetterGroupNames(false));
		assertEquals("_____Group 2", list.getValueAt(1, 1));
		edt(() -> app.dispose());
	}
}
