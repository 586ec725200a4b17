package meldedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the program as a user does: starts the main window, clicks its menus and answers its
 * modal dialogs from a queue (an Integer picks a JOptionPane option, a File is chosen in a file
 * chooser, a Consumer handles the dialog itself; with the queue empty a message is acknowledged,
 * a file chooser cancelled and any other dialog closed). Every dialog's title and message is kept.
 */
final class TestUi
{
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	private static final Deque<Object> answers = new ConcurrentLinkedDeque<Object>();
	private static final Map<Window, Boolean> handled = Collections.synchronizedMap(new WeakHashMap<Window, Boolean>());

	interface Action
	{
		void run() throws Exception;
	}

	static
	{
		Thread answerer = new Thread(TestUi::answerDialogs, "dialog answerer");
		answerer.setDaemon(true);
		answerer.start();
	}

	static MeldeDex start(String fileName)
	{
		messages.clear();
		answers.clear();
		MeldeDex[] app = new MeldeDex[1];
		edt(() -> app[0] = new MeldeDex(fileName));
		edt(() -> {}); // a file given is loaded later on the event thread
		return app[0];
	}

	// pilots "Pilot 1" to "Pilot n" in the given rounds, in groups 1 to groups by start number
	static Competition contest(MeldeDex app, int pilots, int rounds, int groups)
	{
		edt(() ->
		{
			Competition competition = app.getCompetition();
			competition.setNumberOfRounds(rounds);
			for (int p = 0; p < pilots; p++)
			{
				Competitor pilot = new Competitor(competition, "Pilot", "" + (p + 1));
				competition.addCompetitor(pilot);
				for (int round = 0; round < rounds; round++)
					pilot.setGroup(round, p % groups + 1);
			}
			competition.setResultDirty();
			competition.fireChangeEvent();
		});
		return app.getCompetition();
	}

	static void edt(Action action)
	{
		Exception[] failure = new Exception[1];
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					action.run();
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			});
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		if (failure[0] != null)
			throw new RuntimeException(failure[0]);
	}

	static void answer(Object... replies)
	{
		Collections.addAll(answers, replies);
	}

	// clicks the menu item at the end of the path, for example "Export", "Pilot List"
	static void menu(MeldeDex app, String... path)
	{
		edt(() ->
		{
			Component[] items = app.getJMenuBar().getComponents();
			JMenuItem item = null;
			for (String text : path)
			{
				item = null;
				for (Component c : items)
					if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
						item = (JMenuItem) c;
				if (item == null)
					throw new IllegalArgumentException("no menu item " + text);
				if (item instanceof JMenu)
					items = ((JMenu) item).getMenuComponents();
			}
			item.doClick(0);
		});
	}

	static boolean anyMessage(String part)
	{
		synchronized (messages)
		{
			for (String message : messages)
				if (message.contains(part))
					return true;
		}
		return false;
	}

	static AbstractButton button(Container root, String text)
	{
		for (AbstractButton button : find(root, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		throw new IllegalArgumentException("no button " + text);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add((T) c);
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private static void answer(JDialog dialog)
	{
		List<JOptionPane> panes = find(dialog, JOptionPane.class);
		List<JFileChooser> choosers = find(dialog, JFileChooser.class);
		Object reply = answers.poll();
		String text = dialog.getTitle();
		if (!panes.isEmpty() && panes.get(0).getMessage() instanceof String)
			text += ": " + panes.get(0).getMessage();
		messages.add(text);

		if (reply instanceof Consumer)
			((Consumer<JDialog>) reply).accept(dialog);
		else if (!choosers.isEmpty())
		{
			if (reply instanceof File)
			{
				choosers.get(0).setSelectedFile((File) reply);
				choosers.get(0).approveSelection();
			}
			else
				choosers.get(0).cancelSelection();
		}
		else if (!panes.isEmpty())
			panes.get(0).setValue(reply instanceof Integer ? reply : JOptionPane.OK_OPTION);
		else
			dialog.setVisible(false);
	}

	private static void answerDialogs()
	{
		while (true)
		{
			try
			{
				Thread.sleep(30);
				SwingUtilities.invokeAndWait(() ->
				{
					for (Window window : Window.getWindows())
						if (window instanceof JDialog && window.isShowing() && ((JDialog) window).isModal()
								&& handled.put(window, true) == null)
							answer((JDialog) window);
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
