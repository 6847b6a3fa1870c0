/*
 * Queries an instrument over a serial port and turns its hex-encoded replies into display strings
 * with units. Each public fetch method sends commands through getData, which queues them on a new
 * SerialQueue, waits up to ten seconds and returns a map only if every reply passes its check. The
 * fetch methods then cut fixed character positions out of those replies into the fields, and the
 * getters return whatever was parsed last. getTestResults must read the instrument ID from the
 * query reply before it can build its eight follow-up commands.
 */
package com.qualebex.comms;

import com.qualebex.utils.Calc;
import com.qualebex.utils.Logger;
import com.qualebex.utils.SerialQueue;

import java.util.HashMap;

/*
 * Communication Class to automate GM Messages
 */
public class GMCommunication {

	/**
	 * Four characters taken from positions 7 to 10 of the query reply; the fetch methods splice it
	 * into every follow-up command.
	 */
	private String instrumentID;
	private String instrumentType;
	private String calibrationDueDate;
	private String serviceCentreID;
	private String temperature;
	private String voltage;
	private String softwareVersion;

	/**
	 * Copied from the F16 bit of the flag word in getTestResults; stays false until that method
	 * gets that far.
	 */
	private boolean isPull;

	/**
	 * Each of the three test groups holds the same eight display strings with units appended; the
	 * units depend on the F14 flag seen during the last getTestResults call.
	 */
	private String primaryTestStopTime;
	private String primaryTestPull;
	private String primaryPullDirection;
	private String primaryTestMean;
	private String primaryTestPeak;
	private String primaryTestDate;
	private String primaryTestSpeed;
	private String primaryTestDistance;
	private String secondaryTestStopTime;
	private String secondaryTestPull;
	private String secondaryPullDirection;
	private String secondaryTestMean;
	private String secondaryTestPeak;
	private String secondaryTestDate;
	private String secondaryTestSpeed;
	private String secondaryTestDistance;
	private String parkingTestStopTime;
	private String parkingTestPull;
	private String parkingPullDirection;
	private String parkingTestMean;
	private String parkingTestPeak;
	private String parkingTestDate;
	private String parkingTestSpeed;
	private String parkingTestDistance;

	/**
	 * Port name handed to every SerialQueue that getData creates.
	 */
	private String port;

	/**
	 * Only the ID, the type and the three pull directions get non-empty defaults; every other
	 * reading starts as an empty string, so the getters never return null before a fetch.
	 */
	public GMCommunication(String port) {

		instrumentID = "110C";
		instrumentType = "g";
		calibrationDueDate = "";
		serviceCentreID = "";
		temperature = "";
		voltage = "";
		softwareVersion = "";

		isPull = false;

		primaryTestStopTime = "";
		primaryTestPull = "";
		primaryPullDirection = "Left";
		primaryTestMean = "";
		primaryTestPeak = "";
		primaryTestDate = "";
		primaryTestSpeed = "";
		primaryTestDistance = "";
		secondaryTestStopTime = "";
		secondaryTestPull = "";
		secondaryPullDirection = "Left";
		secondaryTestMean = "";
		secondaryTestPeak = "";
		secondaryTestDate = "";
		secondaryTestSpeed = "";
		secondaryTestDistance = "";
		parkingTestStopTime = "";
		parkingTestPull = "";
		parkingPullDirection = "Left";
		parkingTestMean = "";
		parkingTestPeak = "";
		parkingTestDate = "";
		parkingTestSpeed = "";
		parkingTestDistance = "";
		this.port = port;
	}

	/**
	 * Sends all commands as one batch and maps each command string to its reply. Returns null when
	 * the wait ends with fewer replies than commands or when any reply fails Calc.isReplyOK, so a
	 * caller gets a complete map or nothing; callers that chain .get on the result rely on their
	 * catch block to turn that null into a false return.
	 */
	private HashMap<String, String> getData(String[] commandList) {

		SerialQueue serialQueue = new SerialQueue(port);
		HashMap<String, String> resultMap = new HashMap<String, String>();

		for (int i = 0; i < commandList.length; i++) {
			serialQueue.addCommand(commandList[i]);
		}

		// Polls every 500 ms for at most 10 * 1000 ms and stops early once SerialQueue reports a
		// reply; the replies are read whether or not they arrived in time.
		long timeout = 10 * 1000;
		long start = System.currentTimeMillis();
		long end = start + timeout;

		while (System.currentTimeMillis() < end && !serialQueue.isReplyRecieved()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// do nothing
			}

		}

