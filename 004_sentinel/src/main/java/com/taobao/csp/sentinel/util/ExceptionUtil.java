/*
 * Finds the deepest cause of a throwable by following getCause links.
 */
package com.taobao.csp.sentinel.util;

public class ExceptionUtil {
	
	/**
	 * Null input returns a fresh UnknownException; the counter caps the walk at 20 hops, so a
	 * longer or cyclic chain returns the throwable reached at that point.
	 */
	public static Throwable filterUnderlyingThrowable(Throwable t) {

	    if (null == t) {
	        return new UnknownException();
	    }
	    
	    Throwable cause = t;
	    int counter = 0;
	    while (null != cause && null != cause.getCause() && counter++ < 20) {
	        cause = cause.getCause();
	    }
	    return cause;
	}
	
	private static class UnknownException extends Exception {
		private static final long serialVersionUID = 5300428563112514908L;

		public UnknownException() {
	    }
	}
	
}
