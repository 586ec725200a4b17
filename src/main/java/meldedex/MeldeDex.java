/*
 * Runs the main window of an F3K contest manager: a Swing frame that owns one Competition object
 * and shows it through seven editor panels in tabs, with menus for files, options, printing,
 * export and tools. All panels work on the competition held in the competition field. When New or
 * Open replaces that object, fireChangeEvent hands the new one to every panel; after in-place
 * edits, fireDataChangeEvent makes them refresh. Competitions are stored by Java object
 * serialization of the whole Competition, while exports write one panel's table model as delimited
 * text. The competition's changes-made flag drives the save prompts on New, Open and Exit, and
 * only a successful save clears it.
 */
package meldedex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

/**
 * Top-level frame whose constructor builds the whole interface and shows it, so creating one
 * instance starts the application.
 */
@SuppressWarnings("serial")
public class MeldeDex extends JFrame 
{
	
	private final JMenuBar mainMenuBar = new JMenuBar();
	
	/**
	 * Not final, because New and Open replace it. Listeners and menu actions read this field at
	 * the moment they run, not the instance that existed when they were built.
	 */
	private Competition competition;
	/**
	 * Panels in construction order: pilot list, tasks, start list, flight matrix, then round,
	 * total and team scores. Both fire methods walk this list, so a panel left out of it would
	 * never be handed a new competition.
	 */
	private final ArrayList<AbstractMeldeDexEditorPanel> editorPanels;
	private final AbstractMeldeDexEditorPanel registrationPane;
	private final AbstractMeldeDexEditorPanel tasksPane;
	private final AbstractMeldeDexEditorPanel startListPane;
	private final AbstractMeldeDexEditorPanel matrixPane;
	private final AbstractMeldeDexEditorPanel roundsPane;
	private final AbstractMeldeDexEditorPanel totalsPane;
	private final AbstractMeldeDexEditorPanel teamsPane;
	
	/**
	 * These indices follow the editorPanels order, where the start list comes before the flight
	 * matrix; in the tab strip the flight matrix sits at index 2 and the start list at 3.
	 */
	private final int REGISTRATION_PANE = 0;
	private final int TASKS_PANE = 1;
	private final int STARTLIST_PANE = 2;
	private final int MATRIX_PANE = 3;
	private final int ROUNDS_PANE = 4;
	private final int TOTALS_PANE = 5;
	private final int TEAMS_PANE = 6;
	
	private final JTabbedPane tabbedPane;
	
	/**
	 * File the current competition was read from or last saved to. It is null until then, which
	 * makes Save fall through to Save As.
	 */
	private File loadedFile;
	
	private Image f3kIcon;
	private Image f3kLogo;
	
    private JLabel lblCompName;
    private JTextField txtCompName;
	
	private F3kFileFilter f3kFilter;
	private F3kFileFilter csvFilter;
	private F3kFileFilter txtFilter;
	
	/**
	 * Directory the file choosers open in, updated whenever a chooser is approved; null lets
	 * JFileChooser use its default directory.
	 */
	private File currentDir;
	
	/**
	 * Created on the first use of the playlist menu item and reused afterwards.
	 */
	private PlaylistDialog playlistDialog;
	
	private final PrintUtils printUtils;


