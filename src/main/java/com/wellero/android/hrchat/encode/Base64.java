package com.wellero.android.hrchat.encode;

/**
 * The Base64 calls of this package, handed on to smack's copy of the same coder.
 */
public class Base64 {

	/**
	 * Results and failures are exactly those of smack's coder.
	 */
	public static String encodeBytes(byte[] source) {
		return org.jivesoftware.smack.util.Base64.encodeBytes(source);
	}

	public static byte[] decode(String s) {
		return org.jivesoftware.smack.util.Base64.decode(s);
	}
}
