/*
 * Prints competition data to a printer. Each public print method passes an anonymous Printable to
 * printData. printData checks that competitors exist, reuses or creates the printer job and page
 * format, shows the page and print dialogs, and wraps the Printable in a Pageable. The page count
 * comes from calling the Printable with a null Graphics for page 0, 1, 2 and so on until it
 * answers NO_SUCH_PAGE. For that reason every Printable here must do its layout without drawing
 * when the Graphics is null, and must place page breaks the same way on every call. Failures
 * inside a page show a dialog with the stack trace built by stackTraceToString.
 */
package meldedex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Holds one editor reference plus a printer job and page format, which are kept between print
 * runs, so one instance serves every printout of the application.
 */
public class PrintUtils 
{
    //Fonts for printing
    private static Font fontPlain12pt = new Font(Font.SERIF, Font.PLAIN, 12);
    private static Font fontBold12pt = new Font(Font.SERIF, Font.BOLD, 12);
    /**
     * Starts as a bold 12-point serif font and is replaced by an underlined copy in the static
     * block below, so the pilot line on score cards is bold and underlined.
     */
    private static Font fontUnderlined12pt = new Font(Font.SERIF, Font.BOLD, 12);
    private static Font fontPlain10pt = new Font(Font.SERIF, Font.PLAIN, 10);
    private static Font fontBold10pt = new Font(Font.SERIF, Font.BOLD, 10);
    private static Font fontPlain8pt = new Font(Font.SERIF, Font.PLAIN, 8);
    private static Font fontBold8pt = new Font(Font.SERIF, Font.BOLD, 8);
    
