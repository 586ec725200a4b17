/*
 * Drives the Flight Matrix tab through its widgets: the first text field (group count), the first
 * check box (team protection), the first button, and its table model. In that model, column 0
 * holds the pilot name and column r+1 holds the group for round r. The first test generates groups
 * for 12 pilots over 8 rounds and checks group sizes, frequency and team separation, a refused
 * split and a refused count. The second test types and pastes group names, then switches to number
 * names. Each test starts a fresh app and disposes of it on the event thread.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FlightMatrixTest
{
	private MeldeDex app;
	private TableModel matrix;

	@BeforeEach
	void start()
	{
		app = TestUi.start(null);
		matrix = app.getGroupsPane().getTableModel();
	}

	@AfterEach
	void close()
	{
		edt(() -> app.dispose());
	}

	/**
	 * All three steps run in one edt call, so the click reads the text and check box as set just
	 * before it. doClick(0) presses the button with no visible delay.
	 */
	private void generate(String groups, boolean teamProtection)
	{
		edt(() ->
		{
			TestUi.find(app.getGroupsPane(), JTextField.class).get(0).setText(groups);
			TestUi.find(app.getGroupsPane(), JCheckBox.class).get(0).setSelected(teamProtection);
			TestUi.find(app.getGroupsPane(), JButton.class).get(0).doClick(0);
		});
	}

	@Test
	void generatesGroupsAvoidingFrequenciesAndTeams()
	{
		// 12 pilots, 8 rounds, 1 group to start.
		Competition competition = TestUi.contest(app, 12, 8, 1);
		// Frequencies come in pairs (35, 40, 2.4, 72) and the last four pilots have none. Red is
		// pilots 0, 2 and 4; Blue is pilots 5, 7 and 9.
		String[] freqs = {"35", "35", "40", "40", "2.4", "2.4", "72", "72", "", "", "", ""};
		String[] teams = {"Red", "", "Red", "", "Red", "Blue", "", "Blue", "", "Blue", "", ""};
		edt(() ->
		{
			for (int p = 0; p < 12; p++)
			{
				competition.getCompetitor(p).setProperty(Competitor.FREQ1, freqs[p]);
				competition.getCompetitor(p).setProperty(Competitor.TEAM, teams[p]);
			}
		});
		// 3 groups of 4, so each group can take one Red pilot and one Blue pilot.
		generate("3", true);

		for (int round = 0; round < 8; round++)
		{
			for (int group = 1; group <= 3; group++)
				assertEquals(4, new CompetitorGroup(competition, group, round).getCompetitorCount());
			for (int p1 = 0; p1 < 12; p1++)
				for (int p2 = p1 + 1; p2 < 12; p2++)
					if (competition.getCompetitor(p1).getGroup(round) == competition.getCompetitor(p2).getGroup(round))
					{
						// A shared frequency only counts as a clash when it is non-empty and not
						// "2.4", so two "2.4" pilots may share a group.
						assertFalse(!freqs[p1].equals("") && !freqs[p1].equals("2.4") && freqs[p1].equals(freqs[p2]), "frequency in round " + round);
						assertFalse(!teams[p1].equals("") && teams[p1].equals(teams[p2]), "team in round " + round);
					}
		}
		assertEquals("Pilot 12", matrix.getValueAt(11, 0));
		// With 3 groups and letter names in use, every group is A, B or C.
		assertTrue(matrix.getValueAt(0, 1).toString().matches("[ABC]"));
		assertTrue(competition.changesMade());

		// a team of three can't be split over two groups: the old groups stay
		int before = competition.getCompetitor(0).getGroup(0);
		// Two groups cannot take three Red pilots without putting two together. Generation is
		// refused and pilot 0 keeps its old round-0 group.
		generate("2", true);
		assertTrue(TestUi.anyMessage("Could not make 2 groups"));
		assertEquals(before, competition.getCompetitor(0).getGroup(0));
		generate("2", false);
		// Without protection, 12 pilots in 2 groups gives 6 per group; the check uses group 2 of
		// round 8.
		assertEquals(6, new CompetitorGroup(competition, 2, 7).getCompetitorCount());
		generate("11", false);
		assertTrue(TestUi.anyMessage("Invalid number of groups \"11\""));
	}

	@Test
	void takesTypedAndPastedGroups()
	{
		// 3 pilots, 3 rounds, 1 group.
		Competition competition = TestUi.contest(app, 3, 3, 1);
		// Lower-case "b" is accepted as group 2 and "3" as group 3. "Z" and "0" are refused, so
		// pilot 2 keeps group 1.
		edt(() -> matrix.setValueAt("b", 0, 1));
		edt(() -> matrix.setValueAt("3", 1, 1));
		edt(() -> matrix.setValueAt("Z", 2, 1));
		edt(() -> matrix.setValueAt("0", 2, 1));
		assertEquals(2, competition.getCompetitor(0).getGroup(0));
		assertEquals(3, competition.getCompetitor(1).getGroup(0));
		assertEquals(1, competition.getCompetitor(2).getGroup(0));
		assertTrue(TestUi.anyMessage("Invalid group \"Z\""));
		assertTrue(TestUi.anyMessage("Invalid group \"0\""));
		// The start list's column count follows the largest group count, now 3.
		assertEquals(3, app.getStartListPane().getTableModel().getColumnCount(), "the start list follows");

		// The 2×2 block lands at rows 1–2 and columns 2–3, which are rounds 2 and 3. Row 1 gets
		// c=3 and 2; row 2 gets J, read as group 10, and 1.
		PilotListTest.paste(app.getGroupsPane().getTable(), "c\t2\nJ\t1", 1, 2);
		assertEquals(3, competition.getCompetitor(1).getGroup(1));
		assertEquals(2, competition.getCompetitor(1).getGroup(2));
		assertEquals(10, competition.getCompetitor(2).getGroup(1));

		// The second check box turns letter names off. Groups then show as numbers, and the model
		// has 5 columns: the name, 3 rounds and an empty filler.
		edt(() -> TestUi.find(app.getGroupsPane(), JCheckBox.class).get(1).doClick(0));
		assertFalse(competition.useLetterGroupNames());
		assertEquals("2", matrix.getValueAt(0, 1));
		assertEquals("", matrix.getValueAt(0, 4), "the filler column");
		assertEquals(5, matrix.getColumnCount());
	}
}
