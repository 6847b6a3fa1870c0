/*
 * Drives BrakeTester's Swing window through reflection and button clicks, while a background
 * thread answers its modal dialogs every 100 ms on the event thread. For setup, a zip4j archive
 * holding a key properties folder is built and picked in the file chooser. After clicking, the
 * tests check the button label, the enabled buttons, the stored destination and the saved
 * propertiesFileName preference. Other tests write private result fields directly and check how
 * updateBrakeTestValues maps peaks to results, how checkTestResults gates the upload button, and
 * how the new-test menu item resets everything.
 */
package com.qualebex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.qualebex.comms.GMCommunication;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import uk.gov.dvsa.mot.iot.client.data.WorkOrder;

/**
 * BrakeTester's setup path and result rules. Its modal dialogs are answered by a thread that
 * picks the zip in the file chooser, types the zip password, records each message and answers
 * Yes/OK.
 */
class BrakeTesterTest {

	/**
	 * Non-static, so each test gets its own directory and zips and unzipped content never mix
	 * between tests.
	 */
	@TempDir
	Path dir;
	BrakeTester brakeTester;
	/**
	 * Appended on the event thread by answerDialogs and read on the test thread, hence a
	 * concurrent list; zipToPick and answering are volatile for the same cross-thread use.
	 */
	final List<String> messages = new CopyOnWriteArrayList<>();
	volatile File zipToPick;
	volatile boolean answering = true;
	Thread answerer;

	@BeforeEach
	void start() throws Exception {
		// Clears saved preferences first, so each test starts with no stored propertiesFileName
		// left by an earlier run.
		Preferences.userRoot().node(BrakeTester.class.getName()).clear();
		// BrakeTester is built on the event dispatch thread, as Swing components must be.
		SwingUtilities.invokeAndWait(() -> brakeTester = new BrakeTester());
		answerer = new Thread(() -> {
			while (answering) {
				try {
					// While a modal dialog is open it keeps dispatching events, so this queued
					// scan still runs and can close the dialog. Any exception, an interrupt
					// included, ends the thread.
					SwingUtilities.invokeAndWait(this::answerDialogs);
					Thread.sleep(100);
				} catch (Exception e) {
					return;
				}
			}
		});
		answerer.start();
	}

	@AfterEach
	void stop() throws Exception {
		// Stops the loop; join waits for the last scan to finish, so no answer can reach the next
		// test's dialogs.
		answering = false;
		answerer.join();
	}

