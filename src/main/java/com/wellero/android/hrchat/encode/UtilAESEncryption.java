/*
 * Turns strings into URL-friendly tokens. getPLToken encodes a string, shuffles its 5-character
 * blocks and encodes it again, while getEncrypt and getDecrypt wrap AES in CBC mode with PKCS5
 * padding around the same encoding. Every encoded output has '+', '/' and '=' swapped for '-', '_'
 * and ',' through the literal replaceAll helper, and getDecrypt undoes that swap before decoding,
 * so both sides must use the same mapping. generateKey and toHex produce a random 128-bit key as
 * uppercase hex.
 */
package com.wellero.android.hrchat.encode;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UtilAESEncryption {

	public static final String AES_KEY = "AES_KEY_16_CHARS";
	public static final String AES_IV = "AES_IV_16_CHARS_";
	public static String ENCRYPT_METHOD = "AES";

	public static String getPLToken(String originalstring) throws Exception {
		String encryptstring = new String(Base64.encodeBytes(originalstring.getBytes()));
		if (encryptstring.indexOf("+") != -1) {
			encryptstring = replaceAll(encryptstring, "+", "-");
		}
		if (encryptstring.indexOf("/") != -1) {
			encryptstring = replaceAll(encryptstring, "/", "_");
		}
		if (encryptstring.indexOf("=") != -1) {
			encryptstring = replaceAll(encryptstring, "=", ",");
		}

		// PL_Token: split into 5-char blocks, then reorder them
		int index = 0;
		List<String> pl_token = new ArrayList<String>();
		// Takes whole 5-character blocks only. Characters left after the last full block are not
		// added, and an encoded input under 5 characters leaves the list empty, so the later
		// get(size - 1) throws IndexOutOfBoundsException.
		while (encryptstring.length() / 5 > 0) {
			pl_token.add(encryptstring.substring(0, 5));
			try {
				if (encryptstring.length() >= 5) {
					encryptstring = encryptstring.substring(5, encryptstring.length());
				}
			} catch (Exception e) {
				encryptstring = "";
			}
			index++;
		}

		StringBuffer newPL_TOKEN = new StringBuffer();
		// Appends the blocks from the second-to-last back to the first, and the last block stays
		// at the end: blocks A B C D become C B A D.
		for (int i = pl_token.size() - 2; i >= 0; i--) {
			newPL_TOKEN.append(pl_token.get(i));
		}
		newPL_TOKEN.append(pl_token.get(pl_token.size() - 1));
		String new_encryptstring = new String(Base64.encodeBytes(newPL_TOKEN.toString().getBytes()));
		if (new_encryptstring.indexOf("+") != -1) {
			new_encryptstring = replaceAll(new_encryptstring, "+", "-");
		}
		if (new_encryptstring.indexOf("/") != -1) {
			new_encryptstring = replaceAll(new_encryptstring, "/", "_");
		}
		if (new_encryptstring.indexOf("=") != -1) {
			new_encryptstring = replaceAll(new_encryptstring, "=", ",");
		}
		return new_encryptstring;
	}

	public static String getEncrypt(String encryptkey, String ivkey, String originalstring) throws Exception {
		// Key and IV come from getBytes in the platform default charset. AES needs a key of 16, 24
		// or 32 bytes and a 16-byte IV, otherwise init throws.
		SecretKeySpec skeySpec = new SecretKeySpec(encryptkey.getBytes(), ENCRYPT_METHOD);
		IvParameterSpec ivSpec = new IvParameterSpec(ivkey.getBytes());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

		byte[] encrypted = cipher.doFinal(originalstring.getBytes());
		String textEncrypted = new String(Base64.encodeBytes(encrypted));
		String newLine = System.getProperty("line.separator");
		// Removes any platform line separator from the encoded text so the token is a single line.
		// This is String.replaceAll, a regex replace, unlike the helper below.
		textEncrypted = textEncrypted.replaceAll(newLine, "");

		if (textEncrypted.indexOf("+") != -1) {
			textEncrypted = replaceAll(textEncrypted, "+", "-");
		}
		if (textEncrypted.indexOf("/") != -1) {
			textEncrypted = replaceAll(textEncrypted, "/", "_");
		}
		if (textEncrypted.indexOf("=") != -1) {
			textEncrypted = replaceAll(textEncrypted, "=", ",");
		}

		return textEncrypted;
	}

	public static String getDecrypt(String encryptkey, String ivkey, String encryptstring) throws Exception {
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(encryptkey.getBytes(), ENCRYPT_METHOD);
			IvParameterSpec ivSpec = new IvParameterSpec(ivkey.getBytes());
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

			// Reverses the swaps made by getEncrypt. The encoded alphabet holds no '-', '_' or
			// ',', so each one maps back without ambiguity.
			if (encryptstring.indexOf("-") != -1) {
				encryptstring = replaceAll(encryptstring, "-", "+");
			}
			if (encryptstring.indexOf("_") != -1) {
				encryptstring = replaceAll(encryptstring, "_", "/");
			}

			if (encryptstring.indexOf(",") != -1) {
				encryptstring = replaceAll(encryptstring, ",", "=");
			}

			byte[] encrypted1 = Base64.decode(encryptstring);

			// This second init, in DECRYPT_MODE, is the one that applies to doFinal.
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			byte[] original = cipher.doFinal(encrypted1);

			String originalString = new String(original);
			return originalString;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String generateKey() {
		try {

			KeyGenerator kgen = KeyGenerator.getInstance(ENCRYPT_METHOD);
			// Produces 16 random bytes, which toHex turns into 32 characters. Returns null if the
			// provider fails.
			kgen.init(128);
			SecretKey skey = kgen.generateKey();
			byte[] raw = skey.getEncoded();

			return toHex(raw);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toHex(byte[] buf) {
		char[] cbf = new char[2 * buf.length];
		for (int jj = 0, kk = 0; jj < buf.length; jj++) {
			// The & 0xf mask drops the sign bits from the shift: byte 0xA5 (-91) >> 4 is -6, which
			// masks to 10 and gives 'A', and 0xA5 & 0xf gives '5'.
			cbf[kk++] = "0123456789ABCDEF".charAt((buf[jj] >> 4) & 0xf);
			cbf[kk++] = "0123456789ABCDEF".charAt(buf[jj] & 0xf);
		}
		return new String(cbf);
	}

	/**
	 * Replaces the pattern literally, not as a regex, so '+' needs no escaping as it would with
	 * String.replaceAll. A null source gives an empty string. The pattern must be non-empty, since
	 * with an empty one patIdx never advances.
	 */
	static public String replaceAll(String source, String pattern, String replacement) {
		if (source != null) {
			final StringBuffer sb = new StringBuffer();
			int idx = -1;
			int patIdx = 0;
			while ((idx = source.indexOf(pattern, patIdx)) != -1) {
				sb.append(source.substring(patIdx, idx));
				sb.append(replacement);
				patIdx = idx + pattern.length();
			}
			sb.append(source.substring(patIdx));
			return sb.toString();
		} else {
			return "";
		}
	}
}
