/*
 * Exercises PmdEventSession end to end: each test opens a session, sends events to the loopback
 * agent with sendEvent, reads them back with getNextEvent or getNextEventOrTimeout, and checks the
 * resulting PmdEventPDU. Sessions are disposed in finally blocks so that a failed assertion leaves
 * none open. sendEvent returns null on success and an error text on refusal, while an expired wait
 * raises PmdTimeoutException.
 */
package com.hp.ov.event;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.junit.Test;

/**
 * Sessions through the native stand-in; the build points OV_EVENT_DIR at a folder of the tests' own.
 */
public class PmdEventSessionTest
{
	static final long LOOPBACK = 0x7F000001L;	// 127.0.0.1
	/**
	 * The .0.N tail splits off, giving enterprise .1.3.6.1.4.1.11.2.17.1 and specific type
	 * 58916865, and this enterprise marks the PDU as HP.
	 */
	static final String HP_EVENT = ".1.3.6.1.4.1.11.2.17.1.0.58916865";

	@Test
	public void sendsAndReceivesAnEventWithVarbinds() throws Exception
	{
		PmdEventSession s = new PmdEventSession("test");
		try {
			// Taken in whole seconds before sending, so the event's time_t must lie between this
			// and the time after it arrives.
			long before = System.currentTimeMillis() / 1000;
			// Each varbind is "OID TYPE VALUE"; everything after the type, spaces included, is the
			// value, as "node one" shows.
			assertNull(s.sendEvent(LOOPBACK, HP_EVENT, new String[] {
				PmdEventVarbind.openViewSourceNameId + " OctetString node one",
				PmdEventVarbind.openViewOVwOIDId + " Integer 42",
				".1.3.6.1.2.1.1.3.0 TimeTicks 1700000000"}));
			PmdEventPDU pdu = s.getNextEvent();

			assertEquals(".1.3.6.1.4.1.11.2.17.1", pdu.getEnterpriseOID());
			assertEquals(6, pdu.getGenericType());
			assertEquals(58916865, pdu.getSpecificType());
			assertTrue(pdu.getIsHPPDU());
			assertEquals(58916865, pdu.getSpecificHPevent());
			assertEquals(LOOPBACK, pdu.getAgentAddr());
			assertEquals("127.0.0.1", pdu.getAgentIPaddr());
			// Compared with the JDK's own reverse lookup so the result does not depend on the test
			// machine's name.
			assertEquals(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}).getHostName(), pdu.getAgentHostName());
			assertFalse(pdu.isRemoteSource());
			assertTrue(pdu.getTime_t() >= before && pdu.getTime_t() <= System.currentTimeMillis() / 1000);
			// 36 characters is the length of a UUID in its hyphenated text form.
			assertEquals(36, pdu.getUUID().length());

