/*
 * Checks Calc's reply checksum and validation, its hex, binary and padding helpers, two-decimal
 * rounding under the current and a comma-decimal locale, and validation of comma-separated
 * mobile-number lists.
 */
package com.qualebex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class CalcTest {

	// "86FA" after the seven-character prefix: 56 + 54 + 70 + 65 = 245 = F5
	static final String REPLY = ":g2345086FAF5";

	@Test
	void checksums() {
		assertEquals("F5", Calc.getChecksum(REPLY));
		// g####Q: 103 + 4 * 35 + 81 = 324, 324 mod 256 = 68 = 44
		assertEquals("!g####Q44\r", Calc.calcCSaddCR("!g####Q"));
	}

	@Test
	void isReplyOK() {
		// A wrong checksum, a different body, or a missing leading ':' each make validation fail;
		// a '!' before the body and a trailing CR LF are tolerated.
		assertTrue(Calc.isReplyOK("g23450", REPLY));
		assertTrue(Calc.isReplyOK("!g23450", REPLY + "\r\n"));
		assertFalse(Calc.isReplyOK("g23450", ":g2345086FAF4"));
		assertFalse(Calc.isReplyOK("g23451", REPLY));
		assertFalse(Calc.isReplyOK("g23450", REPLY.substring(1)));
	}

	@Test
	void hexAndFlagHelpers() {
		assertEquals(500, Calc.hexToInt("01F4"));
		// appendLength left-pads with zeros to the given length, so hex 2000 becomes
		// 0010000000000000; longer input is cut to its first characters, "1234" to 2 giving "12".
		String flags = Calc.appendLength(Calc.hexToBinary("A000"), 16);
		assertEquals("1010000000000000", flags);
		assertEquals("0010000000000000", Calc.appendLength(Calc.hexToBinary("2000"), 16));
		assertEquals("12", Calc.appendLength("1234", 2));
		assertEquals(45.2, Calc.roundTwoDecimals(452 * 0.1));
		// C8 is 200, and 200 × 0.04 rounds to 8.0.
		assertEquals(8.0, Calc.roundTwoDecimals(Calc.hexToInt("C8") * 0.04));
		assertEquals("A", Calc.binaryToHex("1010"));
	}

	@Test
	void roundTwoDecimalsUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the result must still be 45.2, and
		// finally restores the old default so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(45.2, Calc.roundTwoDecimals(452 * 0.1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void validateMobileNumbers() {
		assertTrue(Calc.validateMobileNumbers("+447700900123, 07700900123"));
		// A space after a comma is accepted, but an empty entry between two commas fails the whole
		// list.
		assertFalse(Calc.validateMobileNumbers("07700900123,,07700900123"));
	}
}
