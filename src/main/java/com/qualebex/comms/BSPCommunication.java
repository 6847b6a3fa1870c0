/*
 * Holds default state for a BSP instrument on one serial port. The constructor fills the ID, type,
 * calibration date, flags and test headers with placeholders and leaves the data table null; no
 * method reads or changes these fields afterwards.
 */
package com.qualebex.comms;

import com.qualebex.utils.ArrayList2d;

/*
 * Communication Class to automate BSP Messages
 */
public class BSPCommunication {

	private String instrumentType;
	private String instrumentID;
	private String calibrationDueDate;
	private ArrayList2d<String> testHeaders;
	private int numberOfTests;
	private String flag1;
	private String flag2;
	private String flag3;
	private String flag4;
	private String[][] data;
	private String port;
	private boolean isCancelled;

	public BSPCommunication(String port) {
		instrumentType = "?";
		instrumentID = "####";
		calibrationDueDate = "";
		testHeaders = new ArrayList2d<String>();
		numberOfTests = 0;
		flag1 = "";
		flag2 = "";
		flag3 = "";
		flag4 = "";

		data = null;
		this.port = port;
	}

}
