/*
 * Checks that the audio playlist dialog lists each round's task clips once per group, round after
 * round. It also checks that the same list refreshes when the menu is used again after a task
 * changes, and that Save As writes the list to an .m3u file. clips builds the expected
 * "audio/<clip>.wav" entries. The contest has 4 pilots, 3 rounds and 2 groups.
 */
package meldedex;

import static meldedex.TestUi.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaylistDialogTest
{
	/**
	 * The group index only repeats the task's clips once per group.
	 */
	private static List<String> clips(Task task, int groups)
	{
		List<String> files = new ArrayList<String>();
		for (int group = 0; group < groups; group++)
			for (String clip : task.getPlaylist())
				files.add("audio/" + clip + ".wav");
		return files;
	}

	@Test
	void listsTheClipsOfEveryGroupAndSavesThem(@TempDir File folder) throws Exception
	{
		MeldeDex app = TestUi.start(null);
		Competition competition = TestUi.contest(app, 4, 3, 2);
		edt(() -> competition.setRoundTask(1, Task.taskPool.get(2)));
		// The last pool task gives round 3 no entries: the first expected list holds only rounds 1
		// and 2.
		edt(() -> competition.setRoundTask(2, Task.taskPool.get(Task.taskPool.size() - 1)));

		TestUi.menu(app, "Tools", "Generate Audio Playlist");
		PlaylistDialog dialog = null;
		// If several match, the last showing PlaylistDialog is kept.
		for (Window window : Window.getWindows())
			if (window instanceof PlaylistDialog && window.isShowing())
				dialog = (PlaylistDialog) window;
		ListModel<?> list = TestUi.find(dialog, JList.class).get(0).getModel();
		List<String> expected = clips(competition.getRoundTask(0), 2);
		expected.addAll(clips(competition.getRoundTask(1), 2));
		// 6 clips for round 1's task and 9 for pool task 2, each listed for both groups: 12 + 18 =
		// 30.
		assertEquals(6 * 2 + 9 * 2, list.getSize());
		assertEquals(expected, Arrays.asList(toArray(list)));

		// the task of round 3 changed, and the menu clicked again
		edt(() -> competition.setRoundTask(2, Task.taskPool.get(1)));
		// The model read before is checked again, so the open dialog's own list must show round
		// 3's clips.
		TestUi.menu(app, "Tools", "Generate Audio Playlist");
		expected.addAll(clips(competition.getRoundTask(2), 2));
		assertEquals(expected, Arrays.asList(toArray(list)));

		// Given "cup", the dialog writes cup.m3u, one entry per line, in list order.
		TestUi.answer(new File(folder, "cup"));
		AbstractButton save = TestUi.button(dialog, "Save As...");
		edt(() -> save.doClick(0));
		assertEquals(expected, Files.readAllLines(new File(folder, "cup.m3u").toPath()));
		edt(() -> app.dispose());
	}

	private static Object[] toArray(ListModel<?> list)
	{
		Object[] items = new Object[list.getSize()];
		for (int i = 0; i < items.length; i++)
			items[i] = list.getElementAt(i);
		return items;
	}
}
