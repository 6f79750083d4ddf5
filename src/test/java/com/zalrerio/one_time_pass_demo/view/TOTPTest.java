/*
 * Each time is turned into its step as uppercase hex of time / 30 before the call: 59 s gives step
 * 1, and 1111111109 s gives 37037036, hex 23523EC.
 */
package com.zalrerio.one_time_pass_demo.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TOTP against the RFC 6238 test vectors for HmacSHA1 with 8 digits (30-second steps). */
public class TOTPTest {
	private static final String SEED = "3132333435363738393031323334353637383930";

	@Test
	public void matchesRfc6238Vectors() {
		long[] times = { 59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L };
		String[] codes = { "94287082", "07081804", "14050471", "89005924", "69279037", "65353130" };
		for (int i = 0; i < times.length; i++) {
			assertEquals(codes[i], TOTP.generateTOTP(SEED, Long.toHexString(times[i] / 30).toUpperCase(), "8", "HmacSHA1"));
		}
	}
}
