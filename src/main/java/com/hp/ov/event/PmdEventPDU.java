package com.hp.ov.event;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Instantiated internally by PMD-API classes to represent
 * events received and processed from Tracehog.  You can extract various
 * data from each event PDU and use this to analyse, debug, or build a 
 * custom event handling implementation.</p>
 */

public final class PmdEventPDU 
{
	
	// can't be instantiated externally
	private PmdEventPDU() {}
	
	/** 
	 * Returns the event "enterpriseOID".
	 * @return a string containing the enterprise OID
	 */
	public String getEnterpriseOID() { 
		return this.enterpriseOID;
	}
	
	/**
	 * Returns the agent IPv4 address as a long in network byte order for efficient comparison.
	 */ 
	public long getAgentAddr() {return this.agentIPv4Addr;}
	
	
	/**
	 * Returns as a string, the IP address of the event agent in dotted decimal ASCII form.
	 */
	public String getAgentIPaddr() {
		// The numeric and name forms share one cached InetAddress per address, built on first use.
		return makeInetAddressStr(INET_AGENTADDR, true);
	}
	
	/**
	 * Returns as a string, the name of the event agent. A reverse lookup 
	 * of the agent's IP address is performed as necessary to convert the address into 
	 * a name. If no address can be built, a string containing the address in hex
	 * is returned.
	 */
	public String getAgentHostName() {
		// getHostName may do a blocking reverse lookup; if the lookup fails it returns the dotted
		// address text.
		return makeInetAddressStr(INET_AGENTADDR, false);
	}
	
	/**
	 *  Returns the generic trap type integer
	 */
	public int getGenericType() { return this.genericType;}
	
	/**
	 * Returns the specific trap type  
	 */
	public int getSpecificType() { return this.specificType;}
	
	/**
	 * Returns the time_t value (as a long) stored in this event
	 */
	public long getTime_t() { return this.time_t;}
	
	/**
	 * Address of the remote sender if the event was forwarded, otherwise 0
	 */
	public long getRemoteSenderAddr() { return this.remoteSenderIPv4Addr;}
	public String getRemoteSenderIPAddr() {
		return makeInetAddressStr(INET_REMOTEADDR, true);
	}
	public String getRemoteSenderHostName() {
		return makeInetAddressStr(INET_REMOTEADDR, false);
	}
	public boolean isRemoteSource() {
		// Zero marks an event that was not forwarded.
		return (getRemoteSenderAddr() != 0);
	}
	
	public String getUUID() {return this.UUID;}
	/**
	 * Any non-zero specificHPevent counts as an HP PDU.
	 */
	public boolean getIsHPPDU() { return this.specificHPevent != 0;}
	
	/**
	 * Returns the value of the openViewOVwOIDId varbind as an int,
	 * or 0 if the varbind is missing, empty or not numeric.
	 */
	
	public int getOvwId() { 
		int lOVwID = 0;
		String sTmp ;
		PmdEventVarbind pVb;
		
		pVb = this.getVarbindByOID(PmdEventVarbind.openViewOVwOIDId);
		
		if (pVb != null) {
			sTmp = pVb.getValue();
			try {
				// An empty value gives 0 without parsing; values outside int range, such as
				// "3000000000", also give 0.
				if (sTmp.length() > 0) {
					lOVwID = Integer.parseInt(sTmp);
				}
			} catch (NumberFormatException e) {
				lOVwID = 0;
			}
		}
		return lOVwID;
	}
	public int getSpecificHPevent() { 
		if (!this.getIsHPPDU()) 
			return 0;
		else
			return this.specificHPevent;
	}
	public String getEventSrc()  {
		// A missing varbind gives "", a present one returns its value unchanged.
		PmdEventVarbind pVb= this.getVarbindByOID(PmdEventVarbind.openViewSourceNameId);
		if (pVb != null)
			return pVb.getValue();
		else
			return "";
	}
	
	public List getVarBinds() {return this.varBinds;}
	
	/*
	 * Search the varbind by it's positional index (1-based)
	 */
	public PmdEventVarbind getPositionalVarbind(int n) {
		// n is 1-based: n=1 returns the first varbind; n of 0 or less, or past the count, returns
		// null.
		int cnt = 0 ;
		if (varBinds != null) {
			for (Iterator iter = varBinds.iterator(); iter.hasNext();) {
				PmdEventVarbind pVb = (PmdEventVarbind)iter.next();
				if (++cnt == n)
					return pVb;
			}
		}
		return null;
	}
	
	/*
	* If  the value for the nth varbind exists, it's string value is returned
	* otherwise an empty string is returned
	*/
	public String getPositionalValue(int n) {
		PmdEventVarbind pVb = getPositionalVarbind(n);
		if (pVb == null)
			return "";
		else
			return pVb.getValue();
	}
	
	/*
	 * If the value of the nth varbind exists and represents a long, it's value is returned.
	 * Otherwise 0 (if bAsZero) or the time_t of the event object is returned.
	 */
	public long getVarbindAsEpoc(int n, boolean bAsZero) {
		// Any n of 0 or less goes straight to the fallback below.
		if (n > 0) {
			PmdEventVarbind pVb = this.getPositionalVarbind(n);
			if (pVb != null) {
			    String strValue = pVb.getValue();
				if ((strValue != null) && (strValue.length() > 0)) {
					try {
						// "1700000000" parses; text such as "12:30" falls through to the fallback.
						return Long.parseLong(strValue);
					} catch (NumberFormatException e) {}
				}
			}
		}
		if (bAsZero)
			return 0;
		else
			return this.time_t;
	}
	 
	public long getVarbindAsEpoc(int n){
		return getVarbindAsEpoc(n, false);
	}
	 