	/**
	 * The optional first argument names a competition file to open at start-up; any further
	 * arguments are ignored.
	 */
	public static void main(String[] args) 
	{
		String fName = null;
		if(args.length>0) fName = args[0];
		
		new MeldeDex(fName);
		
	}
	
	
	/**
	 * The menu bar is built before the competition exists, which works because its actions only
	 * read the competition field when they are chosen.
	 */
	public MeldeDex(String fName) 
	{
		setTitle("MeldeDex");
		
    	// Both images are looked up next to this class in the meldedex package.
    	URL imgURL = MeldeDex.class.getResource("f3k_logo.png");
        f3kIcon = new ImageIcon(imgURL).getImage();
        setIconImage(f3kIcon);
        
    	imgURL = MeldeDex.class.getResource("meldedex.png");
        f3kLogo = new ImageIcon(imgURL).getImage();

        lblCompName = new JLabel("Competition:");
		txtCompName = new JTextField();
		// keyReleased copies the trimmed text into the competition on every key release, so the
		// name is stored without a confirm step. It marks the data changed even when the key did
		// not alter the text, e.g. an arrow key.
		txtCompName.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{
				competition.setCompetitionName(txtCompName.getText().trim());
				competition.setChangesMade(true);				
			}
			
			public void keyPressed(KeyEvent e){}
			public void keyTyped(KeyEvent e){}
		});
	   
		
		createMenuBar();
		
		// This first competition is the one the panels are constructed with; later ones reach them
		// through fireChangeEvent.
		competition = new Competition(this);
		
		f3kFilter = new F3kFileFilter("f3k", "MeldeDex files (.f3k)");
		csvFilter = new F3kFileFilter("csv", "Comma separated value files (.csv)");
		txtFilter = new F3kFileFilter("txt", "Text files (.txt)");
		
		editorPanels = new ArrayList<AbstractMeldeDexEditorPanel>();
		
		registrationPane = new RegistrationPane(competition);
		editorPanels.add(registrationPane);
		
		tasksPane = new TasksPane(competition);
		editorPanels.add(tasksPane);
	
		startListPane = new StartListPane(competition);
		editorPanels.add(startListPane);
		
		matrixPane = new GroupsPane(competition);
		editorPanels.add(matrixPane);
		
		roundsPane = new RoundScoresPane(competition);
		editorPanels.add(roundsPane);
		
		totalsPane = new TotalScoresPane(competition);
		editorPanels.add(totalsPane);

		teamsPane = new TeamScoresPane(competition);
		editorPanels.add(teamsPane);

		tabbedPane = new JTabbedPane();
		
		tabbedPane.addTab("Pilot List",registrationPane);
		tabbedPane.addTab("Task List",tasksPane);
		tabbedPane.addTab("Flight Matrix",matrixPane);
		tabbedPane.addTab("Start List",startListPane);
		tabbedPane.addTab("Round Scores",roundsPane);
		tabbedPane.addTab("Total Scores",totalsPane);
		tabbedPane.addTab("Team Scores",teamsPane);
		
		// Each tab switch asks only the newly shown panel to refresh, so data edited in another
		// tab is redrawn when the user opens this one.
		tabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e) 
			{
				// tab order differs from editorPanels order, so refresh the shown panel itself
				((AbstractMeldeDexEditorPanel) tabbedPane.getSelectedComponent()).dataChanged();
			}
		});
		
        // Two-row grid: the name label and a horizontally stretching text field on row 0, then the
        // tabs spanning both columns on row 1, taking all spare space through weights 1,1.
        JPanel contentPane = new JPanel(new GridBagLayout());
        
        contentPane.add(lblCompName, new GridBagConstraints(
				0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 10, 3, 3), 0, 0));
        
        contentPane.add(txtCompName,new GridBagConstraints(
        		1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
        		GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 10), 0, 0));
        
        contentPane.add(tabbedPane,new GridBagConstraints(
        		0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER,
        		GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        
        contentPane.setOpaque(true);
        
        setContentPane(contentPane);
		
        super.setSize(1100,600);		
		super.setLocationRelativeTo(null);
		super.setVisible(true);

		// Closing the window does nothing by itself. The listener routes it through
		// exitApplication, which keeps the window open if the user cancels or the save does not
		// complete.
		super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				exitApplication();
			}
		});
				
		if(fName!=null)
		{
	    	final File file = new File(fName);
	    	// The start directory is taken from the file only if the file exists. Otherwise
	    	// currentDir stays null and the load below throws a FileNotFoundException, an
	    	// IOException, which the error dialog reports.
	    	if(file.exists()) currentDir = file.getParentFile();
			
        	// Loading is queued on the event dispatch thread, where Swing components such as the
        	// panels and the title are meant to be changed.
        	SwingUtilities.invokeLater(new Runnable() 
				{
            		public void run() 
            		{
            			try
            			{
            				loadFromFile(file);
            			}
            			catch(IOException ex)
            			{
            				JOptionPane.showMessageDialog(
            					MeldeDex.this,
            					"Failed when trying to read file \"" + file.getName() +
            					"\"\nError message:\n\n\"" + ex.getLocalizedMessage() + "\"",
            					"Error reading data file", JOptionPane.ERROR_MESSAGE);            				
            			}
            		}
				});
	    }
		else
		{
			// Without a file, the panels still need one refresh to display the empty competition
			// they were built with.
			fireDataChangeEvent();
		}
		
		// Instantiate the class that contains all printing routines
		printUtils = new PrintUtils(MeldeDex.this);
		
	}

	
	private void exitApplication()
	{
		// YES saves first, and an unsaved competition goes through Save As. CANCEL, closing the
		// dialog, or a save that is cancelled or fails keeps the application running; NO exits
		// without saving.
		if(competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(
					MeldeDex.this,
					"You are about to close your data.\nSave changes before closing?",
					"Save data?", JOptionPane.YES_NO_CANCEL_OPTION);

			if(reply == JOptionPane.YES_OPTION) save(loadedFile);
			// This relies on save clearing changesMade only on success. After YES, the flag
			// decides whether to exit; after CANCEL or a closed dialog, the flag is still set, so
			// the method returns.
			if(reply != JOptionPane.NO_OPTION && competition.changesMade()) return;
		}
		
		System.exit(0);
	}

	
	public Competition getCompetition()
	{
		return competition;
	}
	
	
	public AbstractMeldeDexEditorPanel getRegistrationPane(){return registrationPane;}
	public AbstractMeldeDexEditorPanel getTasksPane(){return tasksPane;}
	public AbstractMeldeDexEditorPanel getStartListPane(){return startListPane;}
	public AbstractMeldeDexEditorPanel getGroupsPane(){return matrixPane;}
	public AbstractMeldeDexEditorPanel getTimesPane(){return roundsPane;}
	public AbstractMeldeDexEditorPanel getTotalPane(){return totalsPane;}
	public AbstractMeldeDexEditorPanel getTeamsPane(){return teamsPane;}
	
	public File getLoadedFile(){return loadedFile;}
	
	public File getCurrentDir(){return currentDir;}
	public void setCurrentDir(File currentDir){this.currentDir = currentDir;}
	
	
	
	
	
	
	/**
	 * Returns the chosen export file, with a .txt or .csv ending added when needed. It returns
	 * null when the user cancels the chooser or declines to overwrite an existing file, and
	 * exportTable treats null as nothing to do.
	 */
	private File chooseFileExport(String dlgTitle)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(dlgTitle);
		fileChooser.addChoosableFileFilter(txtFilter);
		fileChooser.addChoosableFileFilter(csvFilter);
		fileChooser.setCurrentDirectory(currentDir);
		
		File file;
		
		int returnVal = fileChooser.showDialog(MeldeDex.this,"Export");
		if(returnVal==JFileChooser.APPROVE_OPTION)
		{
			currentDir = fileChooser.getCurrentDirectory();
			file = fileChooser.getSelectedFile();
			
			// When getExtension gives neither csv nor txt in any case, the extension of the
			// selected filter is appended to the full path. Under the all-files filter csv is
			// used, so a name without either ending is exported as comma or semicolon separated.
			String ext = F3kFileFilter.getExtension(file);
			if (!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("txt"))
			{
				if (fileChooser.getFileFilter() == txtFilter)
					file = new File(file.getAbsolutePath() + ".txt");
				else if (fileChooser.getFileFilter() == csvFilter)
					file = new File(file.getAbsolutePath() + ".csv");
				else
					file = new File(file.getAbsolutePath() + ".csv"); //default	
			}
			
			// Only YES overwrites; NO, CANCEL and closing the prompt all return null, so nothing
			// is exported and the user must start again from the menu. currentDir has already
			// moved to the chosen folder.
			if(file.exists())
			{
				int reply = JOptionPane.showConfirmDialog(MeldeDex.this,
					"File \"" + file.getName() + "\" exists.\n" +
					"Do you want to overwrite it?",
					"File exists", JOptionPane.YES_NO_CANCEL_OPTION);
				if(reply!=JOptionPane.YES_OPTION) return null;
			}
			
			return file;
			
		}
		
		return null;
		
	}
	
	
	
	
	/**
	 * Writes a header row of column names and then nrow data rows, joining each row's cells with
	 * the separator and ending it with a newline. A maxRows above zero fixes the row count; zero
	 * or negative writes every row of the model.
	 */
	private void exportTable(TableModel tableModel, File file, int maxRows)
	{
		if(file == null) return;
			
		// the file is closed also when writing fails
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
		{
			int ncol = tableModel.getColumnCount();
			int nrow = tableModel.getRowCount();
			if(maxRows > 0)	{nrow = maxRows;}
			
			// Separator choice is comma by default. It becomes a semicolon when the default locale
			// writes decimals with a comma, so a value such as 2,5 is not split into two fields. A
			// .txt file uses tab, which overrides both.
			String separator = ",";
			NumberFormat format = NumberFormat.getNumberInstance();
			if (format instanceof DecimalFormat) 
			{
				DecimalFormat f = (DecimalFormat)format;
				if (f.getDecimalFormatSymbols().getDecimalSeparator() == ',')
					separator = ";";
			}

			// Any case, as chooseFileExport accepts it: "scores.TXT" is tab separated too.
			if (F3kFileFilter.getExtension(file).equalsIgnoreCase("txt"))
				separator = "\t";
			
			
			//write header row
			writer.write(tableModel.getColumnName(0));
			for(int i=1;i<ncol;i++)	
				writer.write(separator + tableModel.getColumnName(i));
			writer.write("\n");

			//write the rest of the rows
			for(int row=0;row<nrow;row++)
			{				
				String val = tableModel.getValueAt(row,0).toString();
				
				// Quoting applies only to comma-separated output. A value holding a comma or a
				// double quote is wrapped in quotes with each inner quote doubled, e.g. a,"b"
				// becomes "a,""b""". Header names and values in semicolon- or tab-separated output
				// are written as they are.
				if(separator.equals(",") && (val.indexOf(',')>=0 || val.indexOf('\"')>=0))
				{
					val = val.replace("\"","\"\"");
					val = "\"" + val + "\"";
				}
				
				writer.write(val);
				
				for(int col=1;col<ncol;col++)
				{
					// Cells after the first that hold null are written as empty fields.
					val = (tableModel.getValueAt(row,col)==null) ? "" : tableModel.getValueAt(row,col).toString();
							
					if(separator.equals(",") && (val.indexOf(',')>=0 || val.indexOf('\"')>=0))
					{
						val = val.replace("\"","\"\"");
						val = "\"" + val + "\"";
					}
					
					writer.write(separator + val);
				}
			
				writer.write("\n");
			}
		} 
		catch (IOException ex) 
		{
			// A write failure is reported in a message, and whatever part of the file was already
			// written stays on disk.
			JOptionPane.showMessageDialog(this,
				"Failed when writing to file \"" + file.getName() + "\":\n\n" +
				ex.getLocalizedMessage());
		}
	}
	

	
	
	private void exportPilotList()
	{
		File file = chooseFileExport("Select file name for exporting Pilot List");
		// Limits the pilot list export to the number of registered competitors, leaving out table
		// rows past that count; the other exports pass -1 for all rows. A count of zero is not
		// above zero, so in that case every model row is written.
		exportTable(registrationPane.getTableModel(),file,competition.getCompetitorCount());
	}
	
	
	private void exportTaskList()
	{
		File file = chooseFileExport("Select file name for exporting Task List");
		exportTable(tasksPane.getTableModel(),file,-1);
	}
	
	
	private void exportFlightMatrix()
	{
		File file = chooseFileExport("Select file name for exporting Flight Matrix");
		exportTable(matrixPane.getTableModel(),file,-1);
	}
	
	
	private void exportStartList()
	{
		File file = chooseFileExport("Select file name for exporting Start List");
		exportTable(startListPane.getTableModel(),file,-1);
	}
	
	
	private void exportRoundScores()
	{
		File file = chooseFileExport("Select file name for exporting Round Scores");
		exportTable(roundsPane.getTableModel(),file,-1);
	}

	
	private void exportTotalScores()
	{
		File file = chooseFileExport("Select file name for exporting Total Scores");
		exportTable(totalsPane.getTableModel(),file,-1);
	}

	
	
	/**
	 * Builds the menus. Each item wraps an AbstractAction whose actionPerformed calls a method of
	 * this frame or of printUtils at the moment the item is chosen.
	 */
	private void createMenuBar()
	{


		//Create menus
		
		JMenu fileMenu = new JMenu("File");
		mainMenuBar.add(fileMenu);
			
		// The instance initializer block in each anonymous action sets its keyboard shortcut, here
		// Ctrl+N; Open and Save use Ctrl+O and Ctrl+S in the same way.
		fileMenu.add(new JMenuItem(new AbstractAction("New")
		{
			{ putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK)); }
			public void actionPerformed(ActionEvent e) { createNewCompetition(); }
		}));
		
		fileMenu.add(new JMenuItem(new AbstractAction("Open")
		{
			{ putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK)); }
			public void actionPerformed(ActionEvent e) { chooseFileOpen(); }
		}));
		
		fileMenu.add(new JMenuItem(new AbstractAction("Save")
		{
			{ putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK)); }				
			public void actionPerformed(ActionEvent e) { save(loadedFile); }
		}));
				
		fileMenu.add(new JMenuItem(new AbstractAction("Save As...")
		{
			public void actionPerformed(ActionEvent e) { saveAs(); }
		}));
		
		fileMenu.add(new JMenuItem(new AbstractAction("Exit")
		{
			public void actionPerformed(ActionEvent e) { exitApplication(); }
		}));
		

		JMenu editMenu = new JMenu("Edit");
		mainMenuBar.add(editMenu);
		
		editMenu.add(new JMenuItem(new AbstractAction("Options")
		{
			public void actionPerformed(ActionEvent e) { showOptionsDialog(); }
		}));

		
		
		JMenu printMenu = new JMenu("Print");
		mainMenuBar.add(printMenu);
		
		printMenu.add(new JMenuItem(new AbstractAction("Flight Matrix")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printFlightMatrix(); }
		}));
		
		
		JMenu scoreCardsMenu = new JMenu("Pilot Score Books");
		printMenu.add(scoreCardsMenu);
		
		scoreCardsMenu.add(new JMenuItem(new AbstractAction("8 Cards per Page")
		{
			// The argument is the cards-per-page count named on the item; the four items in each
			// card menu pass 8, 6, 4 and 2.
			public void actionPerformed(ActionEvent e) { printUtils.printScoreCards(8); }
		}));

		scoreCardsMenu.add(new JMenuItem(new AbstractAction("6 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printScoreCards(6); }
		}));

		scoreCardsMenu.add(new JMenuItem(new AbstractAction("4 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printScoreCards(4); }
		}));

		scoreCardsMenu.add(new JMenuItem(new AbstractAction("2 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printScoreCards(2); }
		}));


		JMenu officialCardsMenu = new JMenu("Official Timechecker Cards");
		printMenu.add(officialCardsMenu);
		
		officialCardsMenu.add(new JMenuItem(new AbstractAction("8 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printOfficialScoreCards(8);}
		}));

		officialCardsMenu.add(new JMenuItem(new AbstractAction("6 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printOfficialScoreCards(6);}
		}));

		officialCardsMenu.add(new JMenuItem(new AbstractAction("4 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printOfficialScoreCards(4);}
		}));

		officialCardsMenu.add(new JMenuItem(new AbstractAction("2 Cards per Page")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printOfficialScoreCards(2);}
		}));
		
		
		JMenu bibNumbersMenu = new JMenu("Pilot Bib Numbers");
		printMenu.add(bibNumbersMenu);
		
		bibNumbersMenu.add(new JMenuItem(new AbstractAction("Full Page Size")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printBibNumbersFullPage(); }
		}));
		
		bibNumbersMenu.add(new JMenuItem(new AbstractAction("Half Page Size")
		{
			public void actionPerformed(ActionEvent e) { printUtils.printBibNumbersHalfPage(); }
		}));
		

		printMenu.add(new JMenuItem(new AbstractAction("Start List")
		{
			public void actionPerformed(ActionEvent e)
			{
				printUtils.printStartList();
			}
		}));
		
		
		printMenu.add(new JMenuItem(new AbstractAction("Round Scores")
		{
			public void actionPerformed(ActionEvent e) 
			{
				printUtils.printSelectedRoundScores();
			}
		}));
		
		printMenu.add(new JMenuItem(new AbstractAction("Total Scores")
		{
			public void actionPerformed(ActionEvent e) 
			{
				printUtils.printTotalScores();
			}
		}));
		
		printMenu.add(new JMenuItem(new AbstractAction("Team Scores")
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Team score printing stops with an error message when the competition reports no
				// teams, and nothing is sent to printUtils.
				if(!competition.haveTeams())
				{
					JOptionPane.showMessageDialog(
							MeldeDex.this,
							"You must define teams of 2 or more pilots to print team scores",
							"No valid teams",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				printUtils.printTeamScores();
			}
		}));

		
		
		JMenu exportMenu = new JMenu("Export");
		mainMenuBar.add(exportMenu);
		
		exportMenu.add(new JMenuItem(new AbstractAction("Pilot List")
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				exportPilotList();
			}
		}));
		
		exportMenu.add(new JMenuItem(new AbstractAction("Task List")
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				exportTaskList();
			}
		}));
		
		exportMenu.add(new JMenuItem(new AbstractAction("Flight Matrix")
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				exportFlightMatrix();
			}
		}));

		exportMenu.add(new JMenuItem(new AbstractAction("Start List")
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				exportStartList();
			}
		}));

		exportMenu.add(new JMenuItem(new AbstractAction("Round Scores")
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				exportRoundScores();
			}
		}));
		
		exportMenu.add(new JMenuItem(new AbstractAction("Total Scores")
		{
			public void actionPerformed(ActionEvent e) 
			{ 
				exportTotalScores();
			}
		}));

		
		
		JMenu toolsMenu = new JMenu("Tools");
		mainMenuBar.add(toolsMenu);
		
		toolsMenu.add(new JMenuItem(new AbstractAction("Generate Audio Playlist")
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The first choice only constructs the dialog. Later choices show the existing
				// instance again and call generatePlaylist on it.
				if(playlistDialog==null)
				{
					playlistDialog = new PlaylistDialog(MeldeDex.this);
				}
				else
				{
					playlistDialog.setVisible(true);
					playlistDialog.generatePlaylist();
				}
			}
		}));
		
		toolsMenu.add(new JMenuItem(new AbstractAction("Merge Results Into F3K Tour Table")
		{
			public void actionPerformed(ActionEvent e) 
			{
				MergeResultsUtils.mergeResults(MeldeDex.this);
			}
		}));

		
		
		JMenu helpMenu = new JMenu("Help");
		mainMenuBar.add(helpMenu);
		
		helpMenu.add(new JMenuItem(new AbstractAction("Help")
		{
			public void actionPerformed(ActionEvent e) { showHelpDialog(); }
		}));
		
		helpMenu.add(new JMenuItem(new AbstractAction("About MeldeDex")
		{
			public void actionPerformed(ActionEvent e) { showAboutDialog(); }
		}));

		
		
		setJMenuBar(mainMenuBar);
		
	}

	
	
	/**
	 * Replaces the competition with a fresh one after confirming that unsaved changes may be
	 * dropped; only YES continues.
	 */
	private void createNewCompetition()
	{		
		if(competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(
				this,
				"You are about to close your data.\n" +
				"All unsaved changes will be lost.\n" +
				"Continue?",
				"Discard unsaved changes?",
				JOptionPane.YES_NO_OPTION);
			
			if(reply != JOptionPane.YES_OPTION) return;
		}
		
		
		// Clearing loadedFile makes the next Save ask for a file name. The panels receive the new
		// object through fireChangeEvent, since each was built with the previous one.
		competition = new Competition(MeldeDex.this);	
		loadedFile = null;
		setTitle("MeldeDex");
		tabbedPane.setSelectedIndex(0);
		
		fireChangeEvent();
		
	}
	
	
	/**
	 * The discard question comes before the chooser, so cancelling the chooser afterwards keeps
	 * the current competition unchanged.
	 */
	private void chooseFileOpen()
	{		
		if(competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(
				this,
				"You are about to close your data.\n" +
				"All unsaved changes will be lost.\n" +
				"Continue?",
				"Discard unsaved changes?",
				JOptionPane.YES_NO_OPTION);
			
			if(reply != JOptionPane.YES_OPTION) return;
		}
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select MeldeDex file to open");
		fileChooser.setFileFilter(f3kFilter);
		fileChooser.setCurrentDirectory(currentDir);
		int returnVal = fileChooser.showDialog(MeldeDex.this,"Open");
		if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
			currentDir = fileChooser.getCurrentDirectory();
			File file = fileChooser.getSelectedFile();
			try 
			{
				loadFromFile(file);
			} 
			catch (IOException ex) 
			{
				JOptionPane.showMessageDialog(this,
						"Failed when trying to read file \"" + file.getName() +
						"\"\nError message:\n\n\"" + ex.getLocalizedMessage() + "\"",
						"Error reading data file", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	

	
	/**
	 * Reads one serialized Competition from the file and makes it current. The competition field
	 * changes only after readObject succeeds, and loadedFile and the title change only after the
	 * whole try block completes. An IOException, including a wrapped ClassNotFoundException,
	 * leaves loadedFile and the title as they were for the caller to report.
	 */
	private void loadFromFile(File file) throws IOException
	{
		// Both streams are closed when reading ends, whether it succeeded or failed.
		try (FileInputStream fs = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(fs))
		{
			// The filter admits classes of the Competition's package and of the java.base module,
			// and rejects every other class named in the stream, making readObject throw an
			// InvalidClassException. It must be set before the first readObject call.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					Competition.class.getPackage().getName() + ".*;java.base/*;!*"));
			
			competition = (Competition) ois.readObject();
			// Links the read competition back to this frame, as new Competition(this) does for a
			// new one. setResultDirty marks its results, the same call showOptionsDialog makes
			// after changing the dropped-score maximum.
			competition.setEditor(this);
			competition.setResultDirty();
			txtCompName.setText(competition.getCompetitionName());
			// Hands the loaded object to every panel; after that, the tab reset below shows the
			// pilot list first.
			fireChangeEvent();
		} 
		catch (ClassNotFoundException e)
		{
			// a class the stream names that this program lacks, as in a file of another version
			throw new IOException(e);
		}

		loadedFile = file;
		setTitle(String.format("MeldeDex: \"%s\"", file.getName()));
		tabbedPane.setSelectedIndex(0);
	}
	
	
	/**
	 * Asks for a target file, adds .f3k where needed, confirms any overwrite, then saves.
	 * Answering NO to the overwrite prompt reopens the chooser through a recursive call, so each
	 * NO adds one nested call until the user picks a new name or cancels.
	 */
	private void saveAs()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select file name for saving MeldeDex data");
		fileChooser.setFileFilter(f3kFilter);
		fileChooser.setCurrentDirectory(currentDir);
		int returnVal = fileChooser.showDialog(MeldeDex.this, "Save");
		if (returnVal == JFileChooser.APPROVE_OPTION) 
		{	
			currentDir = fileChooser.getCurrentDirectory();
			File file = fileChooser.getSelectedFile();
			if(file==null) return;
			
			// When getExtension gives f3k in any case, the name is kept; anything else has ".f3k"
			// appended to the full path.
			String ext = F3kFileFilter.getExtension(file);
			if (!ext.equalsIgnoreCase("f3k"))
				file = new File(file.getAbsolutePath() + ".f3k");	
			
			if(file.exists())
			{	
				int reply = JOptionPane.showConfirmDialog(this,
					"File \"" + file.getName() + "\" exists.\n" +
					"Do you want to overwrite it?",
					"File exists", JOptionPane.YES_NO_CANCEL_OPTION);
				
				if(reply == JOptionPane.NO_OPTION)
				{
					// Answering No asks for another name by calling this again; only Cancel or
					// closing the dialog abandons the save.
					saveAs();
					return;
				}
				
				if(reply == JOptionPane.CANCEL_OPTION || reply == JOptionPane.CLOSED_OPTION)
				{
					return;
				}
			}
			
			// a file that could not be written is not taken as the competition's file
			if(!save(file)) return;
			// The file becomes the Save target and appears in the title only after a successful
			// write.
			loadedFile = file;
			setTitle(String.format("MeldeDex: \"%s\"", file.getName()));	
		}
	}
	
	
	/**
	 * A null file means nothing has been saved yet, so the user is asked for a name instead.
	 * Returns true when the competition was written, or, for a null file, when Save As left no
	 * unsaved changes.
	 */
	private boolean save(File file)
	{					
		if(file==null)
		{
			saveAs();
			// saveAs does not report its outcome, so the changes flag is read instead: a
			// successful save cleared it, while a cancelled chooser or a failed write leaves it
			// set. With no changes pending beforehand, this returns true even if the user
			// cancelled.
			return !competition.changesMade();
		}

		// the file is closed also when writing fails
		try (FileOutputStream fs = new FileOutputStream(file))
		{
			// Closing the ObjectOutputStream flushes the serialized bytes to the file. The changes
			// flag is cleared only after that, so any exception here keeps the data marked
			// unsaved.
			ObjectOutputStream oos = new ObjectOutputStream(fs);
			oos.writeObject(competition);
			oos.close();
			competition.setChangesMade(false);
			return true;
		} 
		catch (IOException ex) 
		{
			JOptionPane.showMessageDialog(this,
				"Failed when writing to file \"" + file.getName() + "\":\n\n" +
				ex.getLocalizedMessage());
		}
		return false;
	}
	
	
	/**
	 * Use after the competition object itself is replaced. Each panel receives the current object
	 * through dataStructureChanged, then the name field is reloaded from it and keyboard focus
	 * moves to the next component.
	 */
	public void fireChangeEvent()
	{
		for(AbstractMeldeDexEditorPanel aPanel : editorPanels) 
		{
			aPanel.dataStructureChanged(competition);
		}
		
		txtCompName.setText(competition.getCompetitionName());
		txtCompName.transferFocus();
	}
	
	
	/**
	 * Use after the current competition is edited in place. Each panel is told to refresh through
	 * dataChanged, which passes no object, so it suits only edits to the competition the panels
	 * were last given.
	 */
	public void fireDataChangeEvent()
	{
		for(AbstractMeldeDexEditorPanel aPanel : editorPanels) 
		{
			aPanel.dataChanged();
		}
		
		txtCompName.setText(competition.getCompetitionName());
		txtCompName.transferFocus();
	}



	/**
	 * Shows four option groups filled from the competition. On OK, it writes back each setting
	 * that differs and marks changes only for those; Cancel or closing the dialog discards every
	 * selection.
	 */
	private void showOptionsDialog()
	{
		boolean useLastCommaFirst,useLetters,useSeconds;
		ActionListener listener;
		
		JPanel panel = new JPanel(new GridBagLayout());
		
		int row = 0;
		
		// pilot name format
		JLabel lblLastNameFormat = new JLabel("Pilot name format in Round Scores and Total Scores tables:");
		JRadioButton radioLastCommaFirst = new JRadioButton("\"Last, First\" (\"Shmoe, Joe\")");
		JRadioButton radioFirstLast = new JRadioButton("\"First Last\" (\"Joe Shmoe\")");
		JPanel panel1 = new JPanel();
		panel1.add(radioFirstLast);
		panel1.add(radioLastCommaFirst);
		ButtonGroup group1 = new ButtonGroup();
		group1.add(radioFirstLast);
		group1.add(radioLastCommaFirst);
		radioLastCommaFirst.setSelected(competition.isUseLastCommaFirstNameFormat());
		radioFirstLast.setSelected(!competition.isUseLastCommaFirstNameFormat());
				
		panel.add(lblLastNameFormat,new GridBagConstraints(
				0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(panel1,new GridBagConstraints(
				0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		
		
		
		// group names
		JLabel lblGroupNameUseLetters = new JLabel("Group name format in Flight Matrix and Round Scores tables:");
		JRadioButton radioGroupNameLetters = new JRadioButton("Letters (A,B,C,...)");
		JRadioButton radioGroupNameNumbers = new JRadioButton("Numbers (1,2,3,...)");
		JPanel panel2 = new JPanel();
		panel2.add(radioGroupNameLetters);
		panel2.add(radioGroupNameNumbers);
		ButtonGroup group2 = new ButtonGroup();
		group2.add(radioGroupNameLetters);
		group2.add(radioGroupNameNumbers);
		radioGroupNameLetters.setSelected(competition.useLetterGroupNames());
		radioGroupNameNumbers.setSelected(!competition.useLetterGroupNames());
		
		panel.add(lblGroupNameUseLetters,new GridBagConstraints(
				0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 5, 0, 5), 0, 0));
		panel.add(panel2,new GridBagConstraints(
				0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		
		
		// times format
		JLabel lblTimeFormat = new JLabel("Flight times format in Round Scores tables:");
		JRadioButton radioTimeUseMinSecs = new JRadioButton("Mins:Secs (\"1:23\")");
		JRadioButton radioTimeUseSeconds = new JRadioButton("Seconds only (\"83\")");
		JPanel panel3 = new JPanel();
		panel3.add(radioTimeUseMinSecs);
		panel3.add(radioTimeUseSeconds);
		ButtonGroup group3 = new ButtonGroup();
		group3.add(radioTimeUseMinSecs);
		group3.add(radioTimeUseSeconds);
		radioTimeUseMinSecs.setSelected(!competition.isUseSecondsForFlightTimes());
		radioTimeUseSeconds.setSelected(competition.isUseSecondsForFlightTimes());
		
		panel.add(lblTimeFormat, new GridBagConstraints(
				0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE,new Insets(15, 5, 0, 5), 0, 0));
		panel.add(panel3,new GridBagConstraints(
				0, row++, 1, 1,	0,0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 25, 0, 5), 0, 0));
		
		
		// number of dropped scores
		int maxDrops;
		JLabel lblDroppedRounds = new JLabel("Number of dropped scores:");
		JRadioButton radioDroppedScoresUseF3K = new JRadioButton("Use F3K rules");
		JRadioButton radioDroppedScoresMax = new JRadioButton("Maximum number of dropped scores:");
		JTextField txtMaxDrops = new JTextField(3);
		JPanel panel4 = new JPanel();
		panel4.add(radioDroppedScoresUseF3K);
		panel4.add(radioDroppedScoresMax);
		panel4.add(txtMaxDrops);
		ButtonGroup group4 = new ButtonGroup();
		group4.add(radioDroppedScoresMax);
		group4.add(radioDroppedScoresUseF3K);
		maxDrops = competition.getMaxDroppedScores();
		// A negative maximum means dropped scores follow F3K rules. Zero or more means a fixed
		// maximum, shown in the text field, which is editable only in that mode.
		radioDroppedScoresUseF3K.setSelected(maxDrops < 0);
		radioDroppedScoresMax.setSelected(maxDrops >= 0);	
		txtMaxDrops.setEnabled(maxDrops >= 0);
		txtMaxDrops.setEditable(maxDrops >= 0);
		if(maxDrops >= 0) txtMaxDrops.setText("" + maxDrops);
		
		panel.add(lblDroppedRounds,new GridBagConstraints(
				0, row++, 1, 1,	0,0, GridBagConstraints.WEST,
				GridBagConstraints.NONE,new Insets(15, 5, 0, 5), 0, 0));
		panel.add(panel4,new GridBagConstraints(
				0, row++, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 25, 10, 5), 0, 0));
		
		// Keeps the text field in step with the radio buttons while the dialog is open. Choosing
		// F3K rules clears and locks the field. Choosing the fixed maximum unlocks it and fills in
		// the stored maximum, or 1 when the competition currently uses F3K rules, replacing any
		// text already typed.
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(radioDroppedScoresUseF3K.isSelected())
				{
					txtMaxDrops.setText(null);
					txtMaxDrops.setEnabled(false);
					txtMaxDrops.setEditable(false);
				}
				else
				{
					txtMaxDrops.setEnabled(true);
					txtMaxDrops.setEditable(true);
					int nDrops = competition.getMaxDroppedScores();
					if (nDrops < 0)
						nDrops = 1;
					txtMaxDrops.setText("" + nDrops);
				}	
			}
		};

		radioDroppedScoresUseF3K.addActionListener(listener);
		radioDroppedScoresMax.addActionListener(listener);
		
		
		int reply = JOptionPane.showConfirmDialog(
				MeldeDex.this, panel,
				"Competition Options", JOptionPane.OK_CANCEL_OPTION , JOptionPane.PLAIN_MESSAGE);
		      
		if (reply == JOptionPane.OK_OPTION)
		{
			// Each setting is written and flagged only when it differs from the stored value, so
			// pressing OK without altering anything leaves the competition unchanged.
			useLastCommaFirst = radioLastCommaFirst.isSelected();
			if (competition.isUseLastCommaFirstNameFormat() != useLastCommaFirst)
			{
				competition.setUseLastCommaFirstNameFormat(useLastCommaFirst);
				competition.setChangesMade(true);
			}
			
			useLetters = radioGroupNameLetters.isSelected();
			if (competition.useLetterGroupNames() != useLetters)
			{
				competition.setUseLetterGroupNames(useLetters);
				competition.setChangesMade(true);
			}
			
			useSeconds = radioTimeUseSeconds.isSelected();
			if (competition.isUseSecondsForFlightTimes() != useSeconds)
			{
				competition.setUseSecondsForFlightTimes(useSeconds);
				competition.setChangesMade(true);
			}

			try 
			{ 
				if(radioDroppedScoresUseF3K.isSelected())
				{
					maxDrops = -1;
				}
				else
				{
					// Accepted values are 0 to 5. Text such as "7", "-2", "abc" or an empty field
					// raises NumberFormatException, so only the error message follows: the stored
					// maximum stays as it was, while the three settings above remain applied.
					maxDrops = Integer.parseInt(txtMaxDrops.getText());
					if (maxDrops < 0 || maxDrops > 5)
						throw new NumberFormatException();
				}
				
				if (competition.getMaxDroppedScores() != maxDrops)
				{
					competition.setMaxDroppedScores(maxDrops);
					competition.setChangesMade(true);
					// A new maximum also marks the results through setResultDirty, which the three
					// display settings above do not.
					competition.setResultDirty();
				}
			} 
			catch (NumberFormatException e) 
			{
				JOptionPane.showMessageDialog(MeldeDex.this, 
					"Invalid value for \"Maximum number of dropped scores\". Must be an integer between 0 and 5.",
					"Invalid value", JOptionPane.ERROR_MESSAGE);
			}
			
			// Refreshes whenever the competition has any unsaved changes, including ones made
			// before the dialog opened, not only those made here.
			if(competition.changesMade())
			{
				fireDataChangeEvent();
			}			
		}
	}

	
	
	private void showAboutDialog()
	{
		// The dialog paints its normal content first, then draws the logo image and the text lines
		// over it at fixed offsets from the point (30, 60).
		JDialog aboutDialog = new JDialog(MeldeDex.this)
		{
			public void paint(Graphics g)
			{
				super.paint(g);
				g.setColor(Color.black);
				g.setFont(new Font("Serif",Font.BOLD,32));
				int x = 30;
				int y = 60;
				g.drawImage(f3kLogo,x,y,null);
				y = y+ 0;
				x = x+ 20;
				g.drawString("MeldeDex", 	x+120, y+10);
				g.setFont(new Font("Serif",Font.BOLD,16));
				g.drawString("Version 8.5,   April-2011", x+120,y+30);
				g.drawString("F3K Contest Managing Software", x+120,y+50);
				g.drawString("2007-2009,  Alex Sample", 	x+120,y+70);
				g.drawString("2010-2011,  Sam Example", 	x+120,y+90);
			}
		};
		
		aboutDialog.setTitle("About MeldeDex");
		aboutDialog.setSize(410, 200);
		aboutDialog.setResizable(false);
		aboutDialog.setLocationRelativeTo(MeldeDex.this);
		// Modal, so setVisible blocks until the user closes the dialog.
		aboutDialog.setModal(true);
		aboutDialog.setVisible(true);
	}
	
	
	/**
	 * Builds a read-only, line-wrapped text area of fixed help text and shows it in a separate
	 * window; each call creates a new window.
	 */
	private void showHelpDialog()
	{
		JTextArea textArea = new JTextArea(30,20);
		textArea.setMargin(new Insets(10,10,10,10));
		textArea.setFont(new Font(null,Font.PLAIN,13));
		textArea.setLineWrap(true);

		textArea.append("MeldeDex is a program for managing F3K contests.\n");
		textArea.append("\n");
		textArea.append("Functional description:\n");
		textArea.append(" \n");

		textArea.append("Pilot List:\tAdd new competitor by entering a name in any empty row or paste a new list of pilots copied from Excel.\n");
		textArea.append("\tWhen pasting data from Excel, copy a block of data (names, freqiencies, etc.) using Ctr+C keys, \n");
		textArea.append("\tthen select the left-top destination cell in the pilots table and paste using Ctr+V keys.\n");
		textArea.append("\tTo delete competitors from the list, highlight the names, then hit DELETE button.\n");
		textArea.append("\tFirst frequency is used for generating the flight groups. Frequencies \"2.4\" and \"2,4\" are not checked for conflicts.\n");
		textArea.append("\tSecond frequency is not used for generating the flight groups. It is there only for keeping records of the backup channels.\n");
		textArea.append("\tTo use team protection when generating groups, use the same team name for 2 or more pilots, e.g. \"TeamA\", \"TeamB\".\n");
		textArea.append("\n");
		
		textArea.append("Task List:\tEnter desired number of rounds in the text box.\n");
		textArea.append("\tClick on the task name  and select a task from the drop-down list to assign a task for each round.\n");
		textArea.append("\n");
		
		textArea.append("Flight Matrix:\tEnter desired number of flight groups in the text box.\n");
		textArea.append("\tClick checkbox \"Use team protection when generating groups\" to enable team protection.\n");
		textArea.append("\tClick button \"Generate random groups\" to generate new random groups.\n");
		textArea.append("\tClick checkbox \"Use letters for group names\" to change how groups are displayed (1,2,3 or A,B,C).\n");
		textArea.append("\tGroups can be assigned manually by entering a letter or number directly in the table, or pasted from Excel.\n");
		textArea.append("\n");
		
		textArea.append("Start List:\tDisplays the names of the pilots for each round/group.\n");
		textArea.append("\n");
		
		textArea.append("Round Scores:\tFlight times and penalties for each pilot and each round are entered on this page.\n");
		textArea.append("\tFlight time can be entered as seconds, or as minutes and seconds (formats \"1:12\" or \"1.12\" are equivalent).\n");
		textArea.append("\tAll times will be automatically converted to seconds.\n");
		textArea.append("\tAll times will be truncated to the max value according to the definition of the task.\n");
		textArea.append("\tATTENTION: 1:00,2:00,3:00,4:00 task times must be entered in the correct order to avoid incorrect truncation.\n");
		textArea.append("\n");
		
		textArea.append("Total Scores:\tPilot names and results are sorted by the total scores.\n");
		textArea.append("\tDiscarded scores are shown in parantheses.\n");
		textArea.append("\tPenalty values are shown together with the round numbers where they were incurred.\n");
		textArea.append("\n");

		JScrollPane scrollPane = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Putting the caret at the start makes the scroll pane open at the first line of the text.
		textArea.setCaretPosition(0);
		textArea.setEditable(false);
		
		// Not modal, so this call returns at once and the help window can stay open beside the
		// main frame.
		JDialog helpDlg = new JDialog(MeldeDex.this, "MeldeDex: Help");
		helpDlg.setSize(860,650);
		helpDlg.setLocationRelativeTo(MeldeDex.this);
		helpDlg.add(scrollPane);
		helpDlg.setVisible(true);
	}
	
	
}