	/**
	 * For each showing dialog: a file chooser gets zipToPick and is approved. An option pane with
	 * a password field gets "secret", and any other option pane has its message recorded.
	 * YES_OPTION equals OK_OPTION, so setting it closes either kind of pane affirmatively.
	 */
	void answerDialogs() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				JFileChooser chooser = find(window, JFileChooser.class);
				JOptionPane optionPane = find(window, JOptionPane.class);
				if (chooser != null) {
					chooser.setSelectedFile(zipToPick);
					chooser.approveSelection();
				} else if (optionPane != null) {
					JPasswordField password = find(window, JPasswordField.class);
					if (password != null) {
						password.setText("secret");
					} else {
						messages.add(String.valueOf(optionPane.getMessage()));
					}
					optionPane.setValue(JOptionPane.YES_OPTION);
				}
			}
		}
	}

	/**
	 * Depth-first search of the component tree; it returns the first match in child order, or null
	 * if there is none.
	 */
	static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) throws Exception {
		Field field = BrakeTester.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(brakeTester);
	}

	/**
	 * For a primitive double field, Field.set unboxes the Double passed in.
	 */
	void set(String name, Object value) throws Exception {
		Field field = BrakeTester.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(brakeTester, value);
	}

	/**
	 * The click runs via invokeAndWait, so it returns only after every modal dialog the click
	 * opened has been answered and closed.
	 */
	void click(String button) throws Exception {
		AbstractButton b = get(button);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/**
	 * Builds name.zip around a folder holding name.properties, whose clientId is the upper-cased
	 * name; for example, "plainkeys" gives PLAINKEYS. When encrypted is true, zip4j encrypts with
	 * "secret", the same password the answerer types.
	 */
	File keyZip(String name, boolean encrypted) throws Exception {
		Path folder = Files.createDirectories(dir.resolve("content/" + name));
		File properties = Files.writeString(folder.resolve(name + ".properties"),
				"clientId=" + name.toUpperCase() + "\nbroker=tcp://localhost:1883\n").toFile();
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(encrypted);
		parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		File zip = dir.resolve(name + ".zip").toFile();
		try (ZipFile zipFile = new ZipFile(zip, "secret".toCharArray())) {
			zipFile.addFolder(folder.toFile(), parameters);
		}
		return zip;
	}

	/**
	 * The first recorded message must confirm the unzip. The label must show the clientId from the
	 * properties, both buttons must be enabled, and the saved properties path must lie under the
	 * destination, which ends in keys.
	 */
	void assertSetUpWith(String clientId) throws Exception {
		assertTrue(messages.get(0).startsWith("Key files have been unzipped in "), messages.toString());
		assertEquals("<html>MTS Client<br/>" + clientId + "</html>", ((AbstractButton) get("btnSetupMTSClient")).getText());
		assertTrue(((AbstractButton) get("btnUpdateVehicles")).isEnabled());
		assertTrue(((AbstractButton) get("btnDownloadResults")).isEnabled());
		String destination = get("destination");
		assertTrue(new File(destination).getPath().endsWith("keys"));
		assertTrue(Preferences.userRoot().node(BrakeTester.class.getName()).get("propertiesFileName", "").startsWith(destination));
	}

	@Test
	void plainKeyZipSetsUpTheMtsClient() throws Exception {
		zipToPick = keyZip("plainkeys", false);
		click("btnSetupMTSClient");
		assertSetUpWith("PLAINKEYS");
	}

	@Test
	void passwordProtectedKeyZipAsksForThePassword() throws Exception {
		zipToPick = keyZip("secretkeys", true);
		click("btnSetupMTSClient");
		assertSetUpWith("SECRETKEYS");
	}

	/**
	 * A text file named .zip fails to unzip; the failure message and the setup reminder follow in
	 * that order, and the vehicles button stays disabled.
	 */
	@Test
	void fileThatIsNotAZipIsRefused() throws Exception {
		zipToPick = Files.writeString(dir.resolve("notes.zip"), "not a zip").toFile();
		click("btnSetupMTSClient");
		assertTrue(messages.get(0).startsWith("Unable to unzip the files."), messages.toString());
		assertEquals("Please setup MTS client by providing key files from DVSA.", messages.get(1));
		assertFalse(((AbstractButton) get("btnUpdateVehicles")).isEnabled());
	}

	/**
	 * Overrides only the three peak getters, so updateBrakeTestValues reads the given strings
	 * rather than instrument replies.
	 */
	GMCommunication peaks(String primary, String secondary, String parking) {
		return new GMCommunication("none") {
			public String getPrimaryTestPeak() {
				return primary;
			}

			public String getSecondaryTestPeak() {
				return secondary;
			}

			public String getParkingTestPeak() {
				return parking;
			}
		};
	}

	/**
	 * Each slot names what that instrument test holds: Service Brake, Parking Brake, or "--" for
	 * none.
	 */
	void slots(String test1, String test2, String test3) throws Exception {
		set("gMeterPlusTest1", test1);
		set("gMeterPlusTest2", test2);
		set("gMeterPlusTest3", test3);
	}

	@Test
	void gMeterPlusSlotsChooseWhichPeakFillsEachResult() throws Exception {
		// Slot 1 is service and slot 3 is parking, so service takes the primary peak 45.2 and
		// parking takes the third peak 20.5; the label shows the number without " %g".
		slots("Service Brake", "--", "Parking Brake");
		assertTrue(brakeTester.updateBrakeTestValues(peaks("45.2 %g", "30.1 %g", "20.5 %g")));
		assertEquals(45.2, (double) get("serviceBrakeResult"));
		assertEquals(20.5, (double) get("parkingBrakeResult"));
		assertEquals("45.2", ((JLabel) get("lblServiceBrakeValue")).getText());

		// Reordered slots move the values: service now comes from test 3 (20.5) and parking from
		// test 2 (30.1).
		slots("--", "Parking Brake", "Service Brake");
		assertTrue(brakeTester.updateBrakeTestValues(peaks("45.2 %g", "30.1 %g", "20.5 %g")));
		assertEquals(20.5, (double) get("serviceBrakeResult"));
		assertEquals(30.1, (double) get("parkingBrakeResult"));
		assertEquals("30.1", ((JLabel) get("lblParkingBrakeValue")).getText());

		slots("Service Brake", "--", "Parking Brake");
		// Empty peak strings make the update return false.
		assertFalse(brakeTester.updateBrakeTestValues(peaks("", "", "")));
	}

	/**
	 * Runs checkTestResults on the event thread because it shows dialogs; the one-element array
	 * carries its boolean out of the lambda.
	 */
	boolean checkTestResults(double service, double parking) throws Exception {
		set("serviceBrakeResult", service);
		set("parkingBrakeResult", parking);
		messages.clear();
		boolean[] isOK = new boolean[1];
		SwingUtilities.invokeAndWait(() -> isOK[0] = brakeTester.checkTestResults());
		return isOK[0];
	}

	@Test
	void checkTestResultsNeedsBothResultsAndAVehicle() throws Exception {
		// Each missing piece gives its own first message, in turn: no results, service only,
		// parking only, then both but no vehicle. Upload stays disabled throughout.
		assertFalse(checkTestResults(0, 0));
		assertTrue(messages.get(0).startsWith("Data could not be collected."));
		assertFalse(checkTestResults(45.2, 0));
		assertTrue(messages.get(0).startsWith("Service brake test result has been downloaded."));
		assertFalse(checkTestResults(0, 20.5));
		assertTrue(messages.get(0).startsWith("Parking brake test result has been downloaded."));
		assertFalse(checkTestResults(45.2, 20.5));
		assertTrue(messages.get(0).startsWith("Please select a vehicle"));
		assertFalse(((AbstractButton) get("btnUploadToMTS")).isEnabled());

		set("selectedWorkOrder", new WorkOrder());
		((JLabel) get("lblVehicleReg")).setText("AB12CDE");
		// With a work order set and a registration shown, both results pass with no message and
		// upload becomes enabled.
		assertTrue(checkTestResults(45.2, 20.5));
		assertTrue(messages.isEmpty());
		assertTrue(((AbstractButton) get("btnUploadToMTS")).isEnabled());
	}

	@Test
	void startNewTestClearsTheValuesAfterAsking() throws Exception {
		set("serviceBrakeResult", 45.2);
		set("parkingBrakeResult", 20.5);
		set("selectedWorkOrder", new WorkOrder());
		((JLabel) get("lblVehicleReg")).setText("AB12CDE");
		((JLabel) get("lblServiceBrakeValue")).setText("45.2");
		// The confirmation is answered Yes, so both results go to zero, the labels reset to "--"
		// and "", the work order is dropped and upload is disabled.
		click("menuNewTest");
		assertEquals("Would you like to clear the values and start a new test?", messages.get(0));
		assertEquals(0.0, (double) get("serviceBrakeResult"));
		assertEquals(0.0, (double) get("parkingBrakeResult"));
		assertEquals("--", ((JLabel) get("lblServiceBrakeValue")).getText());
		assertEquals("", ((JLabel) get("lblVehicleReg")).getText());
		assertNull(get("selectedWorkOrder"));
		assertFalse(((AbstractButton) get("btnUploadToMTS")).isEnabled());
	}
}
