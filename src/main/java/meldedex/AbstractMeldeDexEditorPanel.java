package meldedex;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Base of every tab of the main window: a table showing one view of the competition.
 */
@SuppressWarnings("serial")
public abstract class AbstractMeldeDexEditorPanel extends JPanel
{
	protected Competition competition;
	protected AbstractTableModel tableModel;
	protected JTable table;
	
	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}
	
	public JTable getTable()
	{
		return table;
	}
	
	// refresh the cells from the competition already held
	public void dataChanged()
	{
		tableModel.fireTableDataChanged();
	}
	
	// take the competition given (a new one after New or Open) and rebuild the columns
	public void dataStructureChanged(Competition competition)
	{
		this.competition = competition;
		tableModel.fireTableStructureChanged();
	}
	
	// a table whose cell editor starts with its text selected, so typing replaces the old value
	protected JTable createTable()
	{
		return new JTable(tableModel)
		{
			public Component prepareEditor(TableCellEditor editor, int row, int column)
			{
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent)
					((JTextComponent) c).selectAll();
				return c;
			}
		};
	}
	
	// the name column first, then columns of the width given, and a wide blank filler column last
	protected void configureColumnWidths(int width)
	{
		for (int i = 0; i < table.getColumnCount(); i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(width);
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(table.getColumnCount() - 1).setPreferredWidth(2000);
	}
	
	// the block copied from a spreadsheet: one line a row, cells separated by tabs
	protected static String[][] getClipboardCells()
	{
		try
		{
			String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			String[] lines = text.split("\r?\n");
			String[][] cells = new String[lines.length][];
			for (int r = 0; r < lines.length; r++)
				cells[r] = lines[r].split("\t", -1);
			return cells;
		}
		catch (Exception e)
		{
			// no text on the clipboard: nothing to paste
			return new String[0][];
		}
	}
}