			// Positions count from 1; the OVw OID varbind feeds getOvwId and the source-name
			// varbind feeds getEventSrc.
			assertEquals(3, pdu.getNumVarbinds());
			assertEquals(42, pdu.getOvwId());
			assertEquals("node one", pdu.getEventSrc());
			assertEquals("42", pdu.getPositionalValue(2));
			assertEquals(PmdEventVarbind.ASN_TIMETICKS, pdu.getPositionalVarbind(3).getType());
			assertEquals(PmdEventVarbind.ASN_INTEGER, pdu.getVarbindByOID(PmdEventVarbind.openViewOVwOIDId).getType());
			assertEquals(1700000000L, pdu.getVarbindAsEpoc(3));
			assertTrue(pdu.toString().contains("#3 oid:.1.3.6.1.2.1.1.3.0 type:67 val:1700000000"));
		} finally {
			s.dispose();
		}
	}

	@Test
	public void eventOidGivesEnterpriseAndSpecificType() throws Exception
	{
		PmdEventSession s = new PmdEventSession("test");
		try {
			// not under the HP enterprise: no HP event
			assertNull(s.sendEvent(LOOPBACK, ".1.3.6.1.4.1.110.0.7", null));
			PmdEventPDU pdu = s.getNextEventOrTimeout(5, 0);
			assertEquals(".1.3.6.1.4.1.110", pdu.getEnterpriseOID());
			assertEquals(7, pdu.getSpecificType());
			assertFalse(pdu.getIsHPPDU());
			assertEquals(0, pdu.getSpecificHPevent());

			// no .0.N ending: the whole OID, specific type 0; no varbinds
			assertNull(s.sendEvent(LOOPBACK, ".1.3.6.1.4.1.11.2.17.1", new String[0]));
			pdu = s.getNextEventOrTimeout(5, 0);
			assertEquals(".1.3.6.1.4.1.11.2.17.1", pdu.getEnterpriseOID());
			assertEquals(0, pdu.getSpecificType());
			assertEquals(0, pdu.getNumVarbinds());
			assertEquals(0, pdu.getOvwId());
			assertEquals("", pdu.getEventSrc());
			assertNull(pdu.getPositionalVarbind(1));
			// With no varbind at position 1, getVarbindAsEpoc falls back to the event's own time,
			// while passing true makes it give 0 instead.
			assertEquals(pdu.getTime_t(), pdu.getVarbindAsEpoc(1));
			assertEquals(0, pdu.getVarbindAsEpoc(1, true));
		} finally {
			s.dispose();
		}
	}

	@Test
	public void varbindsUpToEightKeepOrderAndTypes() throws Exception
	{
		PmdEventSession s = new PmdEventSession("test");
		try {
			// The null entry is dropped, so seven varbinds arrive and the one sent fifth sits at
			// position 4. Type names match in any case, and a value may be absent or contain
			// spaces.
			assertNull(s.sendEvent(LOOPBACK, HP_EVENT, new String[] {
				".1.1 integer -5", ".1.2 OCTETSTRING", ".1.3 ObjectID .1.3.6", null,
				".1.5 IpAddress 127.0.0.2", ".1.6 Gauge 6", ".1.7 Counter64 7", ".1.8 Opaque x y"}));
			PmdEventPDU pdu = s.getNextEventOrTimeout(5, 0);
			int[] types = {PmdEventVarbind.ASN_INTEGER, PmdEventVarbind.ASN_OCTET_STR, PmdEventVarbind.ASN_OBJECT_ID,
				PmdEventVarbind.ASN_IPADDRESS, PmdEventVarbind.ASN_GAUGE, PmdEventVarbind.ASN_COUNTER64, PmdEventVarbind.ASN_OPAQUE};
			assertEquals(types.length, pdu.getNumVarbinds());
			for (int i = 0; i < types.length; i++) {
				assertEquals(types[i], pdu.getPositionalVarbind(i + 1).getType());
			}
			assertEquals(".1.5", pdu.getPositionalVarbind(4).getOid());
			assertEquals("", pdu.getPositionalValue(2));
			assertEquals("x y", pdu.getPositionalValue(7));
			// A negative integer value comes back unchanged as a long.
			assertEquals(-5, pdu.getVarbindAsEpoc(1));
		} finally {
			s.dispose();
		}
	}

	@Test
	public void refusedSendsSendNothing() throws Exception
	{
		PmdEventSession s = new PmdEventSession("test");
		try {
			// Nine entries, even all null, are refused by count before any is parsed.
			assertEquals("Too many additional varBinds: 9 maximum supported is 8",
				s.sendEvent(LOOPBACK, HP_EVENT, new String[9]));
			// A missing type or an unknown type name is refused, and the error quotes the
			// offending text.
			assertTrue(s.sendEvent(LOOPBACK, HP_EVENT, new String[] {".1.1"}).contains("\".1.1\""));
			assertTrue(s.sendEvent(LOOPBACK, HP_EVENT, new String[] {".1.1 Float 1.5"}).contains("\"Float\""));
			assertNotNull(s.sendEvent(LOOPBACK, "", null));
			assertNotNull(s.sendEvent(LOOPBACK, null, null));
			// None of the refused sends may have queued an event, so this short wait must time
			// out, and its message joins both arguments with a colon.
			try {
				s.getNextEventOrTimeout(0, 200000);
				fail("an event arrived");
			} catch (PmdTimeoutException ex) {
				assertEquals("timeout after 0:200000 seconds", ex.getMessage());
			}
		} finally {
			s.dispose();
		}
	}

	@Test
	public void eventReachesEveryOpenSessionOnly() throws Exception
	{
		PmdEventSession sender = new PmdEventSession("sender");
		PmdEventSession listener = new PmdEventSession("JNIevents", null, "listener");
		PmdEventSession late = null;
		try {
			assertNull(sender.sendEvent(LOOPBACK, HP_EVENT, null));
			late = new PmdEventSession("late");
			PmdEventPDU pdu = listener.getNextEventOrTimeout(5, 0);
			// The sender receives its own event with the listener's UUID, so one event reaches
			// every session open at send time.
			assertEquals(pdu.getUUID(), sender.getNextEventOrTimeout(5, 0).getUUID());
			try {
				// The session opened after the send must see nothing.
				late.getNextEventOrTimeout(0, 200000);
				fail("an event sent before the session opened arrived");
			} catch (PmdTimeoutException expected) {
			}
		} finally {
			sender.dispose();
			listener.dispose();
			if (late != null) late.dispose();
		}
	}

	@Test
	public void disposeClosesTheSessionOnce() throws Exception
	{
		PmdEventSession s = new PmdEventSession("test");
		s.dispose();
		// A second dispose must not throw.
		s.dispose();
		try {
			// After dispose, waiting throws IllegalStateException, while sendEvent reports the
			// closed session as returned text.
			s.getNextEvent();
			fail("a disposed session waited for an event");
		} catch (IllegalStateException expected) {
		}
		assertEquals("session is not open", s.sendEvent(LOOPBACK, HP_EVENT, null));
	}

	@Test
	public void traceTurnsOnAndOff() throws Exception
	{
		// The trace switch is static, so it is turned off again in finally to keep later tests
		// untraced.
		PmdEventSession.enableDbg(true);
		PmdEventSession s = new PmdEventSession("test");
		try {
			assertNull(s.sendEvent(LOOPBACK, HP_EVENT, null));
			assertNotNull(s.getNextEventOrTimeout(5, 0));
		} finally {
			s.dispose();
			PmdEventSession.enableDbg(false);
		}
	}
}
