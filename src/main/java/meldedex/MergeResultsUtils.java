/*
 * Merges one competition's results into an F3K Tour/Cup results table kept as CSV. The flow is:
 * choose the existing table or a new file name, read its rows, add the competition as a new score
 * column, re-rank the pilots, show the table in a modal dialog and optionally save it. Each step
 * signals cancel or failure by returning null after any message, and mergeResults then stops. The
 * static editor reference is set at the start of that flow and is used by every helper for dialog
 * parents and the remembered directory.
 */
package meldedex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

public class MergeResultsUtils {
    /**
     * Assigned at the start of mergeResults. The helpers read it for dialog parents and for
     * getting and setting the current directory, so the choosers need it set first.
     */
    private static MeldeDex editor;

    /**
     * One filter instance is shared by the open and save choosers.
     */
    private static F3kFileFilter csvFilter = new F3kFileFilter("csv", "Comma separated value files (.csv)");

    /**
     * A read-only view that pads the grid to at least 50 rows and 30 columns. Cells outside the
     * data come back as null and show blank.
     */
    private static class MyTableModel extends AbstractTableModel {

        private List<String[]> tableData;

        private int MIN_ROWS = 50;
        private int MIN_COLS = 30;

        public MyTableModel(List<String[]> tableData) {
            this.tableData = tableData;
        }

        @Override
        public int getColumnCount() {
            // The width is taken from the first row only, which after a merge is the extended
            // header. The list must therefore be non-empty.
            return Math.max(MIN_COLS, tableData.get(0).length);
        }

        @Override
        public int getRowCount() {
            return Math.max(MIN_ROWS, tableData.size());
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Padding rows below the data have no backing array.
            if (rowIndex >= tableData.size()) {
                return null;
            }

            String[] line = tableData.get(rowIndex);

            // Rows shorter than the requested column are padded the same way.
            return line.length > columnIndex ? line[columnIndex] : null;
        }
    }

