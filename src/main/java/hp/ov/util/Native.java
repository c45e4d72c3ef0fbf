package hp.ov.util;

/**
 * <p>Native platform checks, used to pick how a native library is loaded.</p>
 */
public final class Native
{
	/**
	 * Returns true only where the os.name system property names Windows.
	 */
	public static boolean isOSwindows()
	{
		return System.getProperty("os.name").startsWith("Windows");
	}
}
