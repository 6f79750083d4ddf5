package com.zalrerio.one_time_pass_demo.view;

import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password, RFC 6238: an HMAC of the step counter with the key, cut down
 * to the wanted number of decimal digits as RFC 4226 describes.
 */
public class TOTP {

	/**
	 * @param key the shared secret in hex
	 * @param time the step counter in hex, left-padded to 16 digits here
	 * @param returnDigits how many decimal digits to return, e.g. "8"
	 * @param crypto the MAC algorithm, e.g. "HmacSHA1"
	 */
	public static String generateTOTP(String key, String time, String returnDigits, String crypto) {
		int codeDigits = Integer.parseInt(returnDigits);
		StringBuilder counter = new StringBuilder(time);
		while (counter.length() < 16) {
			counter.insert(0, '0');
		}
		byte[] hash = hmac(crypto, hexToBytes(key), hexToBytes(counter.toString()));

		// Dynamic truncation: the low nibble of the last byte picks four bytes, read as a
		// 31-bit number.
		int offset = hash[hash.length - 1] & 0xf;
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		long otp = binary % (long) Math.pow(10, codeDigits);

		StringBuilder result = new StringBuilder(Long.toString(otp));
		while (result.length() < codeDigits) {
			result.insert(0, '0');
		}
		return result.toString();
	}

	private static byte[] hmac(String crypto, byte[] keyBytes, byte[] text) {
		try {
			Mac mac = Mac.getInstance(crypto);
			mac.init(new SecretKeySpec(keyBytes, "RAW"));
			return mac.doFinal(text);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hex to bytes, keeping leading zero bytes; an odd length gets a leading zero nibble.
	 */
	private static byte[] hexToBytes(String hex) {
		byte[] withMarker = new BigInteger("10" + hex, 16).toByteArray();
		byte[] bytes = new byte[withMarker.length - 1];
		System.arraycopy(withMarker, 1, bytes, 0, bytes.length);
		return bytes;
	}
}
