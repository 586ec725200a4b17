/*
 * Fills a list with the path of each announcement clip for the competition's rounds and writes
 * that list to a text file, one path per line. The constructor builds the list and buttons, calls
 * generatePlaylist so the list is full before the dialog shows, then makes it visible. Save As
 * writes the list model's entries in order. The editor supplies both the competition read on each
 * generation and the folder the file chooser opens in.
 */
package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Tools > Generate Audio Playlist: the announcement clips of every group of every round, in the
 * order they are played, savable as an .m3u playlist.
 */
@SuppressWarnings("serial")
public class PlaylistDialog extends JDialog
{
	private final MeldeDex editor;
	private final DefaultListModel<String> playlist = new DefaultListModel<String>();
	private final F3kFileFilter m3uFilter = new F3kFileFilter("m3u", "Playlist files (.m3u)");
	
	public PlaylistDialog(MeldeDex editor)
	{
		super(editor, "MeldeDex: Audio Playlist");
		this.editor = editor;
		
		JButton btnSave = new JButton("Save As...");
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { saveAs(); }
		});
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { setVisible(false); }
		});
		JPanel pnlBtns = new JPanel();
		pnlBtns.add(btnSave);
		pnlBtns.add(btnClose);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JScrollPane(new JList<String>(playlist)), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(pnlBtns, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0));
		add(panel);
		
		setSize(500, 600);
		setLocationRelativeTo(editor);
		generatePlaylist();
		setVisible(true);
	}
	
	// the clip files of the round's task, once for each of its groups
	public void generatePlaylist()
	{
		// Cleared first so calling this again rebuilds the list rather than appending to it.
		playlist.clear();
		Competition competition = editor.getCompetition();
		for (int round = 0; round < competition.getNumberOfRounds(); round++)
		{
			String[] clips = competition.getRoundTask(round).getPlaylist();
			// A round whose task has no playlist adds nothing, not even for its groups.
			if (clips == null)
				continue;
			// Groups run from 1 to the round's group count, so a round with 3 groups and clips {a,
			// b} adds audio/a.wav, audio/b.wav three times over, in that order.
			for (int group = 1; group <= competition.getGroupCount(round); group++)
				for (String clip : clips)
					playlist.addElement(AudioConstants.AUDIO_FOLDER + clip + AudioConstants.AUDIO_EXTENSION);
		}
	}
	
	private void saveAs()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select file name for saving the playlist");
		fileChooser.setFileFilter(m3uFilter);
		fileChooser.setCurrentDirectory(editor.getCurrentDir());
		if (fileChooser.showDialog(this, "Save") != JFileChooser.APPROVE_OPTION)
			return;
		
		// The folder is remembered as soon as a file is approved, even if the overwrite question
		// is then declined.
		editor.setCurrentDir(fileChooser.getCurrentDirectory());
		File file = fileChooser.getSelectedFile();
		// "final" becomes "final.m3u" and "final.M3U" is kept, but "final.txt" becomes
		// "final.txt.m3u".
		if (!F3kFileFilter.getExtension(file).equalsIgnoreCase("m3u"))
			file = new File(file.getAbsolutePath() + ".m3u");
		
		if (file.exists() && JOptionPane.showConfirmDialog(this,
				"File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?",
				"File exists", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		
		try (FileWriter writer = new FileWriter(file))
		{
			for (int i = 0; i < playlist.size(); i++)
				writer.write(playlist.get(i) + "\n");
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this,
				"Failed when writing to file \"" + file.getName() + "\":\n\n" + ex.getLocalizedMessage());
		}
	}
}
