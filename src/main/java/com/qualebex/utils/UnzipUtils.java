package com.qualebex.utils;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class UnzipUtils {

	/**
	 * Asks the user for the zip password
	 * 
	 * @return the password entered, or null if the dialog was cancelled
	 */
	public static char[] showZipPasswordAlert() {
		JPasswordField passwordField = new JPasswordField();
		int option = JOptionPane.showConfirmDialog(null, passwordField, "Enter the zip password",
				JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION) {
			return passwordField.getPassword();
		}
		return null;
	}

	/**
	 * Looks for the file name + ext in dir and its subfolders
	 * 
	 * @return the path of the file, or null if it is not found
	 */
	public static String getFileName(String name, String ext, String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				String path = getFileName(name, ext, file.getPath());
				if (path != null) {
					return path;
				}
			} else if (file.getName().equals(name + ext)) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}
}
