package meldedex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A printer job for tests, handed to the program's PrintUtils in place of the system's: it answers
 * the page setup and print dialogs with OK and renders every page into an image.
 */
public class TestPrinterJob extends PrinterJob
{
	static final List<BufferedImage> pages = new ArrayList<BufferedImage>();
	private Pageable pageable;

	// PrintUtils keeps the job it first got from PrinterJob.getPrinterJob(), which gives the system's
	static void install(MeldeDex app) throws Exception
	{
		Field printUtils = MeldeDex.class.getDeclaredField("printUtils");
		Field printerJob = PrintUtils.class.getDeclaredField("printerJob");
		printUtils.setAccessible(true);
		printerJob.setAccessible(true);
		printerJob.set(printUtils.get(app), new TestPrinterJob());
	}

	// true when the page has anything drawn on it
	static boolean hasInk(BufferedImage page)
	{
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight(); y++)
				if (page.getRGB(x, y) != Color.WHITE.getRGB())
					return true;
		return false;
	}

	@Override
	public void print() throws PrinterException
	{
		pages.clear();
		for (int i = 0; i < pageable.getNumberOfPages(); i++)
		{
			PageFormat format = pageable.getPageFormat(i);
			int size = (int) Math.max(format.getWidth(), format.getHeight());
			BufferedImage page = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, size, size);
			g.setColor(Color.BLACK);
			pageable.getPrintable(i).print(g, format, i);
			pages.add(page);
		}
	}

	@Override
	public void setPageable(Pageable document)
	{
		pageable = document;
	}

	@Override
	public boolean printDialog()
	{
		return true;
	}

	@Override
	public PageFormat pageDialog(PageFormat page)
	{
		return (PageFormat) page.clone();
	}

	@Override
	public PageFormat defaultPage(PageFormat page)
	{
		return (PageFormat) page.clone();
	}

	@Override
	public PageFormat validatePage(PageFormat page)
	{
		return page;
	}

	@Override
	public void setPrintable(Printable painter)
	{
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format)
	{
	}

	@Override
	public void setCopies(int copies)
	{
	}

	@Override
	public int getCopies()
	{
		return 1;
	}

	@Override
	public String getUserName()
	{
		return "";
	}

	@Override
	public void setJobName(String jobName)
	{
	}

	@Override
	public String getJobName()
	{
		return "";
	}

	@Override
	public void cancel()
	{
	}

	@Override
	public boolean isCancelled()
	{
		return false;
	}
}
