package com.hp.ov.event;

import hp.ov.util.Native;

/* package */ 
final class PmdEventNative 
{

	static {
		// This block runs on first use of the class; if the library fails to load, the error
		// surfaces here and no native method below can be used.
		boolean isWin = Native.isOSwindows();
		
		// Windows finds the library through java.library.path; other systems load it by absolute
		// path under /opt/OV/lib, using hpux32 for HP-UX on IA64.
		if (isWin) {
			// Just the library name [no path, no .dll suffix]
			System.loadLibrary("ovEventNative");
		} else if (System.getProperty("os.name").equals("HP-UX") && 
				   System.getProperty("os.arch").startsWith("IA64"))
		{
			// HP-UX on IA64
			System.load("/opt/OV/lib/hpux32/" + 
						System.mapLibraryName("ovEventNative"));
		} else {
			// All other UNIX nodes
			System.load("/opt/OV/lib/" + 
						System.mapLibraryName("ovEventNative"));
		}
	}
	
	/**
	 * Max number of additional varbinds to be passed in sendEvent.
	 */
	protected final static int MAX_ADDL_VARBIND_FOR_SEND = 8;
	
	// cannot be instantiated
	private PmdEventNative() {}
	
	/* open-close */
	protected synchronized native static long OVsnmpEventOpen(String credibility,
													 String community,		
													 String clientId);
	protected synchronized native static void OVsnmpClose(long sess);
	
	/**
	 * Not synchronized, unlike the other static natives, so a thread blocked waiting here does not
	 * hold the class lock that OVsnmpRecv and sendEvent need.
	 */
	protected native static boolean OVsnmpBlockUntilRecvReady(long sess,
												 boolean forever,
												 long timeout_sec,
												 long timeout_usec);
	protected synchronized native static PmdEventPDU OVsnmpRecv(long sess);
	
	/* send */
	protected synchronized native static String sendEvent(long session_num,
										long ipaddr,
										String enterpriseOID,
										String varBind0,
										String varBind1,
										String varBind2,
										String varBind3,
										String varBind4,
										String varBind5,
										String varBind6,
										String varBind7);
	
	
	/* utilites */
	protected synchronized native static void OVsnmpEnableDbg(boolean enable);
	protected synchronized native static void OVsnmpSpinForDebugger();
	
}
