package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Every report of the Print menu, printed through a test printer job that renders the pages
 * into images: 12 pilots (a team of two), 6 rounds in 3 groups, times in rounds 1 to 5.
 */
class PrintTest
{
	private MeldeDex app;
	private Competition competition;

	@BeforeEach
	void start() throws Exception
	{
		app = TestUi.start(null);
		TestPrinterJob.install(app);
		competition = TestUi.contest(app, 12, 6, 3);
		edt(() ->
		{
			competition.setCompetitionName("Spring Cup");
			competition.getCompetitor(0).setProperty(Competitor.TEAM, "Red");
			competition.getCompetitor(1).setProperty(Competitor.TEAM, "Red");
			for (int p = 0; p < 12; p++)
				for (int round = 0; round < 5; round++)
					competition.getCompetitor(p).setTaskTime(round, 0, 20 + 7 * p + round);
			competition.setResultDirty();
			app.fireChangeEvent();
		});
	}

	@AfterEach
	void close()
	{
		edt(() -> app.dispose());
	}

	// prints through the menu; the number of pages, each with something on it
	private int print(String... menu)
	{
		TestPrinterJob.pages.clear();
		TestUi.menu(app, menu);
		assertFalse(TestUi.anyMessage("Printing error"), TestUi.messages.toString());
		for (BufferedImage page : TestPrinterJob.pages)
			assertTrue(TestPrinterJob.hasInk(page));
		return TestPrinterJob.pages.size();
	}

	@Test
	void printsTheFlightMatrix()
	{
		assertEquals(1, print("Print", "Flight Matrix"));
	}

	@Test
	void printsPilotScoreBooks()
	{
		// a page for each round for each set of cards
		assertEquals(2 * 6, print("Print", "Pilot Score Books", "8 Cards per Page"));
		assertEquals(2 * 6, print("Print", "Pilot Score Books", "6 Cards per Page"));
		assertEquals(3 * 6, print("Print", "Pilot Score Books", "4 Cards per Page"));
		assertEquals(6 * 6, print("Print", "Pilot Score Books", "2 Cards per Page"));
	}

	@Test
	void printsOfficialTimecheckerCards()
	{
		for (String cards : new String[] {"8", "6", "4", "2"})
			assertEquals(6, print("Print", "Official Timechecker Cards", cards + " Cards per Page"));
	}

	@Test
	void printsBibNumbersAlsoWithAnErasedCompetitionName()
	{
		assertEquals(12, print("Print", "Pilot Bib Numbers", "Full Page Size"));
		assertEquals(12, print("Print", "Pilot Bib Numbers", "Half Page Size"));
		edt(() -> competition.setCompetitionName(""));
		assertEquals(12, print("Print", "Pilot Bib Numbers", "Full Page Size"));
		assertEquals(12, print("Print", "Pilot Bib Numbers", "Half Page Size"));
	}

	@Test
	void printsTheStartList()
	{
		assertEquals(1, print("Print", "Start List"));
	}

	@Test
	void printsTheSelectedRoundScores()
	{
		edt(() -> TestUi.find(app.getTimesPane(), JComboBox.class).get(0).setSelectedIndex(1));
		assertEquals(1, print("Print", "Round Scores"));
	}

	@Test
	void printsTotalScores()
	{
		// the wide Info column is printed, on a slice of its own
		assertEquals(2, print("Print", "Total Scores"));

		// with 24 rounds the columns fill three slices, although their width alone would fit two
		edt(() -> competition.setNumberOfRounds(24));
		assertEquals(3, print("Print", "Total Scores"));
	}

	@Test
	void printsTeamScoresOnlyWithTeams()
	{
		assertEquals(1, print("Print", "Team Scores"));
		edt(() -> competition.getCompetitor(1).setProperty(Competitor.TEAM, ""));
		assertEquals(0, print("Print", "Team Scores"));
		assertTrue(TestUi.anyMessage("You must define teams of 2 or more pilots to print team scores"));
	}

	@Test
	void printsEveryTeamOfATeamListLongerThanAPage()
	{
		edt(() ->
		{
			for (int p = 12; p < 36; p++)
				competition.addCompetitor(new Competitor(competition, "Pilot", "" + (p + 1)));
			for (int p = 0; p < 36; p++)
				competition.getCompetitor(p).setProperty(Competitor.TEAM, "Team " + (p / 2));
		});
		// the rule space between teams pushes the last team onto page 2
		assertEquals(2, print("Print", "Team Scores"));
	}

	@Test
	void saysThereIsNothingToPrintWithoutPilots()
	{
		TestUi.answer(0);
		TestUi.menu(app, "File", "New");
		assertEquals(0, print("Print", "Start List"));
		assertTrue(TestUi.anyMessage("You have no competition data to print."));
	}
}
