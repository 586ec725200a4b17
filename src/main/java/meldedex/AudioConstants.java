package meldedex;

/**
 * What the audio playlist needs to turn a clip name of Task.getPlaylist() into a clip file.
 */
public interface AudioConstants
{
	// the clips are not part of the program; the playlist expects them in this folder, beside it
	public static final String AUDIO_FOLDER = "audio/";
	public static final String AUDIO_EXTENSION = ".wav";
}
