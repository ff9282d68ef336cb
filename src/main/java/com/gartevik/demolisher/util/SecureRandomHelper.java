/*
 * Returns random ints from one SecureRandom created on first use and reused for later calls.
 */
package com.gartevik.demolisher.util;

import java.security.SecureRandom;

public class SecureRandomHelper {
	
	private static SecureRandom secureRandom;
    public static int nextRandomInt() {
    	if(secureRandom != null) {
            return secureRandom.nextInt();
    	} else {
    		secureRandom = new SecureRandom();
    		return secureRandom.nextInt();
    	}          
    }
}
