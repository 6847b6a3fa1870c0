package com.qualebex.comms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class BSPTestDetailsTest {

	/** A 16-bit word offset by 32768, low byte first. */
	static String word(int value) {
		String hex = String.format("%04X", value + 32768);
		return hex.substring(2) + hex.substring(0, 2);
	}

	/** Text as hex-encoded characters. */
	static String text(String text) {
		StringBuilder hex = new StringBuilder();
		for (char c : text.toCharArray()) {
			hex.append(String.format("%02X", (int) c));
		}
		return hex.toString();
	}

	static ArrayList<String> header() {
		int[] fields = new int[48];
		fields[0] = 7;
		fields[1] = -5;
		fields[3] = 1234;
		fields[7] = 1234;
		ArrayList<String> header = new ArrayList<>();
		for (int line = 0; line < 3; line++) {
			StringBuilder words = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				words.append(word(fields[line * 16 + i]));
			}
			header.add(words.toString());
		}
		header.add(text("PLANT-1         TRAILER-9"));
		header.add(text("EXAMINER        DRY"));
		header.add(text("SERVICE         ACME LTD"));
		header.add(text("10:30  24-Dec-2631-Dec-27"));
		// flag bytes 2 (odometer, auto alignment), 4 (% g, metric) and 8 (calculation error)
		header.add(text("SN12345         \u0000\u00C0\u0000\u0005\u0000\u0000\u0000\u0002"));
		return header;
	}

	@Test
	void headerFieldsAndFlags() {
		Locale.setDefault(Locale.UK);
		BSPTestDetails details = new BSPTestDetails();
		details.extractTestData(header(), new ArrayList<>(), false);
		assertEquals("PLANT-1", details.getPlantID());
		assertEquals("TRAILER-9", details.getTrailerID());
		assertEquals("DRY", details.getTestConditions());
		assertEquals("ACME LTD", details.getCompanyName());
		assertEquals("10:30", details.getTestTime());
		assertEquals("24-Dec-26", details.getTestDate());
		assertEquals("2027-12-31", details.getCalibrationDate());
		assertEquals("SN12345", details.getSerialNumber());
		assertEquals(7, details.getTestNumber());
		assertEquals(-5, details.getTractorWeight());
		assertEquals(12.34, details.getPeakWindow());
		assertEquals(123.4, details.getDecelerationTriggerPoint());
		assertTrue(details.isOdometerConnected());
		assertTrue(details.isAutoAlignmentEnable());
		assertTrue(details.isShowResultsInPercentG());
		assertTrue(details.isMetricUnits());
		assertTrue(details.isCalculationError());
		assertFalse(details.isMeasureEffort());
		assertFalse(details.isFastSampling());
		assertNull(details.getTestData());
	}

	@Test
	void timeSeries() {
		// ten lines read (the last is not), four samples of four channels each
		ArrayList<String> testData = new ArrayList<>();
		for (int line = 0; line < 11; line++) {
			StringBuilder words = new StringBuilder();
			for (int sample = 0; sample < 4; sample++) {
				for (int channel = 0; channel < 4; channel++) {
					words.append(word((line * 4 + sample) * 10 + channel));
				}
			}
			testData.add(words.toString());
		}
		BSPTestDetails details = new BSPTestDetails();
		details.extractTestData(header(), testData, true);
		double[][] data = details.getTestData();
		assertEquals(41, data.length);
		assertEquals(0.0, data[1][0]);
		assertArrayEquals(new double[] { 0.1, 5.0, 5.1, 0.52, 0.53 }, data[5], 1e-9);
		assertArrayEquals(new double[] { 0.98, 0.0, 0.0, 0.0, 0.0 }, data[40], 1e-9);
	}
}
