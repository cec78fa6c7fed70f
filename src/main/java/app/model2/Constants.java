package app.model2;

/**
 * The static fields are mutable and shared by the whole process.
 */
public abstract class Constants {
    public static String cacheKey = "";
    public static String cacheDir = "";
    public static int mCurMusicVolume = 50;
    /** The background music chosen in the music dialog: its name and its path or URL. */
    public static String mCurMusicName = "";
    public static String mCurMusicPath = "";
}
