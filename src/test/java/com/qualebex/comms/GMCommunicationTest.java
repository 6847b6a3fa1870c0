/*
 * Runs GMCommunication against a GMeterStandIn listening on one end of a socat pseudo-terminal
 * pair, so every query crosses a real serial link. Class-wide setup creates two pairs: the far end
 * of one is answered by the instrument, and the far end of the other is opened by nobody. Each
 * test builds a fresh GMCommunication on an app-side path. Expected values follow from the peaks
 * handed to the instrument and from its fixed identity, calibration, temperature, voltage and
 * speed replies.
 */
package com.qualebex.comms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gmeter.GMeterStandIn;

/**
 * GMCommunication against the g-meter stand-in on the far end of a socat port pair.
 */
class GMCommunicationTest {

	@TempDir
	static Path dir;
	static Process socat;
	static Process silentSocat;
	static GMeterStandIn instrument;

	/**
	 * Links two raw pseudo-terminals, exposed as symlinks named app and dev inside dir, then polls
	 * up to 50 × 100 ms = 5 s for the dev link to appear; it returns even if the link never shows
	 * up.
	 */
	static Process portPair(String app, String dev) throws Exception {
		// raw with echo=0 keeps the terminals from echoing or translating the CR-terminated
		// commands and replies.
		Process process = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve(app),
				"pty,raw,echo=0,link=" + dir.resolve(dev)).inheritIO().start();
		for (int i = 0; i < 50 && !Files.exists(dir.resolve(dev)); i++) {
			Thread.sleep(100);
		}
		return process;
	}

	@BeforeAll
	static void startInstrument() throws Exception {
		socat = portPair("app", "instrument");
		// Nothing ever opens the "nobody" end, so commands written to "silent" are accepted but
		// never answered.
		silentSocat = portPair("silent", "nobody");
		// These three values become the primary, secondary and parking peaks that the first test
		// expects back with a " %g" suffix.
		instrument = new GMeterStandIn(dir.resolve("instrument").toString(), new String[] { "45.2", "30.1", "20.5" });
		instrument.start();
	}

	@AfterAll
	static void stopInstrument() throws Exception {
		instrument.stop();
		socat.destroy();
		silentSocat.destroy();
	}

	@Test
	void testResultsCarryThePeaksOfAllThreeTests() {
		GMCommunication gmCom = new GMCommunication(dir.resolve("app").toString());
		// The instrument reports speed 20 with its English-unit flag set, and its flag word leaves
		// the pull flag clear, hence "20.0 mph" and isPull false.
		assertTrue(gmCom.getTestResults());
		assertEquals("2345", gmCom.getInstrumentID());
		assertEquals("45.2 %g", gmCom.getPrimaryTestPeak());
		assertEquals("30.1 %g", gmCom.getSecondaryTestPeak());
		assertEquals("20.5 %g", gmCom.getParkingTestPeak());
		assertEquals("20.0 mph", gmCom.getPrimaryTestSpeed());
		assertFalse(gmCom.isPull());
	}

	@Test
	void instrumentAndCalibrationData() {
		GMCommunication gmCom = new GMCommunication(dir.resolve("app").toString());
		assertTrue(gmCom.getInstrument());
		assertEquals("2345", gmCom.getInstrumentID());
		assertTrue(gmCom.getInstrumentAndCalibrationData());
		// Calibration due 271231 (YYMMDD) comes back as day-month-year; raw temperature 134 and
		// voltage 250 come back as 25.0 C and 10.0 V.
		assertEquals("31-12-2027", gmCom.getCalibrationDueDate());
		assertEquals("017", gmCom.getServiceCentreID());
		assertEquals("25.0 C", gmCom.getTemperature());
		assertEquals("10.0 V", gmCom.getVoltage());
	}

	@Test
	void noInstrumentAnsweringGivesFalse() {
		// With no reply on the silent pair, both queries give false and the peak stays an empty
		// string.
		GMCommunication gmCom = new GMCommunication(dir.resolve("silent").toString());
		assertFalse(gmCom.getInstrument());
		assertFalse(gmCom.getTestResults());
		assertEquals("", gmCom.getPrimaryTestPeak());
	}

	@Test
	void missingPortEndsTheWaitWhenTheQueueCloses() {
		// The "missing" path never exists, so the port cannot open; assertTimeout fails the test
		// if getInstrument takes 5 s or more to return false.
		GMCommunication gmCom = new GMCommunication(dir.resolve("missing").toString());
		assertTimeout(Duration.ofSeconds(5), () -> assertFalse(gmCom.getInstrument()));
	}
}
