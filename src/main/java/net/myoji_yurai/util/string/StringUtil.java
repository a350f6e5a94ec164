package net.myoji_yurai.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String utilities.
 */
public class StringUtil {

	/**
	 * Hashes a password for the server: SHA-256 of its UTF-8 bytes, in lower-case hex.
	 */
	public static String encryptionPassword(String password) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
