package meldedex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one extension, in any case; folders always pass so the user can browse.
 */
public class F3kFileFilter extends FileFilter
{
	private final String extension;
	private final String description;
	
	public F3kFileFilter(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
	}
	
	// the text after the last dot of the name, case kept; "" when the name has no dot
	public static String getExtension(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}
	
	@Override
	public boolean accept(File file)
	{
		return file.isDirectory() || getExtension(file).equalsIgnoreCase(extension);
	}
	
	@Override
	public String getDescription()
	{
		return description;
	}
}
