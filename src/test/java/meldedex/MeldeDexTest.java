/*
 * Exercises the main window end to end through menus and dialogs scripted by TestUi: saving and
 * reopening a file, the unsaved-changes prompts, exports to CSV and TXT, merging into a tour
 * table, the Options dialog, and Help and About. TestUi.answer is given the replies for the file
 * choosers and dialogs in the order the menu action asks for them. TestUi.messages collects the
 * messages shown, which anyMessage searches. Each test starts a fresh app. close disposes of every
 * open window, since dialogs or a second app may remain, and restores the default locale that two
 * tests change.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeldeDexTest
{
	private MeldeDex app;
	/**
	 * Read when the test instance is created, before each test, so close restores it even after
	 * mergesResultsIntoATourTable sets GERMANY with no finally.
	 */
	private final Locale locale = Locale.getDefault();
	@TempDir
	File folder;

	@BeforeEach
	void start()
	{
		app = TestUi.start(null);
	}

	@AfterEach
	void close()
	{
		for (Window window : Window.getWindows())
			edt(() -> window.dispose());
		Locale.setDefault(locale);
	}

	// the flight times of round 1: Pilot n flies 30 * n seconds
	private Competition contestWithTimes(int pilots)
	{
		// Pilots get round-1 times of 30 × n seconds: Pilot 1 gets 30 s and Pilot 3 gets 90 s.
		// setResultDirty follows the times so the results reflect them.
		Competition competition = TestUi.contest(app, pilots, 8, 1);
		edt(() ->
		{
			for (int p = 0; p < pilots; p++)
				competition.getCompetitor(p).setTaskTime(0, 0, 30 * (p + 1));
			competition.setResultDirty();
		});
		return competition;
	}

	@Test
	void namesSavesAndOpensACompetition() throws Exception
	{
		// The first text field of the content pane is the competition name.
		JTextField name = TestUi.find(app.getContentPane(), JTextField.class).get(0);
		edt(() ->
		{
			name.setText(" Spring Cup ");
			// A KEY_RELEASED event is sent after setText; the saved name at the check below is the
			// trimmed "Spring Cup".
			name.dispatchEvent(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_P, 'p'));
		});
		Competition competition = contestWithTimes(3);
		edt(() ->
		{
			competition.getCompetitor(1).setProperty(Competitor.TEAM, "Red");
			competition.getCompetitor(2).setGroup(0, 2);
		});
		File file = new File(folder, "cup.f3k");
		// The chooser gets "cup" with no extension; the saved file is expected as cup.f3k.
		TestUi.answer(new File(folder, "cup"));
		TestUi.menu(app, "File", "Save As...");
		assertTrue(file.exists());
		assertFalse(app.getCompetition().changesMade());
		assertEquals("MeldeDex: \"cup.f3k\"", app.getTitle());

		// No reply is queued, because saving has just cleared changesMade.
		TestUi.menu(app, "File", "New");
		assertEquals(0, app.getCompetition().getCompetitorCount());
		TestUi.answer(file);
		TestUi.menu(app, "File", "Open");
		// Checks both this app after File/Open and a second app started with the file path.
		for (MeldeDex opened : new MeldeDex[] {app, TestUi.start(file.getPath())})
		{
			Competition loaded = opened.getCompetition();
			assertEquals("Spring Cup", loaded.getCompetitionName());
			assertEquals(" Spring Cup ".trim(), TestUi.find(opened.getContentPane(), JTextField.class).get(0).getText());
			assertEquals(3, loaded.getCompetitorCount());
			// Pilot 3 flew 30 × 3 = 90 s in round 1.
			assertEquals(90, loaded.getCompetitor(2).getTaskTime(0, 0));
			assertEquals(2, loaded.getCompetitor(2).getGroup(0));
			assertEquals("Red", opened.getTeamsPane().getTableModel().getValueAt(0, 1));
			assertEquals("Pilot 3", opened.getTimesPane().getTableModel().getValueAt(4, 0));
			assertEquals(7, TestUi.find(opened.getContentPane(), JTabbedPane.class).get(0).getTabCount());
		}
		// The whole save-new-open sequence must show no message at all.
		assertTrue(TestUi.messages.isEmpty(), TestUi.messages.toString());

		// a file naming a class this program lacks, as one of another version, is refused
		File newer = new File(folder, "newer.f3k");
		// ISO-8859-1 maps each byte to one char and back, so only the replaced class name differs
		// in the rewritten file.
		Files.write(newer.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
				.replace("meldedex.Team", "meldedex.Tean").getBytes(StandardCharsets.ISO_8859_1));
		TestUi.answer(newer);
		TestUi.menu(app, "File", "Open");
		assertTrue(TestUi.anyMessage("Error reading data file"));
		// After the error the title still names cup.f3k.
		assertEquals("MeldeDex: \"cup.f3k\"", app.getTitle());
	}

	@Test
	void asksBeforeLosingUnsavedChanges()
	{
		// Two pilots make unsaved changes.
		TestUi.contest(app, 2, 8, 1);
		// No to the warning shown by New keeps the two pilots.
		TestUi.answer(JOptionPane.NO_OPTION);
		TestUi.menu(app, "File", "New");
		assertEquals(2, app.getCompetition().getCompetitorCount());

		// Cancel to the save prompt, both for a window-closing event and for File/Exit, leaves the
		// window displayable.
		TestUi.answer(JOptionPane.CANCEL_OPTION);
		edt(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
		TestUi.answer(JOptionPane.CANCEL_OPTION);
		TestUi.menu(app, "File", "Exit");
		assertTrue(app.isDisplayable());
		assertTrue(TestUi.anyMessage("Save changes before closing?"));

		// Yes, then cancelling the Save As that follows, keeps the program and its data
		TestUi.answer(JOptionPane.YES_OPTION);
		TestUi.menu(app, "File", "Exit");
		assertTrue(app.isDisplayable());

		// Yes to the warning lets New discard the pilots.
		TestUi.answer(JOptionPane.YES_OPTION);
		TestUi.menu(app, "File", "New");
		assertEquals(0, app.getCompetition().getCompetitorCount());
		assertTrue(TestUi.anyMessage("All unsaved changes will be lost."));
	}

	@Test
	void exportsEveryTableAsCsvAndTxt() throws Exception
	{
		// Fixes Locale.US for number and time formats in the files; this local shadows the field
		// and is restored in finally.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try
		{
			Competition competition = contestWithTimes(2);
			// A club with a comma and quotes must come out quoted, with each inner quote doubled.
			edt(() -> competition.getCompetitor(0).setProperty(Competitor.CLUB, "North, \"Top\""));
			String[] exports = {"Pilot List", "Task List", "Flight Matrix", "Start List", "Round Scores", "Total Scores"};
			// Each export's chooser gets a bare name; the checks read the files back with ".csv"
			// added.
			for (String export : exports)
			{
				TestUi.answer(new File(folder, export));
				TestUi.menu(app, "Export", export);
			}
			List<String> pilots = Files.readAllLines(new File(folder, "Pilot List.csv").toPath());
			// A header line and one line per pilot.
			assertEquals(3, pilots.size());
			assertTrue(pilots.get(0).startsWith(",First Name,Last Name,Class,State,Club,Freq 1,"));
			// Column 0 is the pilot number, followed by first name "Pilot" and last name "1".
			assertTrue(pilots.get(1).startsWith("1,Pilot,1,,,\"North, \"\"Top\"\"\",,"));
			// A header line plus one line for each of the 8 rounds.
			assertEquals(9, Files.readAllLines(new File(folder, "Task List.csv").toPath()).size());
			// With one group, Pilot 2 is in A for all 8 rounds.
			assertEquals("Pilot 2,A,A,A,A,A,A,A,A,", Files.readAllLines(new File(folder, "Flight Matrix.csv").toPath()).get(2));
			assertTrue(Files.readAllLines(new File(folder, "Start List.csv").toPath()).get(1).startsWith("\"Round 1 - \"\"A\"\" - Last Flight"));
			// Pilot 1's 500 is half of the 1000 that Pilot 2 gets for twice the time.
			assertEquals("Pilot 1,0:30,,0:30,500,", Files.readAllLines(new File(folder, "Round Scores.csv").toPath()).get(2));
			assertTrue(Files.readAllLines(new File(folder, "Total Scores.csv").toPath()).get(1).startsWith("1,Pilot 2,1000,"));

			assertTrue(Files.readAllLines(new File(folder, "Total Scores.csv").toPath()).get(0).endsWith(",Info,"));
			// An explicit .TXT extension is kept and gives tab-separated output.
			TestUi.answer(new File(folder, "scores.TXT"));
			TestUi.menu(app, "Export", "Total Scores");
			assertTrue(Files.readAllLines(new File(folder, "scores.TXT").toPath()).get(1).startsWith("1\tPilot 2\t1000\t"));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	void mergesResultsIntoATourTable() throws Exception
	{
		// Decimal commas in this locale, while the tour file keeps "90.00" with a point; close
		// restores the locale.
		Locale.setDefault(Locale.GERMANY); // decimal commas; the tour table keeps points
		Competition competition = contestWithTimes(2);
		edt(() -> competition.setCompetitionName("Spring Cup"));
		File tour = new File(folder, "tour.csv");
		Files.write(tour.toPath(), List.of("Rank,Name,State,Class,Best 4 scores,Cup 1",
				"1,Pilot 2,CA,,90.00,90.00", "2,Old Timer,,Open,80.00,80.00"));
		List<String> shown = new ArrayList<String>();
		// Records rows 0–3 of columns 0, 1 and 4. Both clicks go through invokeLater, so they run
		// after the consumer returns. The Save As chooser then takes the next queued reply.
		Consumer<JDialog> saveAndClose = dialog ->
		{
			JTable table = TestUi.find(dialog, JTable.class).get(0);
			for (int row = 0; row < 4; row++)
				shown.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " " + table.getValueAt(row, 4));
			SwingUtilities.invokeLater(() ->
			{
				TestUi.button(dialog, "Save As...").doClick(0);
				TestUi.button(dialog, "Close").doClick(0);
			});
		};
		File merged = new File(folder, "merged.csv");
		// Replies in order: the tour file, the merge dialog, the file to save.
		TestUi.answer(tour, saveAndClose, merged);
		TestUi.menu(app, "Tools", "Merge Results Into F3K Tour Table");

		// Row 0 repeats the header. Pilot 2 gets 90 + 100 = 190 and Pilot 1 gets 50 from this
		// contest. Old Timer, absent here, keeps 80 and ranks between them.
		assertEquals(List.of("Rank Name Best 4 scores", "1 Pilot 2 190.00", "2 Old Timer 80.00", "3 Pilot 1 50.00"), shown);
		List<String> saved = Files.readAllLines(merged.toPath());
		assertEquals("\"Rank\",\"Name\",\"State\",\"Class\",\"Best 4 scores\",\"Cup 1\",\"Spring Cup\"", saved.get(0));
		assertEquals("\"1\",\"Pilot 2\",\"CA\",\"\",\"190.00\",\"90.00\",\"100.00\"", saved.get(1));

		// a tour file that does not exist yet starts a new table
		shown.clear();
		// The tour file does not exist. The two option replies answer the prompts before the merge
		// dialog and after the save file is chosen.
		TestUi.answer(new File(folder, "new tour"), JOptionPane.OK_OPTION, saveAndClose, merged, JOptionPane.YES_OPTION);
		TestUi.menu(app, "Tools", "Merge Results Into F3K Tour Table");
		assertEquals("Rank Name Best 4 scores", shown.get(0));
		assertEquals("\"Rank\",\"Name\",\"State\",\"Class\",\"Best 4 scores\",\"Spring Cup\"", Files.readAllLines(merged.toPath()).get(0));
		// A header line and the two pilots of this contest.
		assertEquals(3, Files.readAllLines(merged.toPath()).size());
	}

	@Test
	void optionsChangeWhatTheTabsShowAndRefuseSevenDrops()
	{
		contestWithTimes(1);
		// Picks numbered groups, seconds-only times and "Last, First" names, turns on a drop limit
		// of 7, then presses OK by setting the option pane's value.
		Consumer<JDialog> options = dialog ->
		{
			TestUi.button(dialog, "Numbers (1,2,3,...)").doClick(0);
			TestUi.button(dialog, "Seconds only (\"83\")").doClick(0);
			TestUi.button(dialog, "\"Last, First\" (\"Shmoe, Joe\")").doClick(0);
			TestUi.button(dialog, "Maximum number of dropped scores:").doClick(0);
			TestUi.find(dialog, JTextField.class).get(0).setText("7");
			TestUi.find(dialog, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
		};
		TestUi.answer(options);
		TestUi.menu(app, "Edit", "Options");

		assertTrue(TestUi.anyMessage("Invalid value for \"Maximum number of dropped scores\""));
		// 7 is refused and the limit stays -1, yet the other choices still apply to the tabs
		// below.
		assertEquals(-1, app.getCompetition().getMaxDroppedScores());
		assertEquals("1", app.getGroupsPane().getTableModel().getValueAt(0, 1));
		assertEquals("30", app.getTimesPane().getTableModel().getValueAt(1, 1));
		// The last name "1" comes first: "1, Pilot".
		assertEquals("1, Pilot", app.getTotalPane().getTableModel().getValueAt(0, 1));
	}

	@Test
	void showsHelpAndAbout()
	{
		TestUi.menu(app, "Help", "Help");
		TestUi.menu(app, "Help", "About MeldeDex");
		assertTrue(TestUi.anyMessage("About MeldeDex"));
		boolean help = false;
		// Finds the showing help dialog by its title and checks its text area.
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().equals("MeldeDex: Help"))
				help = TestUi.find((JDialog) window, JTextArea.class).get(0).getText().contains("Flight Matrix:");
		assertTrue(help);
	}
}
