package com.qualebex.utils;

import java.awt.Desktop;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class ButtonUtils {

	/**
	 * @return the text of the selected button in the group, or null if none is selected
	 */
	public static String getSelectedButtonText(ButtonGroup buttonGroup) {
		for (Enumeration<AbstractButton> buttons = buttonGroup.getElements(); buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();
			if (button.isSelected()) {
				return button.getText();
			}
		}
		return null;
	}

	/**
	 * Opens the address in the desktop's default browser; failures are logged
	 */
	public static void openWebpage(URL url) {
		try {
			Desktop.getDesktop().browse(url.toURI());
		} catch (Exception e) {
			Logger.append(ButtonUtils.class.getResource("/").getPath(), "openWebpage " + url, e);
		}
	}
}
