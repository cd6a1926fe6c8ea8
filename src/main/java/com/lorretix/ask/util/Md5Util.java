/*
 * Hashes a string to lowercase hex MD5 through a fixed nibble table, turning the checked
 * exceptions into unchecked ones.
 */
package com.lorretix.ask.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类.
 */
public class Md5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return 32位小写十六进制的MD5值(UTF-8)；null按""处理
	 */
	public static String md5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Each byte gives two characters, so a 16-byte digest gives 32; the 0x0f masks drop
			// sign extension, e.g. byte -1 gives "ff".
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
