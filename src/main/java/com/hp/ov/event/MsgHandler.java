package com.hp.ov.event;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>MsgHandler class. For internal use only.</p>
 * <p>Implements methods necessary for i18n support</p>
 */

public final class MsgHandler
{
	/** 
	 * getString returns a localized (if locale's supported) string from the resource bundle for 
	 * the passed msgno.  if the lookup fails, it returns the defaultStr.
	 */
	public static String getString(ResourceBundle rb, int msgno, String defaultStr)
	{
		if (rb == null) return defaultStr;
		try {
			// Bundle keys are the message number as decimal text, so msgno 42 looks up the key
			// "42".
			return rb.getString(msgno + "");
		} catch(Exception ex) {
			return defaultStr;
		}
	}

	/**
	 * getResourceBundle returns the resource bundle for the passed locale.
	 * if the locale is null, then the system default is used.
	 * If the locale isn't supported or any error occurs, it returns null, 
	 * which is handled properly by getString().
	 */
	public static ResourceBundle getResourceBundle(Locale locale)
	{
		if (locale == null) locale = Locale.getDefault();
		// English locales load no bundle, so getString returns the caller's defaultStr for them.
		if (locale.getLanguage().equals("en")) return null;
		
		try {
			return ResourceBundle.getBundle("com.hp.ov.event.utilRes", locale);
		} catch(Exception ex) {
			return null;
		}
	}

}
