package com.hp.ov.event;

/**
 * <p>Thrown by the getNextEventOrTimeout method when no event
 * is ready before the timeout expires.</p>
 */
public class PmdTimeoutException extends Exception {
	
    /* Constructors */
    public PmdTimeoutException() {}
	
    public PmdTimeoutException(String s) {
        // getNextEventOrTimeout puts the sec and usec values into this message.
        super(s);
	}
	
}