    /**
     * Runs once when the class is loaded, before any print method can read fontUnderlined12pt.
     */
    static 
    {
        // Only the UNDERLINE attribute is put in the map, so deriveFont keeps the family, bold
        // style and size of the font and only adds a low one-pixel underline.
        Map<TextAttribute, Object> m = new Hashtable<TextAttribute, Object>();
        m.put (TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        fontUnderlined12pt = fontUnderlined12pt.deriveFont (m);
    }
    /**
     * Supplies the competition, the table models that are printed, and the parent component for
     * every dialog shown here.
     */
    private MeldeDex editor;//the MeldeDex application
    /**
     * Created on the first printData call that gets past the empty-data check, then kept for all
     * later calls.
     */
    private PrinterJob printerJob;//Used to get desired access to printer
    /**
     * Starts as the job's default page and is replaced by whatever the page dialog returns, so the
     * next print run opens the page dialog with the last accepted settings.
     */
    private PageFormat format;//Used to get desired access to printer

    /**
     * The editor must not be null. Every print method reaches it through printData and the
     * Printables.
     */
    public PrintUtils(MeldeDex editor) 
    {
        this.editor = editor;
    }

    /**
     * Shared driver for all printouts. If there are no competitors it returns before creating any
     * printer objects. It then checks the print service, asks for a page format and aborts on
     * cancel. Next it builds a Pageable whose every page uses the same format and the same
     * Printable, then shows the print dialog and prints. The Printable decides page content from
     * the page index alone.
     */
    private void printData(final Printable printer) 
    {
        //Check if any competition data is available
        if (editor.getCompetition().getCompetitorCount() == 0)
        {
            // An empty competition is reported with a dialog and nothing else happens, so the
            // Printables never run with zero competitors.
            JOptionPane.showMessageDialog(editor,
                    "You have no competition data to print.",
                    "No competition data",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Lazy creation. The first call creates the job, and later calls reuse it together with
        // the stored format.
        if (printerJob == null)
            printerJob = PrinterJob.getPrinterJob();
        if (format == null)
            format = printerJob.defaultPage(new PageFormat());

        //Check if printing service is available
        try 
        {
            // The returned service is not used. The call only serves to turn a failure to reach
            // the print service into the error dialog below.
            printerJob.getPrintService();
        } 
        catch (Exception e) 
        {
            JOptionPane.showMessageDialog(editor,
                    "Unable to get Print Service. Verify that Print Service is running on your computer.",
                    "Printing Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // PrinterJob.pageDialog returns the same object it was given when the user cancels.
        // Comparing by identity therefore tells a cancel apart from an accepted format.
        final PageFormat pf = printerJob.pageDialog(format);
        if (pf == format)
        {
            //Printing canceled by user
            return;
        }
        // Remembered so that the next print run starts from the format the user just accepted.
        format = pf;

        //Create specific pages
        Pageable myPages =
                new Pageable() 
                {
                    // Counts pages by asking the Printable for page 0, 1, 2 and so on with a null
                    // Graphics and stopping at the first NO_SUCH_PAGE. For example, a Printable
                    // that answers PAGE_EXISTS for pages 0 to 2 and NO_SUCH_PAGE for page 3 gives
                    // 3 pages. A PrinterException counts as an existing page. The count stops at
                    // 999 pages, so a Printable that never answers NO_SUCH_PAGE still ends.
                    @Override
                    public int getNumberOfPages() 
                    {
                        //Find how many pages are needed
                        final int pageLimit = 999;

                        //Find pages. Quit at pageLimit.
                        int nPages = 0;
                        while (true) 
                        {
                            try 
                            {
                                // The limit is tested first, so the Printable is not called again
                                // once 999 pages have been counted.
                                if (nPages >= pageLimit
                                        || printer.print(null, pf, nPages) == Printable.NO_SUCH_PAGE)
                                {
                                    return nPages;
                                }
                            } 
                            catch (PrinterException e) 
                            {
                                //Count the page and go on
                            }
                            // Reached both for an existing page and after a PrinterException, so
                            // both add one to the count.
                            nPages++;
                        }
                    }

                    // Every page gets the single format chosen in the page dialog. Printables that
                    // set an orientation change this same object.
                    @Override
                    public PageFormat getPageFormat(int pageIndex)
                            throws IndexOutOfBoundsException 
                    {
                        return pf;
                    }

                    // The same Printable serves every index. It finds the content of a page from
                    // the index it is given.
                    @Override
                    public Printable getPrintable(int pageIndex)
                            throws IndexOutOfBoundsException 
                    {
                        return printer;
                    }
                };

        // The Pageable is installed before printDialog so that the print dialog works on these
        // pages.
        printerJob.setPageable(myPages);
        // False means the user cancelled the print dialog, and then nothing is printed.
        boolean doPrint = printerJob.printDialog();
        if (doPrint) 
        {
            //Do print job, synchronized on the printable
            try
            {
                // Each Printable's print method is declared synchronized on the Printable itself,
                // so this block holds the same monitor for the whole job.
                synchronized(printer)
                {
                    printerJob.print();
                }
            }
            catch (Exception e)
            {
                // Failures while printing are shown with their localized message only. Failures
                // inside a page are caught by the Printable and shown with a full stack trace
                // there.
                JOptionPane.showMessageDialog(editor,
                        "Failed to print data:\n\n" + e.getLocalizedMessage(),
                        "Print error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }//printData()

    /**
     * Prints the groups table. All columns except the last are printed. The first column is 20
     * characters wide and every other column is 3 characters wide. The table turns 90 degrees when
     * there are more than 20 printed columns. Each call walks the page layout from page 0 up to
     * the requested page and draws only on that page.
     */
    public void printFlightMatrix() 
    {
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException 
            {
                try
                {
                    // Layout estimates for the 10-point font: a character counts as 5 units wide
                    // and a row as (int) 11.0 = 11 units high, and the first baseline is at 10 +
                    // 11 = 21.
                    float fontSize = fontPlain10pt.getSize2D();
                    float charWidth = 0.5f * fontSize;
                    // Depends on the table model having at least one column. With only one column,
                    // colCount is 0 and the column-width array below cannot take its first entry.
                    int colCount = editor.getGroupsPane().getTableModel().getColumnCount() - 1;//last column not printed
                    int rowHeight = (int) (1.1f * fontSize);
                    float topMargin = 10;
                    float bottomMargin = 10;
                    float y0 = topMargin + rowHeight;
                    float leftMargin = 50;

                    //Rotate 90 degrees if there are many columns
                    Graphics2D g2d = (Graphics2D) g;
                    // Portrait layout uses the imageable height as the limit for page breaks. The
                    // rotated branch replaces it with the imageable width.
                    int height = (int) pf.getImageableHeight();
                    // With up to 20 printed columns the page stays upright, and only the origin
                    // moves to the corner of the imageable area.
                    if (colCount <= 20)
                    {
                        if (g != null)
                        {
                            g2d.translate(pf.getImageableX(), pf.getImageableY());
                        }
                    }
                    else
                    {
                        // A wide table uses a smaller left margin: 20 units for 21 to 30 printed
                        // columns and 0 beyond 30.
                        leftMargin = 20;
                        if (colCount > 30)
                            leftMargin = 0;
                        // After the 90 degree turn the rows run along the long side of the sheet,
                        // so the imageable width becomes the limit for page breaks.
                        height = (int) pf.getImageableWidth();
                        if (g != null)
                        {
                            // The origin moves to the right edge of the imageable area before
                            // rotating. After the rotation, x runs down the sheet and y runs
                            // leftward from that edge, so the table lands inside the imageable
                            // area.
                            g2d.translate(pf.getImageableX() + height, pf.getImageableY());
                        }
                        if (g != null)
                        {
                            // A rotation by pi/2 in Java2D turns the x axis so it points down the
                            // page.
                            g2d.rotate(Math.PI / 2.0);
                        }
                    }
                    float x0 = leftMargin;
                    float y = y0;

                    // Widths are in characters and are turned into units by multiplying by
                    // charWidth. For example, 20 characters give 100 units for the first column
                    // and 3 characters give 15 units for the rest.
                    int[] columnWidthChars = new int[colCount];
                    Arrays.fill(columnWidthChars, 3);
                    columnWidthChars[0] = 20;

                    // The row index survives from one simulated page to the next, so each page
                    // pass starts with the first row the page before did not fit.
                    int rowIx = 0;
                    // Each call replays the layout of pages 0 to page. Nothing is drawn until
                    // pageCount equals the requested page, which keeps page breaks identical
                    // between the counting pass and the drawing pass.
                    for (int pageCount = 0; true; pageCount++)//infinite for loop
                    {
                        // The title takes space only on the first page, and only when the
                        // competition name is non-empty. y moves on whether or not anything is
                        // drawn, so page 0 has the same height on every pass.
                        if (pageCount == 0 && editor.getCompetition().getCompetitionName() != null
                                && editor.getCompetition().getCompetitionName().length() > 0)
                        {
                            //Skip printing if not on selected page (page)
                            if (page == 0 && g != null)
                            {
                                //Print header with competition name
                                g.setFont(fontBold10pt);
                                String title = editor.getCompetition().getCompetitionName() + " - Flight Matrix";
                                g.drawString(title, (int) x0, (int) y);
                            }
                            // Title line plus a 5-unit gap, which is 16 units with the 11-unit row
                            // height.
                            y += rowHeight + 5;
                        }

                        // Top end of the vertical rulers for the current row. It starts one row
                        // above the header baseline and follows each row after that.
                        float y1 = y - rowHeight;//used to draw rule

                        if (g != null)
                        {
                            g.setFont(fontBold10pt);
                        }
                        //Loop through rows and columns and print table values
                        boolean header = true;
                        // Every page begins with the column-name row, printed in bold.
                        int row0 = rowIx;
                        // Each page restarts the header flag and the grouping count from row0, so
                        // the header and the three-row grouping repeat on every page.
                        for (; rowIx < editor.getGroupsPane().getTableModel().getRowCount(); rowIx++) 
                        {
                            // When the baseline reaches the bottom margin, the page ends. The
                            // current row is not counted as done, so it opens the next page, and y
                            // goes back to the top baseline.
                            if (y >= height - bottomMargin) 
                            {
                                y = y0;
                                break;//switch to next page
                            }

                            float x = x0;
                            // Pages before the requested one are only measured. x still has to be
                            // correct because the header rule and rulers read it.
                            if (pageCount == page)//Skip if not on selected page (page)
                            {
                                //Print row
                                for (int colIx = 0; colIx < colCount; colIx++) 
                                {
                                    //Find column x position
                                    float colWidth = charWidth * columnWidthChars[colIx];

                                    String s;
                                    if (header)
                                    {
                                        //Print bold header
                                        s = editor.getGroupsPane().getTableModel().getColumnName(colIx);
                                        if (g != null)
                                        {
                                            g.drawString(s, (int) x, (int) y);
                                        }
                                    }
                                    else
                                    {
                                        // Cells must be Strings. Any other type, or a null cell,
                                        // throws and ends in the error dialog below.
                                        s = (String) editor.getGroupsPane().getTableModel().getValueAt(rowIx, colIx);
                                        // Allowed length is colWidth / charWidth characters. For
                                        // example, in a 3-character column, "1234" (4 > 3) becomes
                                        // substring(0, (int) 2.5) + "..." = "12...". In the
                                        // 20-character first column, a 21-character name keeps 19
                                        // characters.
                                        if (s.length() > colWidth / charWidth)
                                        {
                                            s = s.substring(0, (int) (colWidth / charWidth - 0.5)) + "...";
                                        }
                                        if (g != null)
                                        {
                                            g.drawString(s, (int) x, (int) y);
                                        }
                                    }
                                    // x ends just past the last printed column, and the horizontal
                                    // rules use that as their right end.
                                    x += colWidth;
                                }//for colIx
                            }//if pageCount

                            //Do misc. stuff
                            if (header)
                            {
                                // Data rows that follow use the plain font.
                                header = false;
                                if (g != null)
                                {
                                    g.setFont(fontPlain10pt);
                                }
                                if (pageCount == page && g != null)
                                {
                                    // Rule under the header, from the left margin to the right end
                                    // of the last column, 3 units below the baseline.
                                    g.drawLine((int) x0, (int) y + 3, (int) x, (int) y + 3);
                                }
                                y += 2;
                                // The loop's rowIx++ brings the index back, so the first data row
                                // of the page is the same row that held the header slot. No data
                                // row is skipped.
                                rowIx--;//first row is header (required to do rest of processing)
                            }
                            else if (rowIx + 1 - row0 >= 3 && (rowIx + 1 - row0) % 3 == 0)
                            {
                                if (pageCount == page && g != null)
                                {
                                    g.drawLine((int) x0, (int) y + 3, (int) x, (int) y + 3);
                                }
                                y += 2;
                            }
                            //Print vertical rulers
                            if (pageCount == page && g != null)
                            {
                                // Rulers sit 4 units left of each column boundary. One ruler is
                                // drawn per entry in columnWidthChars, so the last one marks the
                                // right edge of the last column. Each ruler runs from the previous
                                // row's baseline to 2 units below this one.
                                x = x0 - 4;
                                for (int colW : columnWidthChars)
                                {
                                    x += (int) (colW * charWidth);
                                    g.drawLine((int) x, (int) y1, (int) x, (int) y + 2);
                                }
                                // Resets the color. Only black is used in this table.
                                g.setColor(Color.BLACK);
                            }

                            // The next row's rulers start where this row's baseline is.
                            y1 = y;
                            y += rowHeight;
                        }//for rowIx

                        // The requested page has been drawn, so later pages are never laid out in
                        // this call.
                        if (pageCount == page)
                        {
                            //Return 0 if page was printed
                            return PAGE_EXISTS;
                        }

                        // Rows ran out on an earlier page than the one asked for. For example, a
                        // table that fits on page 0 answers NO_SUCH_PAGE for page 1, which gives a
                        // page count of 1.
                        if (rowIx >= editor.getGroupsPane().getTableModel().getRowCount())
                        {
                            //Return 1=NO_SUCH_PAGE if next page does not exist
                            return NO_SUCH_PAGE;
                        }
                    }//for infinite pageCount
                }
                catch (Exception e)
                {
                    // The dialog also appears during page counting, when Graphics is null.
                    // Returning NO_SUCH_PAGE ends the count or print at this page.
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }//print
        });
    }//printFlightMatrix()

    /**
     * Prints the totals table, always turned 90 degrees onto the long side of the sheet. Columns
     * that do not fit across are continued on further pages. Pages are numbered band by band: page
     * = row band × slices per band + slice. Unlike the other tables, each call walks every row,
     * and the page count comes from the last row band reached.
     */
    public void printTotalScores()
    {
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
            {
                try
                {
                    Graphics2D g2d = (Graphics2D) g;
                    // Because of the rotation below, the imageable width is the usable height for
                    // rows and the imageable height is the usable width for columns.
                    int height = (int) pf.getImageableWidth();
                    int width = (int) pf.getImageableHeight();
                    // The origin moves to the right edge of the imageable area and then turns by
                    // pi/2, so x runs down the sheet and y runs leftward.
                    if (g != null) g2d.translate(pf.getImageableX() + height, pf.getImageableY());
                    if (g != null) g2d.rotate(Math.PI / 2.0);

                    float fontSize = fontPlain10pt.getSize2D();
                    float charWidth = 0.5f * fontSize;
                    // The last column of the totals table, the empty filler, is not printed.
                    int colCount = editor.getTotalPane().getTableModel().getColumnCount() - 1;//last column not printed
                    int rowHeight = (int) (1.1f * fontSize);
                    float topMargin = 10;
                    float bottomMargin = 10;
                    float y0 = topMargin + rowHeight;
                    float leftMargin = 20;
                    float rightMargin = 20;

                    float x0 = leftMargin;
                    float y = y0;

                    // Printed widths in units come from the on-screen preferred widths. For
                    // example, a 100-pixel column gives 3 × 100 / 5 + 3 = 63 units.
                    int[] columnWidth = new int[colCount];
                    for (int i = 0; i < colCount; i++)
                    {
                        columnWidth[i] = 3 * editor.getTotalPane().getTable().getColumnModel().getColumn(i).getPreferredWidth() / 5 + 3;
                    }

                    // pageRow counts row bands that have started. pageCount is recomputed for
                    // every cell.
                    int pageRow = 0;
                    int pageCount = 0;
                    // Slices are counted as the columns are laid out below: a column that would
                    // pass the right margin starts the next one. Three 400-point columns on a
                    // 720-point page take 3 slices, although 1200 / 680 rounds up to 2.
                    int pagesPerRow = 1;
                    float sliceX = x0;
                    for (int i = 0; i < colCount; i++)
                    {
                        // Uses the same test as the drawing loop below, so the number of slices
                        // counted here matches the slices the cells fall into.
                        if (sliceX + columnWidth[i] > width - rightMargin)
                        {
                            sliceX = x0;
                            pagesPerRow++;
                        }
                        sliceX += columnWidth[i];
                    }
                    // The competition name appears only once, at the top of page 0, and is not
                    // repeated on other slices or bands.
                    if (editor.getCompetition().getCompetitionName() != null
                            && editor.getCompetition().getCompetitionName().length() > 0)
                    {
                        //Skip printing if not on selected page (page)
                        if (page == 0 && g != null)
                        {
                            //Print header with competition name
                            g.setFont(fontBold10pt);
                            g.drawString(editor.getCompetition().getCompetitionName(), 20, (int) y);
                        }
                        // The title space is reserved on every call, so the first band has the
                        // same height whether or not page 0 is drawn.
                        y += rowHeight + 5;
                    }

                    float y1 = y - rowHeight;//used to draw rule

                    //Loop through rows and columns and print table values
                    boolean header = true;
                    // First row of the current band, used for the every-third-row spacing.
                    int row0 = 0;
                    // Every call walks all rows and draws only the cells whose page index equals
                    // the requested page.
                    for (int rowIx = 0; rowIx < editor.getTotalPane().getTableModel().getRowCount(); rowIx++)
                    {
                        // Starting a new band resets y, moves to the next band of pages and sets
                        // header again. The current row is then drawn as column names first and,
                        // through the rowIx-- below, again as data.
                        if (y >= height - bottomMargin)
                        {
                            y = y0;
                            pageRow++;
                            header = true;//repeat header on new page
                            row0 = rowIx;
                        }
                        // Every row starts again at the first slice.
                        int pageCol = 0;
                        float x = x0;
                        for (int colIx = 0; colIx < colCount; colIx++)
                        {
                            float colWidth = columnWidth[colIx];
                            // A column that would cross the right margin starts the next slice, at
                            // the left margin of the next page in the band.
                            if (x + colWidth > width - rightMargin)
                            {
                                //New page
                                x = x0;
                                pageCol++;
                            }

                            // For example, with 3 slices per band, band 1 and slice 2 give page 1
                            // × 3 + 2 = 5.
                            pageCount = pageRow * pagesPerRow + pageCol;
                            if (pageCount == page && g != null)//Skip if not on selected page (page) or no graphics
                            {
                                if (header)
                                {
                                    //Print bold header
                                    g.setFont(fontBold10pt);
                                    String s = editor.getTotalPane().getTableModel().getColumnName(colIx);
                                    g.drawString(s, (int) x, (int) y);
                                    // Each header cell is underlined on its own, from its left
                                    // edge across its full width.
                                    g.drawLine((int) x, (int) y + 3, (int) (x + colWidth), (int) y + 3);
                                }
                                else
                                {
                                    //Print normal row cell
                                    g.setFont(fontPlain10pt);
                                    // Cells must be Strings. A null cell or one of another type
                                    // throws and ends in the error dialog.
                                    String s = (String) editor.getTotalPane().getTableModel().getValueAt(rowIx, colIx);
                                    // For example, a 63-unit column allows 63 / 5 = 12.6
                                    // characters, so a 13-character value becomes its first (int)
                                    // 12.1 = 12 characters plus "...".
                                    if (s.length() > colWidth / charWidth)
                                    {
                                        s = s.substring(0, (int) (colWidth / charWidth - 0.5)) + "...";
                                    }
                                    // The test runs after truncation, so a long value whose
                                    // closing parenthesis was cut off is printed with its
                                    // parentheses and without the line.
                                    if (s.startsWith("(") && s.endsWith(")"))
                                    {
                                        //Remove parentheses and strike out the cell value
                                        s = s.substring(1, s.length() - 1);
                                        // The line slopes from 6 units above the baseline at the
                                        // left of the cell down to the baseline 12 units short of
                                        // the right edge.
                                        g.drawLine((int) x, (int) y - 6, (int) (x + colWidth - 12), (int) y);
                                    }
                                    g.drawString(s, (int) x, (int) y);
                                    // Counted from the first row of the band, so the rule falls
                                    // under the 3rd, 6th and later data rows of each band.
                                    if (rowIx + 1 - row0 >= 3 && (rowIx + 1 - row0) % 3 == 0)
                                    {
                                        //Draw line below every third row
                                        g.drawLine((int) x, (int) y + 3, (int) (x + colWidth), (int) y + 3);
                                    }
                                }
                                // A separator is drawn 4 units left of each column except the
                                // first column of a slice, from the previous baseline to 2 units
                                // below this one.
                                if (x > x0)
                                    g.drawLine((int) (x - 4), (int) y1, (int) (x - 4), (int) y + 2);
                            }
                            // x keeps going across slice boundaries only until the next test
                            // resets it to the left margin.
                            x += colWidth;
                        }//for colIx

                        //Do misc. stuff
                        if (header)
                        {
                            header = false;
                            y += 2;
                            // The loop's rowIx++ brings the index back, so the row used for the
                            // header slot is printed again as data.
                            rowIx--;//first row is header (required to do rest of processing)
                        }
                        else if (rowIx + 1 - row0 >= 3 && (rowIx + 1 - row0) % 3 == 0)
                        {
                            y += 2;//extra space after every third row
                        }
                        y1 = y;
                        y += rowHeight;
                    }//for rowIx

                    // The last band started gives the total: (pageRow + 1) × pagesPerRow pages.
                    // For example, 2 bands of 3 slices allow pages 0 to 5, so for page 6 the test
                    // 7 > 6 returns NO_SUCH_PAGE.
                    if (page + 1 > (pageRow + 1) * pagesPerRow)
                        return NO_SUCH_PAGE;
                    return PAGE_EXISTS;
                }
                catch (Exception e)
                {
                    // Shown during counting and during printing alike. NO_SUCH_PAGE stops the page
                    // sequence here.
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }//print
        });
    }

    /**
     * Prints the teams table in portrait, in five fixed columns. A row with a value in its first
     * column opens a new team and gets a separator above it. Like the flight matrix, each call
     * replays the pages up to the requested one and draws only that page.
     */
    public void printTeamScores()
    {
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
            {
                try
                {
                    float fontSize = fontPlain10pt.getSize2D();
                    float charWidth = 0.5f * fontSize;
                    // Fixed to match the five widths below. The teams table model must have at
                    // least five columns.
                    int colCount = 5;
                    int rowHeight = (int) (1.1f * fontSize);
                    float topMargin = 10;
                    float bottomMargin = 10;
                    float y0 = topMargin + rowHeight;
                    float leftMargin = 10;

                    Graphics2D g2d = (Graphics2D) g;
                    int height = (int) pf.getImageableHeight();
                    if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());

                    float x0 = leftMargin;
                    float y = y0;

                    // In units these are 40, 150, 150, 60 and 60, which is 460 units across.
                    int[] columnWidthChars = {8, 30, 30, 12, 12};

                    int rowIx = 0;
                    // Replays pages from 0. Only the pass whose pageCount equals the requested
                    // page draws, and that pass returns.
                    for (int pageCount = 0; true; pageCount++)//infinite for loop
                    {
                        if (pageCount == 0 && editor.getCompetition().getCompetitionName() != null
                                && editor.getCompetition().getCompetitionName().length() > 0)
                        {
                            //Skip printing if not on selected page (page)
                            if (page == 0 && g != null)
                            {
                                //Print header with competition name
                                g.setFont(fontBold10pt);
                                // The title goes only on page 0, yet the space for it is reserved
                                // on every pass so page 0 breaks in the same place.
                                String title = String.format("%s - Team Scores", editor.getCompetition().getCompetitionName());
                                g.drawString(title, (int) x0, (int) y);
                            }
                            y += rowHeight + 5;
                        }

                        float y1 = y - rowHeight;//used to draw rule

                        // Column names are bold, and the header branch below switches to plain for
                        // the data rows.
                        if (g != null) g.setFont(fontBold10pt);
                        //Loop through rows and columns and print table values
                        boolean header = true;
                        int row0 = rowIx;
                        // The row index carries over from the previous simulated page, so each
                        // page starts where the last one stopped.
                        for (; rowIx < editor.getTeamsPane().getTableModel().getRowCount(); rowIx++)
                        {
                            // When the baseline reaches the bottom margin, the page ends and this
                            // row is retried at the top of the next page.
                            if (y >= height - bottomMargin)
                            {
                                y = y0;
                                break;//switch to next page
                            }

                            float x = x0;
                            // A value in the first column marks the first row of a new team. It is
                            // known on every page, not only the drawn one, so the spacing below
                            // puts the page breaks in the same places in every pass.
                            boolean newTeamStarted = !header && editor.getTeamsPane().getTableModel().getValueAt(rowIx, 0) != null;
                            if (pageCount == page)//Skip if not on selected page (page)
                            {
                                //Print row
                                for (int colIx = 0; colIx < colCount; colIx++)
                                {
                                    //Find column x position
                                    float colWidth = charWidth * columnWidthChars[colIx];

                                    String s;
                                    if (header)
                                    {
                                        //Print bold header
                                        s = editor.getTeamsPane().getTableModel().getColumnName(colIx);
                                        if (g != null) g.drawString(s, (int) x, (int) y);
                                    }
                                    else
                                    {
                                        // Values are read as Objects and turned into text with
                                        // String.valueOf, so numbers print without a cast.
                                        Object val = editor.getTeamsPane().getTableModel().getValueAt(rowIx, colIx);
                                        // Empty cells stay blank.
                                        if (val != null)
                                        {
                                            s = String.valueOf(val);
                                            if (s.length() > colWidth / charWidth)
                                            {
                                                // For example, in a 30-character column (150 units),
                                                // a 31-character value keeps its first (int) 29.5 =
                                                // 29 characters plus "...".
                                                s = s.substring(0, (int) (colWidth / charWidth - 0.5)) + "...";
                                            }
                                            if (g != null) g.drawString(s, (int) x, (int) y);
                                        }
                                    }
                                    x += colWidth;
                                }//for colIx
                            }//if pageCount

                            //Do misc. stuff
                            if (header)
                            {
                                header = false;
                                if (g != null) g.setFont(fontPlain10pt);
                                // A 4-unit gap follows the header row, which is larger than the 2
                                // units used in the other tables.
                                y += 4;
                                rowIx--;//first row is header (required to do rest of processing)
                            }
                            else if (newTeamStarted)
                            {
                                if (pageCount == page && g != null)
                                    g.drawLine((int) x0 - 2, (int) y - rowHeight, (int) x, (int) y - rowHeight);
                                // Adds 2 units after the first row of each team. This runs on
                                // every pass, so page breaks do not depend on which page is drawn.
                                y += 2;
                            }
                            //Print vertical rulers
                            if (pageCount == page && g != null)
                            {
                                x = x0 - 4;
                                for (int colW : columnWidthChars)
                                {
                                    x += (int) (colW * charWidth);
                                    g.drawLine((int) x, (int) y1, (int) x, (int) y + 2);
                                }
                                g.setColor(Color.BLACK);
                            }

                            y1 = y;
                            y += rowHeight;
                        }//for rowIx

                        // After the requested page has been drawn, no further rows are laid out.
                        if (pageCount == page) return PAGE_EXISTS; //page was printed
                        if (rowIx >= editor.getTeamsPane().getTableModel().getRowCount())
                            return NO_SUCH_PAGE;//next page does not exist
                    }//for infinite pageCount
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }//print
        });
    }//printTeamScores()

    //Print scorecards
    public void printScoreCards(final int cardsPerPage) 
    {
        // Prints blank-ready score cards, cardsPerPage on each sheet, one card per competitor for
        // each round. Page index p maps to round p % rounds and to card set p / rounds, so the
        // pages of one set of competitors follow one another for all rounds. For example, 10
        // competitors, 4 cards and 3 rounds give ceil(10 / 4) × 3 = 9 pages, and page 5 is round
        // index 2 for competitors 4 to 7. Cards past the last competitor are printed with an empty
        // pilot line and no group.
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException 
            {
                // The page count is computed directly, so this Printable does not replay earlier
                // pages.
                try
                {   
                    //Number of pages: one per round for each set of cards
                    int roundCount = editor.getCompetition().getNumberOfRounds();
                    int pageCount = (int) Math.ceil((double) editor.getCompetition().getCompetitorCount()
                            / cardsPerPage) * roundCount;
                    // Returned before any drawing or orientation change, so counting ends at the
                    // first index past the computed total.
                    if (page >= pageCount)
                    {
                        //No more pages
                        return NO_SUCH_PAGE;
                    }

                    //Set print orientation
                    if (cardsPerPage == 4)
                        pf.setOrientation(PageFormat.LANDSCAPE);
                    else
                        pf.setOrientation(PageFormat.PORTRAIT);

                    // Read after the orientation is set, because PageFormat reports the imageable
                    // size for its current orientation.
                    int width = (int) pf.getImageableWidth();
                    int height = (int) pf.getImageableHeight();
                    Graphics2D g2d = (Graphics2D) g;
                    if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());

                    Font font = fontPlain12pt;
                    // For example, (int) (1.2 × 12) = 14 units per text line.
                    int rowHeight = (int) (1.2f * font.getSize2D());

                    // Two columns and cardsPerPage / 2 rows. For example, 4 cards give a 2 × 2
                    // grid. Two cards are stacked instead, in one column of two rows.
                    int nCols = 2;
                    int nRows = cardsPerPage / 2;
                    if (cardsPerPage == 2)
                    {
                        nCols = 1;
                        nRows = 2;
                    }

                    // For example, with 4 cards each card takes half the imageable width and half
                    // the imageable height.
                    int cardWidth = width / nCols;
                    int cardHeight = height / nRows;

                    int roundIx = page % roundCount;
                    for (int card = 0; card < cardsPerPage; card++) 
                    {
                        // Competitors are taken cardsPerPage at a time. Every page of set s starts
                        // at competitor s × cardsPerPage.
                        int compIx = cardsPerPage * (page / roundCount) + card;//current competitor
                        if (compIx >= editor.getCompetition().getCompetitorCount())
                            compIx = -1;

                        // With more than 2 cards, the second half is drawn in a frame turned 180
                        // degrees about the far corner of the grid. For 4 cards, cards 0 and 1
                        // fill the left column upright, and cards 2 and 3 reuse row positions 0
                        // and 1 but land upside down in the right column, from the bottom up.
                        if (card == cardsPerPage / 2 && cardsPerPage > 2) 
                        {
                            //Translate and rotate for next 2 cards
                            if (g != null) g2d.translate(cardWidth * nCols, cardHeight * nRows);
                            if (g != null) g2d.rotate(Math.PI);
                        }
                        // Only the row changes from card to card and xOffset starts at 0. The
                        // second column is reached only through the 180 degree turn above.
                        int row = card % nRows;
                        int xOffset = 0;
                        int yOffset = row * cardHeight;

                        // The card border is inset 1 unit on the left and 2 units at the top, and
                        // is 5 units narrower and 4 units shorter than the card cell.
                        if (g != null) g.drawRect(xOffset + 1, yOffset + 2, cardWidth - 5, cardHeight - 4);
                        xOffset += 20;
                        // Tall cards push the content down to leave room for the competition name.
                        // For example, a 300-unit card gives 60 − 35 = 25 units of shift, while a
                        // 150-unit card gives −5, which is treated as 0.
                        int yShift = cardHeight / 5 - 35;
                        yOffset += (yShift > 0) ? yShift : 0;//make room for comp name
                        //Competition name (header)
                        String compName = editor.getCompetition().getCompetitionName();
                        float fontSize = fontPlain8pt.getSize2D();
                        if (compName == null)
                        {
                            compName = "";
                        }
                        else if (compName.length() * fontSize > 2.0 * cardWidth / 1.1)
                        {
                            int nChars = (int) (2.0 * cardWidth / 1.1 / fontSize);
                            compName = compName.substring(0, nChars) + "...";
                        }
                        // Placeholder for cards without a competitor. The trailing spaces lengthen
                        // the underline drawn with the underlined font.
                        String name = "Pilot:                                                    ";
                        String groupString = "";
                        if (compIx >= 0)
                        {
                            name = editor.getCompetition().getCompetitor(compIx).getFullName();
                            // Group numbers start at 1, so the letter list is read at group − 1.
                            // Group 0 would throw and end in the error dialog.
                            int group = editor.getCompetition().getCompetitor(compIx).getGroup(roundIx);
                            groupString = "" + group;
                            if (editor.getCompetition().useLetterGroupNames())
                            {
                                groupString = Competition.groupLetters.get(group - 1);
                            }
                        }
                        // Every card on a page shows the same task, because all of them belong to
                        // roundIx.
                        String task = editor.getCompetition().getRoundTask(roundIx).getDescription();
                        String[] textTips = editor.getCompetition().getRoundTask(roundIx).getScoreCardTextTips();
                        //Print card with information and room for penalties
                        if (g != null)
                        {
                            g.setFont(fontBold8pt);
                            g.setColor(Color.LIGHT_GRAY);
                            // The positive yShift is taken back out here, so the competition name
                            // sits at the top of the card in light gray even though the rest of
                            // the content moved down.
                            g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - ((yShift > 0) ? yShift : 0));
                            g.setColor(Color.BLACK);

                            g.setFont(fontUnderlined12pt);
                            g.drawString(name, xOffset + cardWidth / 10, yOffset + 15 + rowHeight * 1);
                            g.setFont(fontBold12pt);
                            // The round label starts a tenth of the card width from the card's
                            // text margin and the group label starts at half the card width, both
                            // on the same line.
                            g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 2);
                            g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20 + rowHeight * 2);
                            g.setFont(fontPlain8pt);//use smaller font or text won't fit
                            fontSize = fontPlain8pt.getSize2D();
                            // Same length rule as for the competition name, applied to the task
                            // description in the 8-point font.
                            if (task.length() * fontSize > 2.0 * cardWidth / 1.1)
                            {
                                int nChars = (int) (2.0 * cardWidth / 1.1 / fontSize);
                                task = task.substring(0, nChars) + "...";
                            }
                            g.drawString(task, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 3);
                        }

                        int xr = xOffset + cardWidth / 10;
                        // The start is one box height above the first row, because the first pass
                        // of the loop adds cardHeight / 6 − 3 before any box is drawn.
                        int yr = yOffset + rowHeight * 5 - cardHeight / 6 + 0;
                        // At most eight boxes in rows of four. If textTips is present, it also
                        // caps the count. For example, 5 tips give four boxes in the first row and
                        // one in the second.
                        for (int c = 0; c < 8 && (textTips == null || c < textTips.length); c++)
                        {
                            // True for c = 0 and c = 4, which starts a new row of boxes back at
                            // the left text margin.
                            if ((c & 3) == 0)
                            {
                                xr = xOffset + cardWidth / 10;
                                yr += (cardHeight / 6 - 3);
                            }
                            if (g != null)
                            {
                                // Boxes are a fifth of the card wide, so four of them fill from
                                // one tenth of the card width to 0.9 of it, plus xOffset.
                                g.drawRect(xr, yr, cardWidth / 5, cardHeight / 6 - 3);
                                if (textTips != null)
                                {
                                    g.setFont(fontPlain8pt);
                                    g.setColor(Color.GRAY);
                                    g.drawString(textTips[c], xr + 1, yr + 8);
                                    g.setColor(Color.BLACK);
                                }
                            }
                            xr += cardWidth / 5;
                        }

                        if (g != null)
                        {
                            g.setFont(fontBold12pt);
                            // yr holds the top of the last row of boxes, so the penalty line sits
                            // one box height and one text line further down.
                            g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
                        }

                        //Signature lines for pilot and timer
                        if (g != null)
                        {
                            g.setFont(fontBold12pt);
                            g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
                            g.drawString("Timer:_______", xOffset + cardWidth / 2 + 5, yOffset + cardHeight - 15 - yShift);
                        }
                    }
                    return PAGE_EXISTS;
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }
        });
    }//printScoreCards()
    