		String[] replies = serialQueue.getReply();

		if (replies != null && replies.length >= commandList.length) {

			for (int i = 0; i < replies.length; i++) {

				if (Calc.isReplyOK(commandList[i], replies[i])) {

					resultMap.put(commandList[i], replies[i]);

				}

			}

			// Duplicate commands collapse to one map key, so they also produce a short map and a
			// null result.
			if (resultMap.size() < commandList.length) {
				return null;
			} else {
				return resultMap;
			}

		} else {
			return null;
		}
	}

	/**
	 * Refreshes only instrumentID; on any failure it logs, returns false and keeps the old ID.
	 */
	public boolean getInstrument() {
		boolean isOK = false;
		try {

			String[] instrumentIDCommand = { "g####Q" };

			String instrumentIDReply = getData(instrumentIDCommand).get(
					instrumentIDCommand[0]);
			
			instrumentID = instrumentIDReply.substring(7, 11);

			isOK = true;

		} catch (Exception ex) {
			// The failure is logged under the classpath root directory, found through getResource.
			Logger.append(getClass().getResource("/").getPath(), "getInstrument()", ex);
		}
		return isOK;
	}

	/**
	 * Fields are assigned as each step succeeds, so a failure in the second exchange leaves the
	 * ID, due date, service centre and version updated but temperature and voltage unchanged.
	 */
	public boolean getInstrumentAndCalibrationData() {
		boolean isOK = false;

		try {

			String[] instrumentIDCommand = { "g####Q" };

			String instrumentIDReply = getData(instrumentIDCommand).get(instrumentIDCommand[0]);
			instrumentID = instrumentIDReply.substring(7, 11);

			// Format Calibration due date to 'DD-MM-YYYY'
			String year = instrumentIDReply.substring(11, 13);
			// Characters 11 to 16 are read as YYMMDD and rearranged with a fixed century, so
			// YYMMDD becomes DD-MM-20YY.
			String month = instrumentIDReply.substring(13, 15);
			String date = instrumentIDReply.substring(15, 17);
			calibrationDueDate = date + "-" + month + "-20" + year;

			// The service centre field sits at 17 to 19 and the software version is the single
			// character at 20; a reply shorter than 21 characters throws and the method returns
			// false.
			serviceCentreID = instrumentIDReply.substring(17, 20);

			softwareVersion = instrumentIDReply.substring(20, 21);

			// Get the zero command reply

			String[] zeroCommand = { "g" + instrumentID + "0" };
			// The command is g, the ID just parsed, then 0, so it can only be built after the
			// query reply is read.
			String zeroCommandReply = getData(zeroCommand).get(zeroCommand[0]);

			// Half the raw value less 42: hex 64 (100) gives 50 − 42 = 8, and hex 65 (101) gives 8.5.
			temperature = Calc.roundTwoDecimals(Calc.hexToInt(zeroCommandReply.substring(7, 9)) / 2.0 - 42) + " C";
			// Hex C8 (200) times 0.04 gives 8.0 before rounding.
			voltage = Calc.roundTwoDecimals(Calc.hexToInt(zeroCommandReply.substring(9, 11)) * 0.04) + " V";

			isOK = true;

		} catch (Exception ex) {
			Logger.append(getClass().getResource("/").getPath(), "CollectData Serial", ex);
		}
		return isOK;
	}

	/**
	 * Repeats the query parse, also taking the instrument type from character 6, then fetches
	 * eight commands in one getData batch; if any reply fails, the map is null and the method
	 * returns false with only the identity fields updated.
	 */
	public boolean getTestResults() {

		boolean isOK = false;

		try {

			String[] instrumentIDCommand = { "g####Q" };

			String instrumentIDReply = getData(instrumentIDCommand).get(instrumentIDCommand[0]);

			instrumentType = instrumentIDReply.substring(6, 7);
			instrumentID = instrumentIDReply.substring(7, 11);

			// Format Calibration due date to 'DD-MM-YYYY'
			String year = instrumentIDReply.substring(11, 13);
			String month = instrumentIDReply.substring(13, 15);
			String date = instrumentIDReply.substring(15, 17);
			calibrationDueDate = date + "-" + month + "-20" + year;

			serviceCentreID = instrumentIDReply.substring(17, 20);

			softwareVersion = instrumentIDReply.substring(20, 21);

			// Later lines read these replies back by index 0 to 7, so a command added or moved
			// here must be matched there.
			String[] commandList = { "g" + instrumentID + "0", "g" + instrumentID + "1", "g" + instrumentID + "820",
					"g" + instrumentID + "828", "g" + instrumentID + "830", "g" + instrumentID + "838",
					"g" + instrumentID + "840", "g" + instrumentID + "848" };

			HashMap<String, String> map = getData(commandList);

			// Temperature and voltage from the zero command reply
			String zeroCommandReply = map.get(commandList[0]);
			temperature = Calc.roundTwoDecimals(Calc.hexToInt(zeroCommandReply.substring(7, 9)) / 2.0 - 42) + " C";
			voltage = Calc.roundTwoDecimals(Calc.hexToInt(zeroCommandReply.substring(9, 11)) * 0.04) + " V";

			// Read the flag word: F16 marks a pull test, F14 selects English units
			String oneCommandReply = map.get(commandList[1]);
			// Characters 19 to 22 of the reply to command 1 form a four-digit hex word.
			String flagWord = oneCommandReply.substring(19, 23);
			// Calc.appendLength is given 16 so fixed character positions can be read: character 0
			// is taken as F16 and character 2 as F14.
			String binaryFlags = Calc.appendLength(Calc.hexToBinary(flagWord), 16);
			boolean f16 = binaryFlags.substring(0, 1).equals("1");
			boolean f14 = binaryFlags.substring(2, 3).equals("1");

			isPull = f16;

			String command820Reply = map.get(commandList[2]); // Primary Test Data
			String command828Reply = map.get(commandList[3]); // Primary Test Detail
			String command830Reply = map.get(commandList[4]); // Secondary Test Data
			String command838Reply = map.get(commandList[5]); // Secondary Test Detail
			String command840Reply = map.get(commandList[6]); // Parking Test Data
			String command848Reply = map.get(commandList[7]); // Parking Test Detail

			// Hex 01F4 (500) times 0.01 gives 5.0 sec before rounding.
			primaryTestStopTime = Calc.roundTwoDecimals(Calc.hexToInt(command820Reply.substring(9, 13)) * 0.01)
					+ " sec";

			// The data reply carries pull at 15 to 16, mean at 17 to 20 and peak at 21 to 24; the
			// detail reply carries speed at 19 to 20 and distance at 21 to 24.
			int primaryPull = Calc.hexToInt(command820Reply.substring(15, 17));
			int primaryMean = Calc.hexToInt(command820Reply.substring(17, 21));
			int primaryPeak = Calc.hexToInt(command820Reply.substring(21, 25));
			int primarySpeed = Calc.hexToInt(command828Reply.substring(19, 21));
			int primaryDistance = Calc.hexToInt(command828Reply.substring(21, 25));

			// Detail characters 9 to 18 are read as YY MM DD hh mm and reordered into 'hh:mm,
			// DD-MM-20YY'.
			primaryTestDate = command828Reply.substring(15, 17) + ":" + command828Reply.substring(17, 19) + ", "
					+ command828Reply.substring(13, 15) + "-" + command828Reply.substring(11, 13) + "-20"
					+ command828Reply.substring(9, 11);

			// Values above 127 are folded: 130 becomes |128 − 130| = 2 with direction Right, while
			// 127 and below keep their value with direction Left.
			if (primaryPull > 127) {
				primaryPull = Math.abs(128 - primaryPull);
				primaryPullDirection = "Right";
			} else {
				primaryPullDirection = "Left";
			}

			// Pull is the mean scaled by the sine of the pull value taken as degrees: pull 30 and
			// mean 200 give 0.1 × 0.5 × 200 = 10 in English units, or 0.01 × 0.5 × 200 = 1 in
			// metric.
			if (f14) // English
			{
				primaryTestPull = Calc
						.roundTwoDecimals(0.1 * Math.sin((primaryPull * Math.PI) / 180) * (primaryMean)) + " %g";
				primaryTestMean = Calc.roundTwoDecimals(primaryMean * 0.1) + " %g";
				primaryTestPeak = Calc.roundTwoDecimals(primaryPeak * 0.1) + " %g";
				primaryTestSpeed = Calc.roundTwoDecimals(primarySpeed) + " mph";
				primaryTestDistance = Calc.roundTwoDecimals(primaryDistance * 1.0) + " feet";
			} else // Metric
			{
				primaryTestPull = Calc.roundTwoDecimals(0.01 * Math.sin((primaryPull * Math.PI) / 180) * (primaryMean))
						+ " m/s/s";
				primaryTestMean = Calc.roundTwoDecimals(primaryMean * 0.01) + " m/s/s";
				primaryTestPeak = Calc.roundTwoDecimals(primaryPeak * 0.01) + " m/s/s";
				primaryTestSpeed = Calc.roundTwoDecimals(primarySpeed) + " kph";
				// Metric distance is a tenth of the raw value, so 250 becomes 25 mtr, while
				// English keeps 250 feet.
				primaryTestDistance = Calc.roundTwoDecimals(primaryDistance * 0.1) + " mtr";
			}

			// Rounded like the primary stop time.
			secondaryTestStopTime = Calc.roundTwoDecimals(Calc.hexToInt(command830Reply.substring(9, 13)) * 0.01) + " sec";

			// Same layout as the primary block, read from the 830 and 838 replies.
			int secondaryPull = Calc.hexToInt(command830Reply.substring(15, 17));
			int secondaryMean = Calc.hexToInt(command830Reply.substring(17, 21));
			int secondaryPeak = Calc.hexToInt(command830Reply.substring(21, 25));
			int secondarySpeed = Calc.hexToInt(command838Reply.substring(19, 21));
			int secondaryDistance = Calc.hexToInt(command838Reply.substring(21, 25));

			secondaryTestDate = command838Reply.substring(15, 17) + ":" + command838Reply.substring(17, 19) + ", "
					+ command838Reply.substring(13, 15) + "-" + command838Reply.substring(11, 13) + "-20"
					+ command838Reply.substring(9, 11);

			if (secondaryPull > 127) {
				secondaryPull = Math.abs(128 - secondaryPull);
				secondaryPullDirection = "Right";
			} else {
				secondaryPullDirection = "Left";
			}

			if (f14) // English
			{
				secondaryTestPull = Calc
						.roundTwoDecimals(0.1 * Math.sin((secondaryPull * Math.PI) / 180) * (secondaryMean)) + " %g";
				secondaryTestMean = Calc.roundTwoDecimals(secondaryMean * 0.1) + " %g";
				secondaryTestPeak = Calc.roundTwoDecimals(secondaryPeak * 0.1) + " %g";
				secondaryTestSpeed = Calc.roundTwoDecimals(secondarySpeed) + " mph";
				secondaryTestDistance = Calc.roundTwoDecimals(secondaryDistance * 1.0) + " feet";
			} else // Metric
			{
				secondaryTestPull = Calc.roundTwoDecimals(0.01 * Math.sin((secondaryPull * Math.PI) / 180)
						* (secondaryMean)) + " m/s/s";
				secondaryTestMean = Calc.roundTwoDecimals(secondaryMean * 0.01) + " m/s/s";
				secondaryTestPeak = Calc.roundTwoDecimals(secondaryPeak * 0.01) + " m/s/s";
				secondaryTestSpeed = Calc.roundTwoDecimals(secondarySpeed) + " kph";
				secondaryTestDistance = Calc.roundTwoDecimals(secondaryDistance * 0.1) + " mtr";
			}

			// Rounded like the other stop times.
			parkingTestStopTime = Calc.roundTwoDecimals(Calc.hexToInt(command840Reply.substring(9, 13)) * 0.01) + " sec";

			// Same layout again, read from the 840 and 848 replies.
			int parkingPull = Calc.hexToInt(command840Reply.substring(15, 17));
			int parkingMean = Calc.hexToInt(command840Reply.substring(17, 21));
			int parkingPeak = Calc.hexToInt(command840Reply.substring(21, 25));
			int parkingSpeed = Calc.hexToInt(command848Reply.substring(19, 21));
			int parkingDistance = Calc.hexToInt(command848Reply.substring(21, 25));

			parkingTestDate = command848Reply.substring(15, 17) + ":" + command848Reply.substring(17, 19) + ", "
					+ command848Reply.substring(13, 15) + "-" + command848Reply.substring(11, 13) + "-20"
					+ command848Reply.substring(9, 11);

			if (parkingPull > 127) {
				parkingPull = Math.abs(128 - parkingPull);
				parkingPullDirection = "Right";
			} else {
				parkingPullDirection = "Left";
			}

			if (f14) // English
			{
				parkingTestPull = Calc.roundTwoDecimals(0.1 * Math.sin((parkingPull * Math.PI) / 180) * (parkingMean))
						+ " %g";
				parkingTestMean = Calc.roundTwoDecimals(parkingMean * 0.1) + " %g";
				parkingTestPeak = Calc.roundTwoDecimals(parkingPeak * 0.1) + " %g";
				parkingTestSpeed = Calc.roundTwoDecimals(parkingSpeed) + " mph";
				parkingTestDistance = Calc.roundTwoDecimals(parkingDistance * 1.0) + " feet";
			} else // Metric
			{
				parkingTestPull = Calc.roundTwoDecimals(0.01 * Math.sin((parkingPull * Math.PI) / 180) * (parkingMean))
						+ " m/s/s";
				parkingTestMean = Calc.roundTwoDecimals(parkingMean * 0.01) + " m/s/s";
				parkingTestPeak = Calc.roundTwoDecimals(parkingPeak * 0.01) + " m/s/s";
				parkingTestSpeed = Calc.roundTwoDecimals(parkingSpeed) + " kph";
				parkingTestDistance = Calc.roundTwoDecimals(parkingDistance * 0.1) + " mtr";
			}

			// Reached only when all three groups parse; an exception part-way leaves the earlier
			// groups updated and the later ones as they were.
			isOK = true;

		} catch (Exception ex) {
			Logger.append(getClass().getResource("/").getPath(), "getTestResults", ex);
		}

		return isOK;
	}

	/**
	 * Getters return the last parsed strings, or the constructor defaults before any successful
	 * fetch.
	 */
	public String getInstrumentID() {
		return instrumentID;
	}

	public String getInstrumentType() {
		return instrumentType;
	}

	/**
	 * Setters let a caller preset the ID and type; every fetch method overwrites the ID, and only
	 * getTestResults overwrites the type.
	 */
	public void setInstrumentID(String instrumentID) {
		this.instrumentID = instrumentID;
	}

	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	public String getCalibrationDueDate() {
		return calibrationDueDate;
	}

	public String getServiceCentreID() {
		return serviceCentreID;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getVoltage() {
		return voltage;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public String getPrimaryTestStopTime() {
		return primaryTestStopTime;
	}

	public String getPrimaryTestPull() {
		return primaryTestPull;
	}

	public String getPrimaryPullDirection() {
		return primaryPullDirection;
	}

	public String getPrimaryTestMean() {
		return primaryTestMean;
	}

	public String getPrimaryTestPeak() {
		return primaryTestPeak;
	}

	public String getPrimaryTestDate() {
		return primaryTestDate;
	}

	public String getPrimaryTestSpeed() {
		return primaryTestSpeed;
	}

	public String getPrimaryTestDistance() {
		return primaryTestDistance;
	}

	public String getSecondaryTestStopTime() {
		return secondaryTestStopTime;
	}

	public String getSecondaryTestPull() {
		return secondaryTestPull;
	}

	public String getSecondaryPullDirection() {
		return secondaryPullDirection;
	}

	public String getSecondaryTestMean() {
		return secondaryTestMean;
	}

	public String getSecondaryTestPeak() {
		return secondaryTestPeak;
	}

	public String getSecondaryTestDate() {
		return secondaryTestDate;
	}

	public String getSecondaryTestSpeed() {
		return secondaryTestSpeed;
	}

	public String getSecondaryTestDistance() {
		return secondaryTestDistance;
	}

	public String getParkingTestStopTime() {
		return parkingTestStopTime;
	}

	public String getParkingTestPull() {
		return parkingTestPull;
	}

	public String getParkingPullDirection() {
		return parkingPullDirection;
	}

	public String getParkingTestMean() {
		return parkingTestMean;
	}

	public String getParkingTestPeak() {
		return parkingTestPeak;
	}

	public String getParkingTestDate() {
		return parkingTestDate;
	}

	public String getParkingTestSpeed() {
		return parkingTestSpeed;
	}

	public String getParkingTestDistance() {
		return parkingTestDistance;
	}
	
	/**
	 * Meaningful only after getTestResults has read the flag word; otherwise it holds the earlier
	 * result or false.
	 */
	public boolean isPull() {
		return isPull;
	}

}