    /**
     * Each stage returns null when the user cancels or after it has shown its own error. Returning
     * quietly at each null check therefore never hides a failure from the user.
     */
    public static void mergeResults(MeldeDex editor) {
        MergeResultsUtils.editor = editor;

        File resultsFile = chooseTourResultsFile();

        if (resultsFile == null) {
            return;
        }

        List<String[]> fileData = readTourResultsFile(resultsFile);

        if (fileData == null) {
            // Error occurred while reading file
            return;
        }

        // The merge removes the header row from fileData itself. fileData must not be reused as
        // the full file afterwards.
        List<String[]> mergedData = mergeNewDataIntoTourResults(fileData, editor.getCompetition());

        if (mergedData == null) {
            // Error occurred during merge
            return;
        }

        final JDialog mergeDlg = new JDialog(editor, "MeldeDex: Merge new competition results into F3K Tour/Cup results");
        mergeDlg.setSize(800, 650);
        mergeDlg.setLocationRelativeTo(editor);
        // Because the dialog is modal, setVisible(true) below blocks until Close or the window
        // button hides it.
        mergeDlg.setModal(true);

        MyTableModel tableModel = new MyTableModel(mergedData);

        JTable table = new JTable(tableModel);
        JScrollPane pane = new JScrollPane(table);
        // Columns 0 to 3 always exist here, because the model reports at least 30 columns even for
        // the five-column starting header.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(200);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        table.getColumnModel().getColumn(3).setPreferredWidth(60);

        // -- buttons --
        final Dimension dim = new Dimension(90, 25);

        JButton btnSave = new JButton("Save As...");
        btnSave.setMargin(new Insets(0, 0, 0, 0));
        btnSave.setPreferredSize(dim);
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Save can be pressed any number of times. Each press writes the same mergedData,
                // and resultsFile only pre-fills the chooser.
                saveMergedResults(resultsFile, mergedData);
            }
        });

        JButton btnClose = new JButton("Close");
        btnClose.setMargin(new Insets(0, 0, 0, 0));
        btnClose.setPreferredSize(dim);
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                mergeDlg.setVisible(false);
            }
        });


        JPanel panel = new JPanel(new GridBagLayout());

        // The scroll pane takes all spare space. The button row below has zero weight and keeps
        // its preferred size.
        panel.add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        JPanel pnlBtns = new JPanel();
        pnlBtns.add(btnSave);
        pnlBtns.add(btnClose);

        panel.add(pnlBtns, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.NONE,
                new Insets(5, 5, 10, 5), 0, 0));

        mergeDlg.add(panel);
        mergeDlg.setVisible(true);
        // hidden by Close or by closing the window: its resources are released
        mergeDlg.dispose();
    }

    /**
     * A failure while writing or while the first close flushes is shown once. The close in finally
     * then only releases the file.
     */
    private static void saveMergedResults(File resultsFile, List<String[]> mergedData) {
        // Overwriting an existing file is confirmed in the file chooser
        resultsFile = chooseFileExport(resultsFile);

        if (resultsFile == null) {
            return;
        }

        CSVWriter writer = null;

        try {
            // FileWriter encodes with the platform default charset.
            writer = new CSVWriter(new FileWriter(resultsFile));
            writer.writeAll(mergedData);
            // the buffered rows reach the file on close, so a failure there is a failed save
            writer.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(editor, String.format("Failed when writing F3K Tour results to file \"%s\": %n%n%s",
                    resultsFile.getName(), e.getLocalizedMessage()), "File write error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closing again after a failure only releases the file; the failure has already been
            // reported above.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * The returned file is either an existing readable CSV file or a missing one the user agreed
     * to create. Otherwise the result is null.
     */
    private static File chooseTourResultsFile() {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle("Select existing F3K Tour/Cup results file (CSV format only)");
        fileChooser.addChoosableFileFilter(csvFilter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setCurrentDirectory(editor.getCurrentDir());

        int returnVal = fileChooser.showDialog(editor, "Open");

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        // set default directory to the selected directory
        editor.setCurrentDir(fileChooser.getCurrentDirectory());

        File file = fileChooser.getSelectedFile();

        // If the file name is not ending with .csv, append it
        String ext = F3kFileFilter.getExtension(file);

        // For example, a chosen name "tour" becomes "tour.csv", while "tour.CSV" is kept as it is.
        if (!ext.equalsIgnoreCase("csv")) {
            file = new File(file.getAbsolutePath() + ".csv");
        }

        if (!file.exists()) {
            int reply = JOptionPane.showConfirmDialog(editor,
                    String.format("File \"%s\" does not exist. Create a new F3K Tour/Cup results file?",
                            file.getAbsolutePath()),
                    "File not found", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            // If the user declines, control falls through to the readability check. A missing file
            // fails that check, so an error is shown and null is returned.
            if (reply == JOptionPane.OK_OPTION) {
                return file;
            }
        }

        if (!file.canRead()) {
            JOptionPane.showMessageDialog(editor, String.format("File \"%s\" could not be opened for reading", file.getAbsolutePath()),
                    "File not readable", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return file;
    }

    /**
     * A missing file yields a new header only. A read failure yields null after an error dialog.
     */
    private static List<String[]> readTourResultsFile(File resultsFile) {
        if (!resultsFile.exists()) {
            // Five columns is exactly the minimum the merge accepts, so a new table starts with no
            // earlier contests.
            String[] header = {"Rank","Name","State","Class","Best 4 scores"};

            List<String[]> newResults = new ArrayList<>();
            newResults.add(header);
            return newResults;
        }

        FileReader fr = null;

        try {
            fr = new FileReader(resultsFile);

            CSVReader reader = new CSVReader(fr);
            // readAll returns every row, header included, as string arrays in file order. The
            // FileReader is closed in finally.
            return reader.readAll();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(editor, String.format("Failed when reading F3K Tour results file \"%s\": %n%n%s",
                    resultsFile.getName(), e.getLocalizedMessage()), "File read error", JOptionPane.ERROR_MESSAGE);
            return null;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(editor, String.format("Failed when reading F3K Tour results file \"%s\": %n%n%s",
                    resultsFile.getName(), e.getLocalizedMessage()), "File read error", JOptionPane.ERROR_MESSAGE);
            return null;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Returns a new list holding the extended header followed by all pilots ranked by best-four
     * total. Returns null after a message when the header has fewer than five columns.
     */
    static List<String[]> mergeNewDataIntoTourResults(List<String[]> tourResults, Competition competition) {
        List<String[]> newResults = new ArrayList<>();

        // Removes the header from the caller's list, so tourResults holds only pilot rows from
        // here on. An empty file has no header and is refused below as too few columns.
        String[] header = tourResults.isEmpty() ? new String[0] : tourResults.remove(0);

        if (header.length < 5) {
            JOptionPane.showMessageDialog(editor, "Invalid data format. Must have at least 5 columns.", "Invalid data format", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        // The competition's name becomes the last header column, and the new scores go into that
        // column.
        header = Arrays.copyOf(header, header.length + 1);
        header[header.length - 1] = competition.getCompetitionName();

        // Counts every contest column including the new one. For example, a header with three
        // earlier contests has 8 columns, becomes 9, and gives nContests = 4.
        int nContests = header.length - 5;
        int RANK = 0, NAME = 1, STATE = 2, CLASS = 3, BEST_FOUR = 4, FIRST_CONTEST = 5;

        // Keyed by exact full name. If two competitors share a name, the later one replaces the
        // earlier one.
        HashMap<String, Competitor> newContestPilots = new HashMap<>();

        // getPercent reads the cached totals, so the results are brought up to date first.
        if (competition.getCompetitorCount() > 0) {
            competition.getCompetitorAtPosition(0);
        }

        for (int i = 0; i < competition.getCompetitorCount(); i++) {
            Competitor pilot = competition.getCompetitor(i);
            newContestPilots.put(pilot.getFullName(), pilot);
        }

        HashMap<String,String[]> pilotDataByName = new HashMap<>();

        for (String[] line : tourResults) {
            String pilotName = line[NAME];
            // The added slot lines up with the new header column only when the row is as long as
            // the original header. It stays null for pilots who are not in this competition.
            String[] newDataLine = Arrays.copyOf(line, line.length + 1);

            double[] scores = new double[nContests];

            // get scores
            for (int i = 0; i < nContests - 1; i++) {
                String val = line[i + FIRST_CONTEST];

                // A blank cell keeps the array default of 0.0.
                if (!val.equals("")) {
                    try {
                        scores[i] = Double.parseDouble(val);
                    } catch (NumberFormatException e) {
                        JOptionPane.showMessageDialog(editor, String.format("Failed when reading scores for pilot \"%s\": %s will be replaced with 0.0",
                                pilotName, val), "Invalid data format", JOptionPane.ERROR_MESSAGE);
                        scores[i] = 0;
                    }
                }
            }

            // Add new score to this one if competitor exists in new contest results
            if (newContestPilots.get(pilotName) != null) {
                // Removing the matched pilot leaves only competitors new to the tour in the map,
                // and they get rows of their own below.
                Competitor pilot = newContestPilots.remove(pilotName);
                // A pilot absent from this competition keeps 0.0 here.
                scores[nContests - 1] = pilot.getPercent();
                // A point as decimal mark in every locale, as Double.parseDouble reads the scores back.
                newDataLine[line.length] = String.format(Locale.ROOT, "%.2f", pilot.getPercent());

                if (newDataLine[STATE].equals("") && !pilot.getCountry().equals("")) {
                    newDataLine[STATE] = pilot.getCountry();
                }

                if (newDataLine[CLASS].equals("") && !pilot.getCompetitorClass().equals("")) {
                    newDataLine[CLASS] = pilot.getCompetitorClass();
                }
            }

            // Sum best four here
            Arrays.sort(scores);

            double bestFour = 0;

            // Scores are sorted ascending, so this walks down from the largest. For example, 0,
            // 80, 90, 95, 100 sums to 365.00. With fewer than four contests, every score is
            // summed.
            for (int i = scores.length - 1, count = 0; count < 4 && i >= 0; count++, i--) {
                bestFour += scores[i];
            }

            newDataLine[BEST_FOUR] = String.format(Locale.ROOT, "%.2f", bestFour);

            // A later file row with the same name replaces an earlier one.
            pilotDataByName.put(pilotName, newDataLine);
        }

        // These ranks are only provisional; the final loop overwrites every rank.
        int count = pilotDataByName.size();

        for (Competitor pilot : newContestPilots.values()) {
            // The row is as long as the extended header. The earlier contest columns stay null, so
            // new pilots show blanks there.
            String[] newDataLine = new String[nContests + FIRST_CONTEST];

            newDataLine[RANK] = String.valueOf(count++);
            newDataLine[NAME] = pilot.getFullName();
            newDataLine[STATE] = pilot.getCountry();
            newDataLine[CLASS] = pilot.getCompetitorClass();

            newDataLine[BEST_FOUR] = String.format(Locale.ROOT, "%.2f", pilot.getPercent());
            // BEST_FOUR + nContests is the last column, the new contest. A single score is also
            // the pilot's best-four total.
            newDataLine[BEST_FOUR + nContests] = newDataLine[BEST_FOUR];

            pilotDataByName.put(pilot.getFullName(), newDataLine);
        }

        // The totals always come from this method's Locale.ROOT formatting, so parseDouble can
        // read them.
        class DataComparator implements Comparator<String[]> {

            @Override
            public int compare(String[] o1, String[] o2) {
                // Sort by score descending

                double total1 = Double.parseDouble(o1[BEST_FOUR]);
                double total2 = Double.parseDouble(o2[BEST_FOUR]);

                if (total1 < total2) {
                    return 1;
                }

                else if (total1 > total2) {
                    return -1;
                }

                // if scores are the same, then sort by name ascending
                else return o1[NAME].compareTo(o2[NAME]);
            }
        }

        // The rows come from a map keyed by name, so no two rows compare equal and the set keeps
        // every row.
        TreeSet<String[]> sortedData = new TreeSet<>(new DataComparator());
        sortedData.addAll(pilotDataByName.values());

        newResults.add(0, header);

        // Ranks run 1, 2, 3 and so on without shared places. Equal totals are ordered by name.
        int rank = 1;

        for (String[] line : sortedData) {
            line[RANK] = String.valueOf(rank++);
            newResults.add(line);
        }

        return newResults;
    }

    /**
     * Returns the file to write, with a .csv extension ensured, or null if the user cancels.
     */
    private static File chooseFileExport(File resultsFile) {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle("Select file for saving merged F3K Tour/Cup results");
        fileChooser.addChoosableFileFilter(csvFilter);
        fileChooser.setCurrentDirectory(editor.getCurrentDir());
        // The chooser opens pre-filled with the file the results were read from.
        fileChooser.setSelectedFile(resultsFile);

        int returnVal = fileChooser.showDialog(editor, "Save");

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        // set default directory to the selected directory
        editor.setCurrentDir(fileChooser.getCurrentDirectory());

        File file = fileChooser.getSelectedFile();

        // If the file name is not ending with .csv, append it
        String ext = F3kFileFilter.getExtension(file);

        // For example, "merged" becomes "merged.csv" before the existence check, so that check
        // tests the real target.
        if (!ext.equalsIgnoreCase("csv")) {
            file = new File(file.getAbsolutePath() + ".csv");
        }

        if (file.exists()) {
            int reply = JOptionPane.showConfirmDialog(editor,
                    String.format("File \"%s\" exists.\nDo you want to overwrite it?", file.getName()),
                    "File exists", JOptionPane.YES_NO_CANCEL_OPTION);

            if (reply == JOptionPane.CANCEL_OPTION || reply == JOptionPane.CLOSED_OPTION) {
                return null;
            }

            if (reply == JOptionPane.NO_OPTION) {
                // Choosing No reopens the chooser with the original suggestion; Cancel or closing
                // the dialog aborts the save.
                return chooseFileExport(resultsFile);
            }
        }

        // The user either named a new file or accepted overwriting an existing one.
        return file;
    }
}