    //Print scorecards
    public void printOfficialScoreCards(final int cardsPerPage) 
    {
        // Prints identical official score cards, one page per round, with cardsPerPage cards on
        // each page in the same grid and rotation as printScoreCards. The cards carry no
        // competitor or group, only the round, the task, boxes numbered 1 to 8, a penalty line and
        // a timechecker signature line.
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException 
            {
                try
                {   
                    //One page per round
                    int roundCount = editor.getCompetition().getNumberOfRounds();
                    // The page count equals the number of rounds, so the page index is used
                    // directly as the round index.
                    int pageCount = roundCount;
                    if (page >= pageCount)
                    {
                        //No more pages
                        return NO_SUCH_PAGE;
                    }

                    //Set print orientation
                    if (cardsPerPage == 4)
                        pf.setOrientation(PageFormat.LANDSCAPE);
                    else
                        pf.setOrientation(PageFormat.PORTRAIT);

                    int width = (int) pf.getImageableWidth();
                    int height = (int) pf.getImageableHeight();
                    Graphics2D g2d = (Graphics2D) g;
                    if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());

                    Font font = fontPlain12pt;
                    int rowHeight = (int) (1.2f * font.getSize2D());

                    int nCols = 2;
                    int nRows = cardsPerPage / 2;
                    if (cardsPerPage == 2)
                    {
                        nCols = 1;
                        nRows = 2;
                    }

                    int cardWidth = width / nCols;
                    int cardHeight = height / nRows;

                    int roundIx = page;
                    for (int card = 0; card < cardsPerPage; card++) 
                    {
                        // Same 180 degree turn as the player cards: for 4 cards, the right column
                        // is drawn upside down.
                        if (card == cardsPerPage / 2 && cardsPerPage > 2) 
                        {
                            //Translate and rotate for next 2 cards
                            if (g != null) g2d.translate(cardWidth * nCols, cardHeight * nRows);
                            if (g != null) g2d.rotate(Math.PI);
                        }
                        int row = card % nRows;
                        int xOffset = 0;
                        int yOffset = row * cardHeight;

                        if (g != null) g.drawRect(xOffset + 1, yOffset + 2, cardWidth - 5, cardHeight - 4);
                        xOffset += 20;
                        // Same shift rule as the player cards. There is no competition name line
                        // here, so the shift only lowers the content.
                        int yShift = cardHeight / 5 - 35;
                        yOffset += (yShift > 0) ? yShift : 0;
                        // The pilot line is always the placeholder, and the group is always empty,
                        // for someone to fill in by hand.
                        String name = "Pilot:                                                    ";
                        String groupString = "";
                        String task = editor.getCompetition().getRoundTask(roundIx).getDescription();

                        //Print card with information and room for penalties
                        if (g != null)
                        {
                            g.setFont(fontUnderlined12pt);
                            // Lines are one text row higher than on the player cards, because the
                            // competition name line is left out.
                            g.drawString(name, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 0);
                            g.setFont(fontBold12pt);
                            g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 25 + rowHeight * 1);
                            g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 25 + rowHeight * 1);
                            g.setFont(fontPlain8pt);//use smaller font or text won't fit
                            float fontSize = fontPlain8pt.getSize2D();
                            // Same length estimate as the other card texts: characters × 8 are
                            // compared with about 1.8 times the card width.
                            if (task.length() * fontSize > 2.0 * cardWidth / 1.1)
                            {
                                int nChars = (int) (2.0 * cardWidth / 1.1 / fontSize);
                                task = task.substring(0, nChars) + "...";
                            }
                            g.drawString(task, xOffset + cardWidth / 10, yOffset + 25 + rowHeight * 2);
                        }

                        //Print numbered boxes and put room for penalty below
                        int xr = xOffset + cardWidth / 10;
                        // One box height above the first box row, like the player cards but one
                        // text line higher and 3 units lower.
                        int yr = yOffset + rowHeight * 4 - cardHeight / 6 + 3;
                        // Always eight boxes in two rows of four. Each box is labelled with its
                        // number, 1 to 8, in gray.
                        for (int c = 0; c < 8; c++)
                        {
                            if ((c & 3) == 0)
                            {
                                xr = xOffset + cardWidth / 10;
                                yr += (cardHeight / 6 - 3);
                            }
                            if (g != null)
                            {
                                g.drawRect(xr, yr, cardWidth / 5, cardHeight / 6 - 3);
                                g.setFont(fontPlain8pt);
                                g.setColor(Color.GRAY);
                                g.drawString("" + (c + 1), xr + 1, yr + 8);
                                g.setColor(Color.BLACK);
                            }
                            xr += cardWidth / 5;
                        }
                        if (g != null)
                        {
                            g.setFont(fontBold12pt);
                            g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
                        }

                        //Signature line for official timechecker
                        if (g != null)
                        {
                            g.setFont(fontBold12pt);
                            // Drawn at the same height as the player card signature lines, 15
                            // units above the bottom when yShift is positive.
                            g.drawString("Official Timechecker:______________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
                        }
                    }
                    return PAGE_EXISTS;
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }
        });
    }//printOfficialScoreCards()

    //Print pilot bib number - big numbers for wearing
    public void printBibNumbersFullPage()
    {
        // Prints one large bib per competitor, turned onto the long side of the sheet. At the top
        // is the competitor's full name, then the bib number (page index + 1) centered in a font
        // 5/6 of the usable height, then the competition name if there is one. Page p is always
        // competitor p.
        printData(new Printable()
        {
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
            {
                try
                {
                    // The page count is the competitor count, checked before anything else so that
                    // counting stops at the first index past the last competitor.
                    int pageCount = editor.getCompetition().getCompetitorCount();
                    if (page >= pageCount)
                    {
                        return NO_SUCH_PAGE;
                    }
                    // During counting no layout is needed, because the answer depends only on the
                    // index.
                    if (g == null)
                    {
                        return PAGE_EXISTS;
                    }

                    Graphics2D g2d = (Graphics2D) g;
                    // After the pi/2 turn below, the imageable width is the vertical extent and
                    // the imageable height is the horizontal extent.
                    int pageHeight = (int) pf.getImageableWidth();
                    int pageWidth = (int) pf.getImageableHeight();
                    g2d.translate(pf.getImageableX() + pageHeight, pf.getImageableY());
                    g2d.rotate(Math.PI / 2);

                    // For example, a usable height of 468 units gives a 46-point name font.
                    Font nameFont = new Font("Arial Black", Font.BOLD, pageHeight / 10);
                    FontRenderContext frc = g2d.getFontRenderContext();
                    String nameString = editor.getCompetition().getCompetitor(page).getFullName();
                    // TextLayout measures the real ink bounds of the string in this Graphics
                    // context, which allows exact horizontal centering.
                    TextLayout layout = new TextLayout(nameString, nameFont, frc);
                    int nameWidth = (int) layout.getBounds().getWidth();
                    int nameHeight = (int) layout.getBounds().getHeight();
                    // Centered: half the page width minus half the ink width.
                    int nameX = pageWidth / 2 - nameWidth / 2;
                    // The baseline sits one text height plus a 1/25-page gap below the top.
                    int nameY = 0 + nameHeight + pageHeight / 25;
                    g.setFont(nameFont);
                    g.drawString(nameString, nameX, nameY);

                    //Bib number
                    int fontSize = 5 * pageHeight / 6;
                    Font numberFont = new Font("Arial Black", Font.BOLD, fontSize);
                    String numberString = "" + (page + 1);
                    layout = new TextLayout(numberString, numberFont, frc);
                    int numberWidth = (int) layout.getBounds().getWidth();
                    int numberHeight = (int) layout.getBounds().getHeight();
                    int numberX = pageWidth / 2 - numberWidth / 2;
                    // Numbers with a leading 1 move left by an eighth of the font size, for
                    // example 390 / 8 = 48 units.
                    if (numberString.startsWith("1"))
                        numberX -= fontSize / 8;//shift numbers starting with 1 to the left
                    // The baseline is placed one number height plus a 1/25-page gap below the
                    // name.
                    int numberY = nameY + numberHeight + pageHeight / 25;
                    g.setFont(numberFont);
                    g.drawString(numberString, numberX, numberY);

                    //Competition name
                    nameFont = new Font("Arial Black", Font.BOLD, pageHeight / 25);
                    nameString = editor.getCompetition().getCompetitionName();
                    // TextLayout rejects an empty string, so an empty name is skipped like a null one.
                    if (nameString != null && nameString.length() > 0)
                    {
                        layout = new TextLayout(nameString, nameFont, frc);
                        nameWidth = (int) layout.getBounds().getWidth();
                        nameHeight = (int) layout.getBounds().getHeight();
                        nameX = pageWidth / 2 - nameWidth / 2;
                        // Placed below the bib number with a larger, 1/20-page gap.
                        nameY = numberY + nameHeight + pageHeight / 20;
                        g.setFont(nameFont);
                        g.drawString(nameString, nameX, nameY);
                    }

                    return PAGE_EXISTS;
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }
        });
    }//printBibNumbersFullPage()
    
    //Print pilot bib number - big numbers for wearing
    public void printBibNumbersHalfPage()
    {
        // Prints each competitor's bib twice on one upright page, once in each half. The halves
        // are separated by a horizontal line, and each half uses the same layout as the full-page
        // bib, scaled to half the imageable height. Page p is always competitor p, with bib number
        // p + 1.
        printData(new Printable()
        {
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException
            {
                try
                {
                    int pageCount = editor.getCompetition().getCompetitorCount();
                    if (page >= pageCount)
                    {
                        return NO_SUCH_PAGE;
                    }
                    // Counting needs only the index, so no layout is done when there is no
                    // Graphics.
                    if (g == null)
                    {
                        return PAGE_EXISTS;
                    }

                    Graphics2D g2d = (Graphics2D) g;
                    // Each copy is laid out in half of the imageable height.
                    int pageHeight = (int) pf.getImageableHeight() / 2;
                    int pageWidth = (int) pf.getImageableWidth();
                    g2d.translate(pf.getImageableX(), pf.getImageableY());

                    // Starts slightly above the top edge. After the first copy it moves down by
                    // 1.2 half-heights, so the second copy starts at 1.15 half-heights.
                    int offsetY = -pageHeight / 20;
                    for (int i = 0; i < 2; i++)
                    {
                        Font nameFont = new Font("Arial Black", Font.BOLD, pageHeight / 10);
                        FontRenderContext frc = g2d.getFontRenderContext();
                        String nameString = editor.getCompetition().getCompetitor(page).getFullName();
                        // An empty full name makes TextLayout throw, which ends in the error
                        // dialog.
                        TextLayout layout = new TextLayout(nameString, nameFont, frc);
                        int nameWidth = (int) layout.getBounds().getWidth();
                        int nameHeight = (int) layout.getBounds().getHeight();
                        int nameX = pageWidth / 2 - nameWidth / 2;
                        int nameY = offsetY + nameHeight + pageHeight / 25;
                        g.setFont(nameFont);
                        g.drawString(nameString, nameX, nameY);

                        //Bib number
                        int fontSize = 5 * pageHeight / 6;
                        Font numberFont = new Font("Arial Black", Font.BOLD, fontSize);
                        String numberString = "" + (page + 1);
                        layout = new TextLayout(numberString, numberFont, frc);
                        int numberWidth = (int) layout.getBounds().getWidth();
                        int numberHeight = (int) layout.getBounds().getHeight();
                        // Centered across the full imageable width. Numbers with a leading 1 move
                        // left, as on the full-page bib.
                        int numberX = pageWidth / 2 - numberWidth / 2;
                        if (numberString.startsWith("1"))
                            numberX -= fontSize / 8;//shift numbers starting with 1 to the left
                        int numberY = nameY + numberHeight + pageHeight / 25;
                        g.setFont(numberFont);
                        g.drawString(numberString, numberX, numberY);

                        //Competition name
                        nameFont = new Font("Arial Black", Font.BOLD, pageHeight / 25);
                        nameString = editor.getCompetition().getCompetitionName();
                        if (nameString != null && nameString.length() > 0)
                        {
                            layout = new TextLayout(nameString, nameFont, frc);
                            nameWidth = (int) layout.getBounds().getWidth();
                            nameHeight = (int) layout.getBounds().getHeight();
                            nameX = pageWidth / 2 - nameWidth / 2;
                            // The gap below the number is a 1/25 of the half-height here, not the
                            // 1/20 used on the full-page bib.
                            nameY = numberY + nameHeight + pageHeight / 25;
                            g.setFont(nameFont);
                            g.drawString(nameString, nameX, nameY);
                        }
                        // For example, with a half-height of 400, the second copy's offset is −20
                        // + 480 = 460.
                        offsetY += 12 * pageHeight / 10;
                    }
                    // Cut line between the two copies, at the middle of the imageable height.
                    g.drawLine(0, pageHeight, pageWidth, pageHeight);

                    return PAGE_EXISTS;
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }
        });
    }//printBibNumbersHalfPage()
    
    /**
     * Prints the start list in upright pages, with equal column widths and an 8-point font. A cell
     * starting with five underscores marks a group header in bold, with the prefix removed. A cell
     * starting with "Round" is a bold round title. Before either one, the layout checks that a
     * whole group still fits and otherwise moves to the next page. Each call replays the pages up
     * to the requested one and draws only that page.
     */
    public void printStartList()
    {
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException 
            {
                try
                {
                    Graphics2D g2d = (Graphics2D) g;
                    if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());
                    int width = (int) pf.getImageableWidth();
                    int height = (int) pf.getImageableHeight();

                    Font font = fontPlain8pt;
                    float fontSize = font.getSize2D();
                    int rowHeight = (int) (1.1f * fontSize);
                    float topMargin = 10;
                    float bottomMargin = 10;
                    float y0 = topMargin + rowHeight;
                    float x0 = 20;

                    float y = y0;

                    int colCount = editor.getStartListPane().getTableModel().getColumnCount();
                    // Columns share the width between two 20-unit margins. For example, 540 units
                    // and 4 columns give (540 − 40) / 4 = 125 units each.
                    int colWidth = (int) ((width - 2 * x0) / (float) colCount);

                    // Largest group size if competitors are spread over the groups. For example,
                    // 25 competitors in 3 groups give ceil(8.33) = 9.
                    int nPilotsInGroup = (int) Math.ceil((double) editor.getCompetition().getCompetitorCount() /
                            editor.getCompetition().getMaxGroupCount());//pessimistic
                    //Loop through rows and columns and print table values
                    int rowIx = 0;
                    // The title space is reserved only on the first page pass, and drawing happens
                    // only when pageCount matches the requested page.
                    for (int pageCount = 0; true; pageCount++)
                    {
                        if (pageCount == 0 && editor.getCompetition().getCompetitionName() != null
                                && editor.getCompetition().getCompetitionName().length() > 0)
                        {
                            if (page == 0 && g != null)
                            {
                                //Print header
                                g.setFont(fontBold10pt);
                                g.drawString(editor.getCompetition().getCompetitionName(), 20, (int) y);
                            }
                            y += rowHeight + 5;
                        }
                        int row0 = rowIx;
                        for (; rowIx < editor.getStartListPane().getTableModel().getRowCount(); rowIx++)
                        {
                            // When the baseline reaches the bottom margin, the page ends and this
                            // row is retried at the top of the next page.
                            if (y >= height - bottomMargin)
                            {
                                y = y0;
                                break;//switch to next page
                            }

                            float x = x0;
                            for (int colIx = 0; colIx < colCount; colIx++)
                            {
                                // Cells must be Strings. A null cell throws and ends in the error
                                // dialog.
                                String s = (String) editor.getStartListPane().getTableModel().getValueAt(rowIx, colIx);
                                if (s.startsWith("_____"))
                                {
                                    //Use bold font
                                    s = s.substring(5);
                                    font = fontBold8pt;
                                    // The extra 5 units above a group header are added once for
                                    // the row, on its first column.
                                    if (colIx == 0) y += 5;
                                    // Keeps a group on one page. The header plus nPilotsInGroup
                                    // rows must fit above the bottom margin. With an 8-unit row
                                    // height and 9 pilots, that needs 80 units.
                                    if (y + (nPilotsInGroup + 1)*rowHeight >= height - bottomMargin)
                                    {
                                        // y set to the page height, together with rowIx--, makes
                                        // the next loop turn find the page full and break to a new
                                        // page with this same row.
                                        y = height;
                                        rowIx--;//redo row
                                        break;
                                    }
                                }
                                else if (s.startsWith("Round"))
                                {
                                    //Title for round
                                    font = fontBold8pt;
                                    // Added for every cell of the row that starts with "Round",
                                    // and the fit check below allows 5 more units than for a group
                                    // header.
                                    y += 5;
                                    if (y + (nPilotsInGroup + 1)*rowHeight + 5 >= height - bottomMargin)
                                    {
                                        y = height;
                                        rowIx--;//redo row
                                        break;
                                    }
                                }
                                else
                                {
                                    font = fontPlain8pt;
                                    // Allows 2 × colWidth / 8 characters, a quarter of the column
                                    // width. For example, a 125-unit column allows 31.25, so a
                                    // 32-character value keeps (int) 30.75 = 30 characters plus
                                    // "...".
                                    if (s.length() > 2.0 * colWidth / fontSize)
                                    {
                                        s = s.substring(0, (int) (2.0 * colWidth / fontSize - 0.5)) + "...";
                                    }
                                }

                                //Skip printing if not on selected page
                                if (pageCount == page && g != null)
                                {
                                    g.setFont(font);
                                    g.drawString(s, (int) x, (int) y);
                                }
                                x += colWidth;
                            }
                            // Runs after a forced break too, but y is already at the page height,
                            // so the next turn ends the page.
                            y += rowHeight;
                        }

                        if (pageCount == page)
                            return PAGE_EXISTS; //selected page was printed
                        if (rowIx >= editor.getStartListPane().getTableModel().getRowCount())
                            return NO_SUCH_PAGE;//next page does not exist
                    }//for infinite pageCount
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }//print()
        });
    }
    
    /**
     * Prints the times table of the selected round. All columns except the last are printed, and
     * the first (name) column is 80 units wider than the others. Cells starting with "#####" mark
     * a bold group header that must fit with its whole group on one page. A rule follows the
     * header and every third row after it. Each call replays pages up to the requested one and
     * draws only that page.
     */
    public void printSelectedRoundScores()
    {
        printData(new Printable()
        {
            //This is the printer drawing
            @Override
            public synchronized int print(Graphics g, PageFormat pf, int page) throws PrinterException 
            {
                try
                {
                    Graphics2D g2d = (Graphics2D) g;
                    if (g != null) g2d.translate(pf.getImageableX(), pf.getImageableY());
                    int width = (int) pf.getImageableWidth();
                    int height = (int) pf.getImageableHeight();

                    Font font = fontPlain8pt;
                    float fontSize = font.getSize2D();
                    int rowHeight = (int) (1.1f * fontSize);
                    float topMargin = 10;
                    float bottomMargin = 10;
                    float y0 = topMargin + rowHeight;
                    float x0 = 20;

                    float y = y0;

                    int colCount = editor.getTimesPane().getTableModel().getColumnCount()-1;
                    // 100 units are held back for the wider name column. For example, 540 units
                    // and 5 printed columns give (540 − 140) / 5 = 80 units each, and the name
                    // column gets 160.
                    int colWidth = (int) ((width - 2 * x0 - 100) / (float) colCount);

                    // Largest group size when competitors are spread over the groups, used to keep
                    // a group header with its rows.
                    int nPilotsInGroup = (int) Math.ceil((double) editor.getCompetition().getCompetitorCount() /
                            editor.getCompetition().getMaxGroupCount());//pessimistic
                    //Loop through rows and columns and print table values
                    int rowIx = 0;
                    for (int pageCount = 0; true; pageCount++)
                    {
                        if (pageCount == 0 && editor.getCompetition().getCompetitionName() != null
                                && editor.getCompetition().getCompetitionName().length() > 0)
                        {
                            if (page == 0 && g != null)
                            {
                                //Print header
                                g.setFont(fontBold10pt);
                                g.drawString(editor.getCompetition().getCompetitionName(), 20, (int) y);
                            }
                            // Competition name plus a 10-unit gap, reserved only on the first page
                            // pass.
                            y += rowHeight + 10;
                        }
                        // The round title and its task are drawn only on page 0, but the space
                        // below is reserved on every page, so later pages start with the same
                        // blank band.
                        if (page == 0 && g != null)
                        {
                            //Print header
                            g.setFont(fontBold10pt);
                            g.drawString("Round " + (editor.getCompetition().getSelectedRoundIndex()+1) + " - " + 
                                    editor.getCompetition().getSelectedTask().getDescription(),
                                    20, (int) y);
                        }
                        y += rowHeight + 10;
                        int row0 = rowIx;
                        // Row of the last group header seen on this page. It starts at 0 for each
                        // page pass.
                        int nameRow = 0;
                        for (; rowIx < editor.getTimesPane().getTableModel().getRowCount(); rowIx++)
                        {
                            if (y >= height - bottomMargin)
                            {
                                y = y0;
                                break;//switch to next page
                            }

                            float x = x0;
                            for (int colIx = 0; colIx < colCount; colIx++)
                            {
                                String s = (String) editor.getTimesPane().getTableModel().getValueAt(rowIx, colIx);
                                // Header marker. Dropping three characters and turning every
                                // remaining '#' into a space leaves leading spaces. For example,
                                // "#####A" becomes "  A".
                                if (s.startsWith("#####"))
                                {
                                    //Use bold font
                                    s=s.substring(3);
                                    s = s.replaceAll("#", " ");
                                    font = fontBold8pt;
                                    if (colIx == 0) y += 5;
                                    // Same keep-together test as the start list: if the header and
                                    // nPilotsInGroup rows do not fit, the row is retried on the
                                    // next page.
                                    if (y + (nPilotsInGroup + 1)*rowHeight >= height - bottomMargin)
                                    {
                                        y = height;
                                        rowIx--;//redo row
                                        break;
                                    }
                                    // Header cells after the first are replaced by the first word
                                    // of their column name.
                                    if (colIx > 0)
                                    {
                                        //Print short task name
                                        s = editor.getTimesPane().getTableModel().getColumnName(colIx).split("\\s+")[0];
                                    }
                                    // Rows after the header are counted from here for the
                                    // every-third-row rule.
                                    nameRow = rowIx;
                                }
                                else 
                                {
                                    font = fontPlain8pt;
                                    if (colIx == 0)
                                    {
                                        // The name column is colWidth + 80 units wide, and a
                                        // character is estimated at 4 units. For example, an
                                        // 80-unit colWidth allows 40 characters.
                                        double maxNameLength = 2.0*(colWidth+80) / fontSize;
                                        if (s.length() > maxNameLength)
                                        {
                                            s = s.substring(0, (int) (maxNameLength - 0.5)) + "...";
                                        }
                                    }
                                }
                                
                                //Skip printing if not on selected page
                                if (pageCount == page && g != null)
                                {
                                    g.setFont(font);
                                    g.drawString(s, (int) x, (int) y);
                                }
                                x += colWidth;
                                // Moves the second column past the extra 80 units given to the
                                // names.
                                if (colIx==0)
                                    x += 80;//wider first column for names
                            }
                            // A difference of 0 marks the header row itself, so the header gets a
                            // rule under it, and so does every third row after it. For example, a
                            // header at row 10 gives rules under rows 10, 13 and 16.
                            if ((rowIx - nameRow)%3 == 0)
                            {
                                //Draw line below every third row after the group header
                                if (pageCount == page && g != null)
                                {
                                    // A one-unit-high filled rectangle forms the rule, from the
                                    // left margin to the end of the last printed column.
                                    g.fillRect((int) x0, (int) y + 2, (int) (x - x0), 1);
                                }
                                y += 2;//extra space after every third row
                            }
                            y += rowHeight;
                        }

                        if (pageCount == page)
                            return PAGE_EXISTS; //selected page was printed
                        // Rows ran out before the requested page was reached, so that page does
                        // not exist.
                        if (rowIx >= editor.getTimesPane().getTableModel().getRowCount())
                            return NO_SUCH_PAGE;//next page does not exist
                    }//for infinite pageCount
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(editor,
                            e.getMessage() + "\n\n" + PrintUtils.stackTraceToString(e),
                            "Printing error",
                            JOptionPane.ERROR_MESSAGE);
                    return NO_SUCH_PAGE;
                }
            }//print()
        });
    }//printSelectedRoundScores()
    
    //For debugging in case of problems
    public static String stackTraceToString(Throwable t)
    {
        // The trace is collected in memory so the error dialogs can show it as text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        // Writes the throwable's full trace, including its causes, into the StringWriter.
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
