package io.syremex.util;

import java.security.SecureRandom;

public final class Strings {

	private static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private Strings() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * True for null, "" or a string equal to other.
	 */
	public static boolean isEmptyOrEqualsTo(String s, String other) {
		return isEmpty(s) || s.equals(other);
	}

	/**
	 * n random characters from a-z and 0-9.
	 */
	public static String randomToken(int n) {
		StringBuilder token = new StringBuilder(n);
		for (int i = 0; i < n; i++)
			token.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
		return token.toString();
	}

	/**
	 * 16 random bytes as 32 lower-case hex digits.
	 */
	public static String randomHexToken() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder token = new StringBuilder(32);
		for (byte b : bytes)
			token.append(String.format("%02x", b));
		return token.toString();
	}

	/**
	 * A 64-bit polynomial hash of the text, the same on every run and platform.
	 */
	public static long hashCode(String s) {
		long h = 1125899906842597L;
		for (int i = 0; i < s.length(); i++)
			h = 31 * h + s.charAt(i);
		return h;
	}
}
