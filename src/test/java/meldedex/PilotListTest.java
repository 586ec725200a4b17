/*
 * Tests the Pilot List tab through its table model and key actions. press selects a cell and runs
 * the action bound to a key stroke, calling the action directly instead of sending a key event.
 * paste puts text on the system clipboard, then presses Ctrl+V. Both helpers are static and
 * FlightMatrixTest uses paste too. The tests cover rows typed past the end, pasted lines ending in
 * \n or \r\n, Delete, teams, duplicate names and a bad penalty.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PilotListTest
{
	private MeldeDex app;
	private TableModel pilots;

	@BeforeEach
	void start()
	{
		app = TestUi.start(null);
		pilots = app.getRegistrationPane().getTableModel();
	}

	@AfterEach
	void close()
	{
		edt(() -> app.dispose());
	}

	// presses the key on the table, at the given cell
	static void press(JTable table, KeyStroke key, int row, int col)
	{
		edt(() ->
		{
			table.changeSelection(row, col, false, false);
			// getInputMap() with no argument is the WHEN_FOCUSED map, so the binding is found
			// without the table having focus.
			Object name = table.getInputMap().get(key);
			table.getActionMap().get(name).actionPerformed(null);
		});
	}

	static void paste(JTable table, String text, int row, int col)
	{
		// The clipboard is set in its own edt call, before press selects the cell and runs paste.
		edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null));
		press(table, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), row, col);
	}

	@Test
	void typesPastesAndDeletesPilots()
	{
		edt(() ->
		{
			// Column 1 is the first name and column 2 the last name.
			pilots.setValueAt("Anna", 0, 1);
			pilots.setValueAt("Berg", 0, 2);
			// Row 5 lies past the end, yet the new pilot becomes row 1.
			pilots.setValueAt("Bo", 5, 2); // a row further down adds the pilot below the last one
		});
		// Pasted at row 2 from column 1: first name, last name, class, state, club and Freq 1. The
		// \r\n line and the trailing \n add no extra pilot, so Anna, Bo, Carl, Dora and Emil make
		// 5.
		paste(app.getRegistrationPane().getTable(),
				"Carl\tDahl\tF3K\tCA\tClub\t35\n" +
				"Dora\tEk\tF3K\tCA\tClub\t35\r\n" +
				"Emil\tFors\tOpen\tNY\t\t2.4\n", 2, 1);
		// Column 11 is the team; Carl and Dora share Blue.
		edt(() -> pilots.setValueAt("Blue", 2, 11));
		edt(() -> pilots.setValueAt("Blue", 3, 11));

		assertEquals(5, app.getCompetition().getCompetitorCount());
		assertEquals("2", pilots.getValueAt(1, 0));
		assertEquals("Bo", pilots.getValueAt(1, 2));
		assertEquals("Dora Ek", app.getCompetition().getCompetitor(3).getFullName());
		assertEquals("35", pilots.getValueAt(3, 6));
		// Row 5 is past the five pilots and shows no number.
		assertEquals("", pilots.getValueAt(5, 0));
		assertEquals(2, app.getTeamsPane().getTableModel().getRowCount(), "one team of two pilots");

		// Delete at row 1 removes Bo, and Carl moves up into row 1.
		press(app.getRegistrationPane().getTable(), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 1, 1);
		assertEquals(4, app.getCompetition().getCompetitorCount());
		assertEquals("Carl", pilots.getValueAt(1, 1));
		assertTrue(app.getCompetition().changesMade());
		assertTrue(TestUi.messages.isEmpty(), TestUi.messages.toString());
	}

	@Test
	void refusesDuplicateNamesAndBadPenalty()
	{
		edt(() ->
		{
			pilots.setValueAt("Anna", 0, 1);
			pilots.setValueAt("Berg", 0, 2);
			pilots.setValueAt("Anna", 1, 1);
			// The last name is refused, so pilot 1 keeps an empty last name and its full name
			// becomes "Anna ".
			pilots.setValueAt("Berg", 1, 2); // renaming into a name already in the list
		});
		assertEquals("Anna ", app.getCompetition().getCompetitor(1).getFullName());
		assertTrue(TestUi.anyMessage("\"Anna Berg\" is already in the list"));

		// Pasted at row 2: the Anna Berg line is skipped and Carl Dahl is added as the third
		// pilot.
		paste(app.getRegistrationPane().getTable(), "Anna\tBerg\tF3K\nCarl\tDahl\tF3K", 2, 1);
		assertEquals(3, app.getCompetition().getCompetitorCount(), "the duplicate line is left out");
		assertEquals("Carl Dahl", app.getCompetition().getCompetitor(2).getFullName());

		// Column 13 is the penalty; "abc" is refused and "100" stays.
		edt(() -> pilots.setValueAt("100", 0, 13));
		edt(() -> pilots.setValueAt("abc", 0, 13));
		assertEquals("100", pilots.getValueAt(0, 13));
		assertTrue(TestUi.anyMessage("Invalid penalty \"abc\""));
	}
}
