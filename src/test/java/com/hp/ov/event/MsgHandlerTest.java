/*
 * Checks MsgHandler's message lookup: no resource bundle for an English locale but one for German,
 * and getString answering from a bundle keyed by the number's decimal text, else with the caller's
 * default.
 */
package com.hp.ov.event;

import static org.junit.Assert.*;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class MsgHandlerTest
{
	@Test
	public void getResourceBundleSkipsEnglishOnly()
	{
		assertNull(MsgHandler.getResourceBundle(Locale.UK));
		assertNotNull(MsgHandler.getResourceBundle(Locale.GERMANY));
	}

	@Test
	public void getStringLooksUpTheNumberOrGivesTheDefault()
	{
		ResourceBundle rb = new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] {{"42", "zweiundvierzig"}};
			}
		};
		assertEquals("zweiundvierzig", MsgHandler.getString(rb, 42, "forty-two"));
		assertEquals("forty-three", MsgHandler.getString(rb, 43, "forty-three"));
		// A null bundle is allowed and simply yields the default text.
		assertEquals("forty-two", MsgHandler.getString(null, 42, "forty-two"));
		// Even the real German bundle gives the default for 42, so a bundle that lacks the key
		// falls back the same way.
		assertEquals("forty-two", MsgHandler.getString(MsgHandler.getResourceBundle(Locale.GERMANY), 42, "forty-two"));
	}
}