	/*
	 * Returns a varbind matching the given OId
	 */
	public PmdEventVarbind getVarbindByOID(String oid) {
		if (varBinds != null) {
			for (Iterator iter = varBinds.iterator(); iter.hasNext();) {
				PmdEventVarbind pVb = (PmdEventVarbind)iter.next();
				// Exact text match, first in list order wins, so ".1.3" and "1.3" are different
				// OIDs.
				if (pVb.getOid().equals(oid)) {
					return pVb;
				}
			}
		}
		return null;
	}
	
	/*
	 * Returns the number of Varbinds the PDU contains
	 */
	public int getNumVarbinds() { 
		return (varBinds == null) ? 0 : varBinds.size();
	}
	
	/**
	 * Returns a String representing the entire data set from the event PDU
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("enterpriseOID:");
		sb.append(enterpriseOID);
		
		
		if (isRemoteSource()) {
			sb.append(" Remote event from:" + getRemoteSenderAddr());
			sb.append(" getRemoteSenderIPAddr():" + getRemoteSenderIPAddr());
			sb.append(" getRemoteSenderHostName():" + getRemoteSenderHostName());
		}
		
		sb.append(" agentIPv4Addr:");
		sb.append(getAgentAddr());
		sb.append(" getAgentIPaddr():");
		sb.append(getAgentIPaddr());
		sb.append(" getAgentHostName():");
		sb.append(getAgentHostName());
		
		sb.append(" genericType:");
		sb.append(this.genericType);
		sb.append(" specificType:");
		sb.append(this.specificType);
		sb.append(" time_t:");
		sb.append(this.time_t);
		
		sb.append(" UUID:");
		sb.append(this.UUID);
		
		sb.append(" isHPPdu:");
		sb.append(getIsHPPDU());
		
		sb.append(" ovwId:");
		sb.append(getOvwId());
		
		sb.append(" specificHPevent:");
		sb.append(this.specificHPevent);
		
		sb.append(" eventSrc:");
		sb.append(getEventSrc());
		
		// varBinds stays null until the first addVarBind, so null here means no varbinds.
		if (varBinds != null) {
			sb.append(" #varbinds (");
			sb.append(varBinds.size());
			sb.append("):");
			int nVb = 0;
			for (Iterator iter = varBinds.iterator(); iter.hasNext();) {
				PmdEventVarbind pVb = (PmdEventVarbind)iter.next();
				sb.append("\n    #");
				sb.append(++nVb);
				sb.append(" oid:");
				sb.append(pVb.getOid());
				sb.append(" type:");
				sb.append(pVb.getType());
				sb.append(" val:");
				sb.append(pVb.getValue());
			}
		} else {
			sb.append(" (no varbinds)");
		}
		
		return sb.toString();
	}
	
	
	/* private internal use methods */
	private void addVarBind(String oid, int type, String val) {
		
		PmdEventVarbind pVb = new PmdEventVarbind(oid, type, val);
		// The list is created on the first varbind, which is why readers check for null rather
		// than empty.
		if (this.varBinds == null) 
			this.varBinds = new ArrayList();
		
		this.varBinds.add(pVb);
	}
	
	private String makeInetAddressStr(int which, boolean numericAddress) {
		// The cache is created on first use; a null slot means not yet resolved or not resolvable,
		// so unresolvable addresses are retried on every call.
		if (inetAddresses == null) {
			inetAddresses = new InetAddress[2];
			inetAddresses[INET_AGENTADDR] = null;
			inetAddresses[INET_REMOTEADDR] = null;
		}
		
		long ipaddr;
		if (which == INET_AGENTADDR)  
			ipaddr = getAgentAddr();
		else 
			ipaddr = getRemoteSenderAddr();
			
		if (inetAddresses[which] == null)
			inetAddresses[which] = getInetAddressForIPv4orNull(ipaddr);
		
		if (inetAddresses[which] == null) {
			// could not easily map the node, use hex for the address
			return "Unknown_Host_" + Long.toHexString(ipaddr);
		}
		
		if (numericAddress) {
			return inetAddresses[which].getHostAddress();
		} else {
			return inetAddresses[which].getHostName();
		}
	}
	
	/**
	 * Take a [long].[IPv4 in network byte order] and produce
	 * non-null InetAddress if such an InetAddress could be created
	 * Return null on any error (so we don't bother with exceptions)
	 */
	private InetAddress getInetAddressForIPv4orNull(long ipv4) {
		
		if (ipv4 == 0 || ipv4 == -1) {
			// 0 == "This network, this host" and -1 == all bits set
			return null;
		}
		
		byte[] bAddr = new byte[4];
		// Only the low 32 bits are used, highest byte first: 0xC0A80001 gives bytes C0 A8 00 01,
		// that is 192.168.0.1.
		for (int i=bAddr.length-1;i >= 0; i--) {
			bAddr[i] = (byte)(ipv4 & 0xFF);
			ipv4 = ipv4 >>> 8;
		}
		
		try {
			// getByAddress does no lookup; it throws only for an illegal array length, which a
			// 4-byte array never has.
			return InetAddress.getByAddress(bAddr);
		} catch(UnknownHostException ex) {
			return null;
		}
	}
	
	
	/* data members */
	private String enterpriseOID = null;
	private long agentIPv4Addr = 0;
	private long remoteSenderIPv4Addr = 0;
	private int genericType = 0;
	private int specificType = 0;
	private long time_t = 0;
	private String UUID = null;
	private int specificHPevent = 0;
	
	private List varBinds = null;		// ArrayList of PmdEventVarbind 
	
	/**
	 * Index into inetAddresses; each address kind has its own cache slot.
	 */
	private static final int INET_AGENTADDR = 0;
	private static final int INET_REMOTEADDR = 1;
	private InetAddress[] inetAddresses = null;
	
}
