package com.hp.ov.event;

/**
 * <p>The root class in the PMD-API that is used to connect to TraceHog and
 * send/receive events to/from TraceHog. You should instantiate this class
 * and call the getNextEvent() or getNextEventOrTimeout()
 * methods to listen for and receive events which are being sent to TraceHog.</p>
 */
public class PmdEventSession
{
    /**
     * Constructor for EventSessions which specify the enterprise identifier for
     * the event originator.
     * @param clientId the identifier of the application which generates the events
     */
    public PmdEventSession(String clientId)
    {
	this("JNIevents",null,clientId);
    }

    /**
	 * Constructor. Opens the native event session with the given parameters.
	 */
     public PmdEventSession(String host, String credibility, String clientId)
	 {
        		session = PmdEventNative.OVsnmpEventOpen(host, credibility,
                                      clientId);
	 }
     
     public PmdEventPDU getNextEvent() throws IllegalStateException
     {
         // Waits with no timeout, so a false return means the wait failed, not that no event
         // arrived.
         if (!PmdEventNative.OVsnmpBlockUntilRecvReady(session, true, 0, 0))
	 	{
           throw new IllegalStateException("OVsnmpBlockUntilRecvReady() failed");
	 	}
  
         return PmdEventNative.OVsnmpRecv(session);
     }
     

     public PmdEventPDU getNextEventOrTimeout(long sec, long usec) 
     	throws PmdTimeoutException
     {
         
         // Every false return from the wait is reported as a timeout, whatever the native cause.
         if (!PmdEventNative.OVsnmpBlockUntilRecvReady(session, false, sec, usec)) {
            throw new PmdTimeoutException("timeout after " + sec +
                             ":" + usec + " seconds");
         } 
  
         return PmdEventNative.OVsnmpRecv(session);
     }


     public String sendEvent(long ipaddr, String oid,String[] addlVarbinds_in)
     {


         // The native call takes exactly eight varbind slots; more than MAX_ADDL_VARBIND_FOR_SEND
         // inputs return an error string and nothing is sent.
         String[] addlVarbinds = new String[PmdEventNative.MAX_ADDL_VARBIND_FOR_SEND];
         int n = 0;
         
	 int len;
         if (addlVarbinds_in == null) 
             len = 0;
         else  
	     if (addlVarbinds_in.length > PmdEventNative.MAX_ADDL_VARBIND_FOR_SEND) {
                return "Too many additional varBinds: " + addlVarbinds_in.length + 
                       " maximum supported is " + PmdEventNative.MAX_ADDL_VARBIND_FOR_SEND;
	    } else {
	      len = addlVarbinds_in.length;
	    }
  
         for (int i=0; i < len; i++) {
            	addlVarbinds[n++] = addlVarbinds_in[i];
         }		
         // Unused slots are passed as null; for example, 3 inputs leave slots 3 to 7 null.
         while (n < PmdEventNative.MAX_ADDL_VARBIND_FOR_SEND) {
            addlVarbinds[n++] = null;
         }

         // Errors come back only as the returned string; this method throws nothing of its own.
         return PmdEventNative.sendEvent(session,ipaddr,oid,
                                         addlVarbinds[0],
                                         addlVarbinds[1],
                                         addlVarbinds[2],
                                         addlVarbinds[3],
                                         addlVarbinds[4],
                                         addlVarbinds[5],
                                         addlVarbinds[6],
                                         addlVarbinds[7]);
    }

  
     public static void enableDbg(boolean enable){
     	PmdEventNative.OVsnmpEnableDbg(enable);
     	
     }
     
     
     public void dispose(){
     	// session 0 marks a closed session, so a second dispose, or finalize after dispose, does
     	// nothing.
     	if (session != 0) {
     		PmdEventNative.OVsnmpClose(session);
     		session = 0;
     	}
     }
     
     
     protected void finalize(){
     	dispose();
     }
     
     /* local members */
     private long session = 0;
    
}
