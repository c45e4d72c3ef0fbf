/*
 * Holds one SNMP varbind as an OID, an integer type tag and the value already rendered as a
 * string, and offers typed readers over that string. The event PDU builds one per received varbind
 * and then only reads it, since the fields have no setters. The type tag can be compared against
 * the ASN.1 constants below, and the two OID constants are the keys the PDU searches for when it
 * reports the event source and ovw id.
 */
package com.hp.ov.event;

/**
 * <p>Instantiated internally by the API to represent SNMP varbinds which are part
 * of an PmdEventPDU object. You should extract the value and data type from
 * each PmdEventVarbind object and process it according to the OVW application
 * logic.</p>
 */
public final class PmdEventVarbind {
	
    // well-known OpenView varbind OIDs
    public static final String openViewSourceNameId   = ".1.3.6.1.4.1.11.2.17.2.2.0";
    public static final String openViewOVwOIDId       = ".1.3.6.1.4.1.11.2.17.2.3.0";

    // The various ASN.1 tag values
    public static final int	ASN_UNIVERSAL	= 0x00;
    public static final int	ASN_APPLICATION	= 0x40;
    public static final int	ASN_CONTEXT	    = 0x80;
    public static final int	ASN_PRIVATE 	= 0xc0;
    public static final int	ASN_PRIMITIVE	= 0x00;
    public static final int	ASN_CONSTRUCTOR	= 0x20;
    public static final int	ASN_LONG_LEN	= 0x80;
    public static final int	ASN_EXTENSION_ID= 0x1f;
    public static final int	ASN_BIT8	    = 0x80;

    public static final int ASN_BOOLEAN     = 0x01;
    public static final int ASN_INTEGER	    = 0x02;
    public static final int ASN_BIT_STR	    = 0x03;
    public static final int ASN_U_INTEGER   = 0x07;
    public static final int ASN_OCTET_STR	= 0x04;
    public static final int ASN_NULL		= 0x05;
    public static final int ASN_OBJECT_ID	= 0x06;
    public static final int ASN_SEQUENCE	= 0x10;
    public static final int ASN_SET		    = 0x11;

    /**
     * Application types combine the 0x40 class bit with a tag number, so ASN_TIMETICKS is 0x03 |
     * 0x40 = 0x43.
     */
    public static final int ASN_IPADDRESS	= 0x00 | ASN_APPLICATION;
    public static final int ASN_COUNTER	    = 0x01 | ASN_APPLICATION;  
    public static final int ASN_GAUGE        	= 0x02 | ASN_APPLICATION;
    public static final int	ASN_TIMETICKS       = 0x03 | ASN_APPLICATION;
    public static final int ASN_OPAQUE	        = 0x04 | ASN_APPLICATION;
    public static final int	ASN_COUNTER64       = 0x06 | ASN_APPLICATION;

    // Formal SNMPv2 MIB equivalent types:
    public static final int ASN_UNSIGNED32    =      ASN_GAUGE;
    /**
     * ASN_GAUGE, ASN_UNSIGNED32 and ASN_GAUGE32 all equal 0x42, so a type read back cannot tell
     * them apart.
     */
    public static final int ASN_GAUGE32        =      ASN_GAUGE;
    public static final int ASN_COUNTER32     =      ASN_COUNTER;
    
    // SNMPv2 exception values
    public static final int	ASN_NOSUCHOBJECT    = 0x00 | ASN_CONTEXT;
    /**
     * Context class 0x80 plus tag number, so ASN_NOSUCHINSTANCE is 0x81.
     */
    public static final int	ASN_NOSUCHINSTANCE  = 0x01 | ASN_CONTEXT;
	public static final int	ASN_ENDOFMIBVIEW    = 0x02 | ASN_CONTEXT;
	
    // container fields
    private String oid;
	/**
	 * Stores the tag exactly as passed; the constructor does not check it against these constants.
	 */
	private int dataType;
	private String strVal;

    // the constructor
    public PmdEventVarbind(String oid,int dataType,String strVal) {
        this.oid = oid;
        this.dataType = dataType;
        this.strVal = strVal;
    }
	
    public String getOid() {
        return oid;
	}
	
    public int getType() {return dataType;}
	
    public String getValue() {return strVal;}
	
    /**
     * A null, empty, non-numeric or out-of-int-range value such as "12abc" makes parseInt throw,
     * so defaultIfFailure is returned.
     */
    public int getStrValueAsInt(int defaultIfFailure) {
    
        int iVal;
        try {
			iVal = Integer.parseInt(this.getValue());
		} catch(NumberFormatException nfe) {
			iVal = defaultIfFailure;
		}
		
		return iVal;
    }
    
    /**
     * Same fallback as the int version, but "3000000000" parses here while the int version returns
     * its default.
     */
    public long getStrValueAsLong(long defaultIfFailure) {
    
        long lVal;
        try {
            lVal = Long.parseLong(this.getValue());
	    } catch(NumberFormatException nfe) {
            lVal = defaultIfFailure;
	    }
		
	    return lVal;
    }
}
