/*
 * Checks UnzipUtils.getFileName's recursive search, the location and line format Logger.append
 * writes, and ButtonUtils.getSelectedButtonText over a two-button radio group.
 */
package com.qualebex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

	@Test
	void getFileNameSearchesSubfolders(@TempDir Path dir) throws Exception {
		// keys1.properties sits two folders down, while keys1.txt one level up shares the name but
		// not the extension, so the search must recurse and match the full name; an absent name
		// and a missing directory both give null.
		Path folder = Files.createDirectories(dir.resolve("keys1/inner"));
		Files.writeString(dir.resolve("keys1/keys1.txt"), "");
		Path properties = Files.writeString(folder.resolve("keys1.properties"), "");
		assertEquals(properties.toString(), UnzipUtils.getFileName("keys1", ".properties", dir.toString()));
		assertNull(UnzipUtils.getFileName("keys2", ".properties", dir.toString()));
		assertNull(UnzipUtils.getFileName("keys1", ".properties", dir.resolve("missing").toString()));
	}

	@Test
	void loggerAppendWritesTheLogBesideTheClasses() throws Exception {
		Logger.append("plain log line");
		// The log is expected as log.txt in the classpath root that getResource("/") resolves to,
		// with " : " before each message.
		File log = new File(Logger.class.getResource("/").getPath(), "log.txt");
		assertTrue(Files.readString(log.toPath()).contains(" : plain log line"));
	}

	@Test
	void getSelectedButtonText() {
		ButtonGroup group = new ButtonGroup();
		JRadioButton gMeter = new JRadioButton("g-meter");
		JRadioButton gMeterPlus = new JRadioButton("g-meter+");
		group.add(gMeter);
		group.add(gMeterPlus);
		// With nothing selected the result is null; selecting another button in the group
		// deselects the first, so the text always follows the latest selection.
		assertNull(ButtonUtils.getSelectedButtonText(group));
		gMeterPlus.setSelected(true);
		assertEquals("g-meter+", ButtonUtils.getSelectedButtonText(group));
		gMeter.setSelected(true);
		assertEquals("g-meter", ButtonUtils.getSelectedButtonText(group));
	}
}
