/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters.
 */
package com.ixverix.read.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String source) {
  	    try {
  	        MessageDigest digest = MessageDigest.getInstance("MD5");
  	        // getBytes uses the platform default charset, so the same non-ASCII text can hash
  	        // differently under another default.
  	        byte[] bytes = digest.digest(source.getBytes());
  	        StringBuffer result = new StringBuffer();
  	        for (byte b : bytes) {
  	            String hex = Integer.toHexString(0xFF & b);
  	            // toHexString drops leading zeros: byte 0x0A gives "a", padded here to "0a".
  	            if (hex.length() == 1) {
  	                result.append("0");
  	            }
  	            result.append(hex);
  	        }
  	        return result.toString();
  	    } catch (NoSuchAlgorithmException e) {
  	        e.printStackTrace();
  	    }
  	    return "";
  	}
	
	public static String md5Joined(String message, String time, String charset)
	{
		// Hashes message and time joined with no separator.
		return md5(message + time) ;
	}
}
