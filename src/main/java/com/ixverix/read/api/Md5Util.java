package com.ixverix.read.api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String md5(String source) {
  	    try {
  	        MessageDigest digest = MessageDigest.getInstance("MD5");
  	        byte[] nBytes = digest.digest(source.getBytes());
  	        StringBuffer nSb = new StringBuffer();
  	        for (byte nB : nBytes) {
  	            String hex = Integer.toHexString(0xFF & nB);
  	            if (hex.length() == 1) {
  	                nSb.append("0");
  	            }
  	            nSb.append(hex);
  	        }
  	        String nResultString = nSb.toString();
  	        return nResultString;
  	    } catch (NoSuchAlgorithmException e) {
  	        e.printStackTrace();
  	    }
  	    return "";
  	}
	
	public static String md5Joined(String key, String encodedStr, String timestamp)
	{
		return md5(key + encodedStr) ;
	}
}
