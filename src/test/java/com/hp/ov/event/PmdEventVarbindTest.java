/*
 * Checks PmdEventVarbind's numeric readers of its string value: plain decimal text parses, and
 * anything else returns the caller's fallback, as 3000000000 does for int though it fits a long.
 */
package com.hp.ov.event;

import static org.junit.Assert.*;

import org.junit.Test;

public class PmdEventVarbindTest
{
	static PmdEventVarbind value(String val)
	{
		return new PmdEventVarbind(".1.1", PmdEventVarbind.ASN_INTEGER, val);
	}

	@Test
	public void readsIntOrFallsBack()
	{
		assertEquals(-42, value("-42").getStrValueAsInt(7));
		assertEquals(7, value("3000000000").getStrValueAsInt(7));
		// Leading whitespace is not trimmed, so " 5" falls back.
		assertEquals(7, value(" 5").getStrValueAsInt(7));
		assertEquals(7, value(null).getStrValueAsInt(7));
	}

	@Test
	public void readsLongOrFallsBack()
	{
		assertEquals(3000000000L, value("3000000000").getStrValueAsLong(7));
		assertEquals(7, value("12:30").getStrValueAsLong(7));
		assertEquals(7, value(null).getStrValueAsLong(7));
	}
}
