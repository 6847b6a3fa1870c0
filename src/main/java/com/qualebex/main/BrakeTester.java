/*
 * Runs a Swing desktop tool that reads peak brake readings from a serial-port brake tester, ties
 * them to a vehicle work order fetched from MTS, and publishes the pair back through MOTTest. The
 * setup path is MTS Client, then the zip picker, then unzipping key files into the keys folder,
 * then saving the properties path in user preferences, then checkKeyFiles, which enables the other
 * controls. The test path is Download Data, then a brake-type popup, then downloadData, then a
 * GMCommunication worker, then the result fields, then checkTestResults. Long calls run in
 * SwingWorkers bracketed by showLoading and hideLoading, and their done methods update the shared
 * result fields and labels.
 */
package com.qualebex.main;

import com.qualebex.comms.GMCommunication;
import com.qualebex.utils.ButtonUtils;
import com.qualebex.utils.Logger;
import com.qualebex.utils.UnzipUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import jssc.SerialPortList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import uk.gov.dvsa.mot.iot.client.data.BrakeTestResult;
import uk.gov.dvsa.mot.iot.client.data.WorkOrder;
import uk.gov.dvsa.mot.iot.util.IotUtil;

public class BrakeTester {

	// File path preferences
	private Preferences prefs;
	/**
	 * Both setupFileLocation (put) and checkKeyFiles (get) use these two constants as preference
	 * keys, so the stored location and name round-trip as long as both sides keep using them.
	 */
	private String PROP_FILE_LOC = "propertiesFileName";
	private String PROP_FILE_NAME = "propertiesFileLocation";
	/**
	 * These stay null until checkKeyFiles loads them from preferences; MOTTest.collect and
	 * MOTTest.publish receive them as the directory and file name of the key properties file.
	 */
	private String propertyFileName = null;
	private String propertyFileLoc = null;
	/**
	 * Absolute path of the keys folder built in the constructor; zip contents are extracted here
	 * and setupFileLocation searches here for the properties file.
	 */
	private String destination = null;

	// Views
	private JFrame frmBrakeTestingProgram;
	private JButton btnSetupMTSClient;
	private JButton btnUpdateVehicles;
	/**
	 * Starts disabled; checkTestResults or a vehicle selection enables it once both results are
	 * positive, and clearValues disables it again.
	 */
	private JButton btnUploadToMTS;
	private JButton btnDownloadResults;
	private JButton btnRefreshPorts;
	private JLabel lblVehicleReg;
	private JLabel lblServiceBrakeValue;
	private JLabel lblParkingBrakeValue;
	private JRadioButton rdbtnGMeter;
	private JRadioButton rdbtnGMeterPlus;
	private JRadioButton rdbtnBrakeSafe;
	private ButtonGroup radioButtongroup;
	private ScrollPane portListScrollPane;
	private JList<String> motVehicleList;
	private JScrollPane vehicleListScrollPane;
	private JMenuItem menuNewTest;
	private JMenuItem menuDriverLink;
	private JMenuItem menuDemoVideo;
	private JMenuItem menuExit;

	// Values
	private WorkOrder selectedWorkOrder;
	/**
	 * Defaults to the first listed serial port on each refresh and follows the port list
	 * selection; each download creates a new GMCommunication for it.
	 */
	private String selectedPort;
	/**
	 * showBrakeTypePopup replaces this with the selected radio button text before each download,
	 * so downloadData compares it against the labels "g-meter", "g-meter+" and "BrakeSafe".
	 */
	private String selectedInstrumentType = "gmeter";
	/**
	 * Set by the single-test popup to "serviceBrakeTest" or "parkingBrakeTest" to decide which
	 * result field the primary peak fills.
	 */
	private String gMeterSelectedBrakeType = "serviceBrakeTest";
	/**
	 * The Done button of the three-test popup overwrites these three fields with the spinner texts
	 * "Service Brake", "Parking Brake" or "--", which updateBrakeTestValues then matches.
	 */
	private String gMeterPlusTest1 = "serviceBrakeTest";
	private String gMeterPlusTest2 = "--";
	private String gMeterPlusTest3 = "parkingBrakeTest";
	/**
	 * Zero means not yet collected; checkTestResults treats any value of zero or below as missing,
	 * and clearValues resets both fields to zero.
	 */
	private double serviceBrakeResult = 0;
	private double parkingBrakeResult = 0;

	// Logger
	private static String baseLoc = "";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the event dispatch thread; checkKeyFiles runs after
		// setVisible so its message dialogs appear once the frame is showing.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					BrakeTester window = new BrakeTester();
					window.frmBrakeTestingProgram.setLocationRelativeTo(null);
					window.frmBrakeTestingProgram.setVisible(true);
					window.checkKeyFiles();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.append(baseLoc, "Main", e);
				}
			}

		});
	}

	/**
	 * Create the application.
	 */
	public BrakeTester() {
		// Preferences live in a per-user node named after this class, so the saved key file path
		// survives restarts.
		prefs = Preferences.userRoot().node(this.getClass().getName());
		// The order matters here: destination must exist before the zip picker can run, components
		// must exist before listeners attach, and refreshCOMPorts adds to portListScrollPane,
		// which initializeUI creates.
		destination = makeKeysDirectory("keys");

		initializeUI();
		setOnClickListener();
		refreshCOMPorts();
	}

	/**
	 * If the keys folder does not exists this will make for the keys extracted from zip
	 * @param folderName - name of the folder
	 */
	private String makeKeysDirectory(String folderName) {
		File keysDirectory = null;
		try {
			// getResource("/") gives the classpath root; its path becomes both baseLoc for logging
			// and the parent of the keys folder.
			URL resource = getClass().getResource("/");
			baseLoc = resource.getPath();
			keysDirectory = new File(resource.getPath() + "/" + folderName);
			// mkdir creates a single level only, which is enough because the classpath root
			// already exists.
			if (!keysDirectory.exists()) {
				keysDirectory.mkdir();
			}
		} catch (Exception e) {
			Logger.append(baseLoc, "makeKeysDirectory", e);
		}
		return keysDirectory.getAbsolutePath();
	}

	/**
	 * Initialize UI for the application
	 */
	private void initializeUI() {

		frmBrakeTestingProgram = new JFrame();
		frmBrakeTestingProgram.setResizable(false);
		frmBrakeTestingProgram.setTitle("Brake Testing Application");
		frmBrakeTestingProgram.setBounds(300, 100, 700, 370);
		frmBrakeTestingProgram.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout every component is positioned by the absolute setBounds values below,
		// and the frame is fixed at 700 by 370 so those positions stay valid.
		frmBrakeTestingProgram.getContentPane().setLayout(null);
		try {
			// A missing icon resource is ignored so the window still opens.
			frmBrakeTestingProgram.setIconImage(Toolkit.getDefaultToolkit().getImage(
					getClass().getResource("/icon.png")));
		} catch (Exception e) {
		}

		btnSetupMTSClient = new JButton("MTS Client");
		btnSetupMTSClient.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnSetupMTSClient.setBounds(167, 11, 150, 50);
		btnSetupMTSClient.setFocusPainted(false);
		frmBrakeTestingProgram.getContentPane().add(btnSetupMTSClient);

		btnUpdateVehicles = new JButton("Update Vehicles");
		btnUpdateVehicles.setFont(new Font("Tahoma", Font.PLAIN, 15));
		btnUpdateVehicles.setBounds(327, 11, 150, 50);
		btnUpdateVehicles.setFocusPainted(false);
		// Update Vehicles, the instrument radios, Download Data and Refresh Ports start disabled;
		// checkKeyFiles enables them only once the key properties file is found.
		btnUpdateVehicles.setEnabled(false);
		frmBrakeTestingProgram.getContentPane().add(btnUpdateVehicles);

		JLabel lblSelectVehicle = new JLabel("Selected Vehicle:");
		lblSelectVehicle.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSelectVehicle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblSelectVehicle.setBounds(167, 65, 150, 30);
		frmBrakeTestingProgram.getContentPane().add(lblSelectVehicle);

		JLabel lblInstrumentTypeHeading = new JLabel("Intrument Type");
		lblInstrumentTypeHeading.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblInstrumentTypeHeading.setBounds(10, 11, 135, 20);
		frmBrakeTestingProgram.getContentPane().add(lblInstrumentTypeHeading);

		rdbtnGMeter = new JRadioButton("g-meter");
		rdbtnGMeter.setSelected(true);
		rdbtnGMeter.setFont(new Font("Tahoma", Font.PLAIN, 15));
		rdbtnGMeter.setBounds(10, 38, 91, 23);
		rdbtnGMeter.setFocusPainted(false);
		rdbtnGMeter.setEnabled(false);
		frmBrakeTestingProgram.getContentPane().add(rdbtnGMeter);

		rdbtnGMeterPlus = new JRadioButton("g-meter+");
		rdbtnGMeterPlus.setFont(new Font("Tahoma", Font.PLAIN, 15));
		rdbtnGMeterPlus.setBounds(10, 64, 89, 23);
		rdbtnGMeterPlus.setFocusPainted(false);
		rdbtnGMeterPlus.setEnabled(false);
		frmBrakeTestingProgram.getContentPane().add(rdbtnGMeterPlus);

		// This radio stays disabled, since checkKeyFiles enables only the other two, and it is
		// left out of radioButtongroup.
		rdbtnBrakeSafe = new JRadioButton("BrakeSafe");
		rdbtnBrakeSafe.setEnabled(false);
		rdbtnBrakeSafe.setFont(new Font("Tahoma", Font.PLAIN, 15));
		rdbtnBrakeSafe.setBounds(10, 90, 91, 23);
		rdbtnBrakeSafe.setFocusPainted(false);
		frmBrakeTestingProgram.getContentPane().add(rdbtnBrakeSafe);

		// Grouping makes the two enabled radios mutually exclusive, so getSelectedButtonText sees
		// one selection.
		radioButtongroup = new ButtonGroup();
		radioButtongroup.add(rdbtnGMeter);
		radioButtongroup.add(rdbtnGMeterPlus);

		JLabel lblServiceBrakeHeading = new JLabel("Service Brake");
		lblServiceBrakeHeading.setFont(new Font("Tahoma", Font.BOLD, 20));
		lblServiceBrakeHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblServiceBrakeHeading.setBounds(167, 105, 150, 30);
		frmBrakeTestingProgram.getContentPane().add(lblServiceBrakeHeading);

		JLabel lblParkingBrakeHeading = new JLabel("Parking Brake");
		lblParkingBrakeHeading.setFont(new Font("Tahoma", Font.BOLD, 20));
		lblParkingBrakeHeading.setHorizontalAlignment(SwingConstants.CENTER);
		lblParkingBrakeHeading.setBounds(327, 104, 150, 32);
		frmBrakeTestingProgram.getContentPane().add(lblParkingBrakeHeading);

		// "--" marks an empty reading; updateBrakeTestValues replaces it only with positive values
		// and clearValues restores it.
		lblServiceBrakeValue = new JLabel("--");
		lblServiceBrakeValue.setFont(new Font("Tahoma", Font.PLAIN, 46));
		lblServiceBrakeValue.setHorizontalAlignment(SwingConstants.CENTER);
		lblServiceBrakeValue.setBounds(167, 146, 150, 75);
		frmBrakeTestingProgram.getContentPane().add(lblServiceBrakeValue);

		lblParkingBrakeValue = new JLabel("--");
		lblParkingBrakeValue.setFont(new Font("Tahoma", Font.PLAIN, 46));
		lblParkingBrakeValue.setHorizontalAlignment(SwingConstants.CENTER);
		lblParkingBrakeValue.setBounds(327, 147, 150, 75);
		frmBrakeTestingProgram.getContentPane().add(lblParkingBrakeValue);

		btnUploadToMTS = new JButton("Upload to MTS");
		btnUploadToMTS.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnUploadToMTS.setBounds(167, 232, 310, 68);
		btnUploadToMTS.setFocusPainted(false);
		btnUploadToMTS.setEnabled(false);
		frmBrakeTestingProgram.getContentPane().add(btnUploadToMTS);

		JLabel lblSelectPort = new JLabel("Select Port");
		lblSelectPort.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblSelectPort.setBounds(10, 146, 135, 23);
		frmBrakeTestingProgram.getContentPane().add(lblSelectPort);

		portListScrollPane = new ScrollPane();
		portListScrollPane.setBounds(10, 175, 135, 99);
		frmBrakeTestingProgram.getContentPane().add(portListScrollPane);

		// clearValues sets this to an empty string, and checkTestResults then refuses upload until
		// a vehicle is selected again.
		lblVehicleReg = new JLabel("---- ---");
		lblVehicleReg.setHorizontalAlignment(SwingConstants.LEFT);
		lblVehicleReg.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblVehicleReg.setBounds(327, 65, 150, 30);
		frmBrakeTestingProgram.getContentPane().add(lblVehicleReg);

		// These two empty tables fill the areas under the service and parking headings and value
		// labels.
		JTable tblServiceBrake = new JTable();
		tblServiceBrake.setBounds(167, 95, 150, 126);
		frmBrakeTestingProgram.getContentPane().add(tblServiceBrake);

		JTable tblParkingBrake = new JTable();
		tblParkingBrake.setBounds(327, 95, 150, 126);
		frmBrakeTestingProgram.getContentPane().add(tblParkingBrake);

		btnDownloadResults = new JButton("Download Data");
		btnDownloadResults.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnDownloadResults.setEnabled(false);
		btnDownloadResults.setFocusPainted(false);
		btnDownloadResults.setBounds(10, 120, 135, 23);
		frmBrakeTestingProgram.getContentPane().add(btnDownloadResults);

		btnRefreshPorts = new JButton("Refresh Ports");
		btnRefreshPorts.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnRefreshPorts.setBounds(10, 277, 135, 23);
		btnRefreshPorts.setFocusPainted(false);
		btnRefreshPorts.setEnabled(false);
		frmBrakeTestingProgram.getContentPane().add(btnRefreshPorts);

		JLabel lblMOTVehicleList = new JLabel("MOT Vehicle List");
		lblMOTVehicleList.setFont(new Font("Tahoma", Font.BOLD, 15));
		lblMOTVehicleList.setBounds(487, 11, 187, 20);
		frmBrakeTestingProgram.getContentPane().add(lblMOTVehicleList);

		vehicleListScrollPane = new JScrollPane();
		vehicleListScrollPane.setBounds(487, 29, 187, 271);
		frmBrakeTestingProgram.getContentPane().add(vehicleListScrollPane);

		JMenuBar menuBar = new JMenuBar();
		frmBrakeTestingProgram.setJMenuBar(menuBar);

		JMenu mnOptions = new JMenu("Options");
		menuBar.add(mnOptions);

		menuNewTest = new JMenuItem("Start New Test");
		menuNewTest.setSelectedIcon(null);
		mnOptions.add(menuNewTest);

		menuDemoVideo = new JMenuItem("Watch Demo Video");
		menuDemoVideo.setSelectedIcon(null);
		mnOptions.add(menuDemoVideo);

		menuDriverLink = new JMenuItem("Download PC-Link Driver");
		menuDriverLink.setSelectedIcon(null);
		mnOptions.add(menuDriverLink);

		menuExit = new JMenuItem("Exit Application");
		menuExit.setSelectedIcon(null);
		mnOptions.add(menuExit);
	}

	/**
	 * Set on click listener for the UI elements
	 * 
	 */
	private void setOnClickListener() {

		// On click setup MTS client and open zip file
		btnSetupMTSClient.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A ZipException from the picker is logged here; the picker itself reports
					// unzip failures to the user.
					openZipFilePicker();
				} catch (ZipException e1) {
					Logger.append(baseLoc, "openZipFilePicker", e1);
				}
			}
		});

		// Update vehicles and collect all active MOT

		btnUpdateVehicles.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Any failure while starting the fetch is logged rather than shown; the worker
					// reports connection problems itself.
					getActiveMOTVehicleList();
				} catch (Exception e1) {
					Logger.append(baseLoc, "getActiveMOTVehicleList", e1);
				}
			}
		});

		// Refresh COM Ports

		btnRefreshPorts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshCOMPorts();
			}
		});

		btnDownloadResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showBrakeTypePopup();
			}
		});

		btnUploadToMTS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// checkTestResults both validates and shows the reason when results are
				// incomplete, so the confirmation dialog only follows a true result, which also
				// guarantees selectedWorkOrder is non-null.
				if (checkTestResults()) {
					showConfirmUploadDialog();
				}
			}
		});

		menuDriverLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					URL url = new URL("https://drivers.example/CDM21214_Setup.exe");
					// ButtonUtils.openWebpage receives the fixed driver URL; the catch fires only
					// if the literal cannot be parsed as a URL.
					ButtonUtils.openWebpage(url);
				} catch (MalformedURLException e1) {
					Logger.append(baseLoc, "menuDriverLink", e1);
				}
			}
		});

		menuDemoVideo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					URL url = new URL("https://youtu.be/vaMfpR4heZM");
					ButtonUtils.openWebpage(url);
				} catch (MalformedURLException e1) {
					Logger.append(baseLoc, "menuDemoVideo", e1);
				}
			}
		});

		menuExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Ends the JVM with status 1; the surrounding catch is empty.
					System.exit(1);
				} catch (Exception e1) {

				}
			}
		});

		menuNewTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The user is asked first; values are cleared only on Yes.
					showClearValuesDialog("Would you like to clear the values and start a new test?");
				} catch (Exception e1) {
					Logger.append(baseLoc, "menuDriverLink", e1);
				}
			}
		});

	}

	/**
	 * Publish data to MTS
	 */
	protected void uploadDataToMTS() {
		// The modal loading dialog opens in its own worker, so this method continues on to build
		// and start the upload worker.
		showLoading("Uploading Data to MTS...");
		try {
			BrakeTestResult brakeTestResult = new BrakeTestResult();
			brakeTestResult.setServiceBrakeEfficiency(serviceBrakeResult);
			brakeTestResult.setParkingBrakeEfficiency(parkingBrakeResult);
			// The results are stored into the work order object before publishing, so the
			// published order carries the current service and parking values.
			selectedWorkOrder.setBrakeTestResult(brakeTestResult);
			SwingWorker<Boolean, Integer> sw1 = new SwingWorker<Boolean, Integer>() {
				private MOTTest motTest = new MOTTest();

				protected Boolean doInBackground() throws Exception {
					try {
						// publish runs off the event dispatch thread; its exceptions are logged,
						// and done judges success only by motTest.isConnected.
						motTest.publish(propertyFileLoc, propertyFileName, selectedWorkOrder);
					} catch (Exception e) {
						Logger.append(baseLoc, "motTest.publish", e);
					}
					return null;
				}

				protected void process(List chunks) {

				};

				// done runs on the event dispatch thread after doInBackground returns, so dialogs
				// and clearing the labels are done here.
				protected void done() {
					try {
						if (motTest.isConnected()) {
							showClearValuesDialog("Data has been published!\nDo you want to clear the previous results and start a new sample?");
						} else {
							JOptionPane.showMessageDialog(null,
									"Unable to connect to the server.\n"
											+ "Please check your internet connection and the keys provided by the DVSA.");
						}
					} catch (HeadlessException e) {
						Logger.append(baseLoc, "motTest.publish.done", e);
					}
					// The loading dialog is hidden after the result message closes, because both
					// message dialogs are modal.
					hideLoading();
				};
			};
			sw1.execute();
		} catch (Exception e) {
			Logger.append(baseLoc, "uploadDataToMTS", e);
		}
	}

	/**
	 * Selects the instrument to collect data from
	 */
	protected void downloadData() {

		// The strings match the radio button labels; the BrakeSafe branch currently does nothing,
		// so no worker or loading dialog starts.
		if (selectedInstrumentType.equals("g-meter")) {
			startGMeterDataDownload();
		} else if (selectedInstrumentType.equals("g-meter+")) {
			startGMeterPlusDataDownload();
		} else if (selectedInstrumentType.equals("BrakeSafe")) {
		}
	}

	/**
	 * Download data form g-meter using the GMCommunication library
	 * 
	 */
	void startGMeterDataDownload() {
		showLoading("Collecting Data from g-meter");
		// A fresh GMCommunication per download uses whichever port is selected at click time.
		final GMCommunication gmCom = new GMCommunication(selectedPort);
		SwingWorker<Boolean, Integer> sw1 = new SwingWorker<Boolean, Integer>() {

			protected Boolean doInBackground() throws Exception {
				try {
					// The read happens in the background; the peaks are taken from gmCom later in
					// done, on the event dispatch thread.
					gmCom.getTestResults();
				} catch (Exception e) {
					Logger.append(baseLoc, "gmCom.getTestResults", e);
				}
				return null;
			}

			protected void process(List chunks) {

			};

			protected void done() {
				boolean isOK = false;
				try {
					// A peak text such as "45.2 %g" has " %g" removed and parses to 45.2, which
					// goes into the field chosen by gMeterSelectedBrakeType and is shown on its
					// label.
					if (gMeterSelectedBrakeType.equals("serviceBrakeTest")) {
						serviceBrakeResult = Double.parseDouble(gmCom.getPrimaryTestPeak().replace(" %g", ""));
						lblServiceBrakeValue.setText(serviceBrakeResult + "");
						isOK = true;
					} else if (gMeterSelectedBrakeType.equals("parkingBrakeTest")) {
						parkingBrakeResult = Double.parseDouble(gmCom.getPrimaryTestPeak().replace(" %g", ""));
						lblParkingBrakeValue.setText(parkingBrakeResult + "");
						isOK = true;
					}

				} catch (NumberFormatException e) {
					isOK = false;
					Logger.append(baseLoc, "gmCom.getTestResults.done", e);
				}
				hideLoading();
				if (isOK) {
					// On success checkTestResults decides the next prompt, for example asking for
					// the other brake test when only one result is positive.
					checkTestResults();
				} else {
					JOptionPane.showMessageDialog(null, "Data could not be collected. Please make sure the brake tester \n"
							+ "is powered on and connected to the computer.");
				}
			};

		};
		sw1.execute();
	}

	/**
	 * Check if the results are ok to upload to the MTS
	 * 
	 * @return true if the results are ok to upload
	 */
	protected boolean checkTestResults() {
		boolean isOK = false;
		try {
			// The four branches cover every sign combination of the two results; for example,
			// service 45.2 with parking 0 shows the "perform parking brake test" message and
			// returns false.
			if (serviceBrakeResult <= 0 && parkingBrakeResult <= 0) {
				JOptionPane.showMessageDialog(null, "Data could not be collected. Please make sure the brake tester \n"
						+ "is powered on and connected to the computer.");
			} else if (serviceBrakeResult > 0 && parkingBrakeResult <= 0) {
				JOptionPane.showMessageDialog(null,
						"Service brake test result has been downloaded. Please perform parking brake test \n"
								+ " and download result into the program to allow it to upload data to the MTS together.");
			} else if (serviceBrakeResult <= 0 && parkingBrakeResult > 0) {
				JOptionPane.showMessageDialog(null,
						"Parking brake test result has been downloaded.Please perform service brake test \n "
								+ "and download result into the program to allow it to upload data to MTS together.");
			} else if (serviceBrakeResult > 0 && parkingBrakeResult > 0) {
				// Both a shown registration and a selected work order are needed, which
				// clearValues resets; on success the upload button is also enabled.
				if (!lblVehicleReg.getText().equals("") && selectedWorkOrder != null) {
					btnUploadToMTS.setEnabled(true);
					isOK = true;
				} else {
					JOptionPane.showMessageDialog(null, "Please select a vehicle from the MOT Vehicle list to upload the data to MTS.");
				}
			}
		} catch (HeadlessException e) {
			Logger.append(baseLoc, "checkTestResults", e);
		}
		return isOK;

	}

	/**
	 * Download data form g-meter+ using the GMCommunication library
	 * 
	 */
	void startGMeterPlusDataDownload() {
		showLoading("Collecting Data from g-meter+");
		final GMCommunication gmCom = new GMCommunication(selectedPort);
		SwingWorker<Boolean, Integer> sw1 = new SwingWorker<Boolean, Integer>() {

			protected Boolean doInBackground() throws Exception {
				try {
					gmCom.getTestResults();
				} catch (Exception e) {
					Logger.append(baseLoc, "gmCom.getTestResults", e);
				}
				return null;
			}

			protected void process(List chunks) {

			};

			protected void done() {
				try {
					// updateBrakeTestValues catches parse errors itself and reports them through
					// its return value.
					boolean isOK = updateBrakeTestValues(gmCom);
					hideLoading();
					if (isOK) {
						checkTestResults();
					} else {
						JOptionPane.showMessageDialog(null, "Data could not be collected. Please make sure the brake tester \n"
								+ "is powered on and connected to the computer.");
					}
				} catch (Exception e) {
					Logger.append(baseLoc, "gmCom.getTestResults.done", e);
				}

			};
		};
		sw1.execute();
	}

	/**
	 * Update the brake test values based on G-meter plus selected test types
	 * 
	 * @param gmCom
	 * @return -Is the data successfully collected
	 */
	protected boolean updateBrakeTestValues(GMCommunication gmCom) {
		boolean isOK = false;
		try {
			// Each of the three device peaks goes to the result field named by its slot, and later
			// slots overwrite earlier ones; for example Test 1 "Service Brake", Test 2 "--", Test
			// 3 "Parking Brake" fills service from the primary peak and parking from the parking
			// peak, while "--" or any other text skips that peak.
			if (gMeterPlusTest1.equals("Service Brake")) {
				serviceBrakeResult = Double.parseDouble(gmCom.getPrimaryTestPeak().replace(" %g", ""));
			} else if (gMeterPlusTest1.equals("Parking Brake")) {
				parkingBrakeResult = Double.parseDouble(gmCom.getPrimaryTestPeak().replace(" %g", ""));
			}
			if (gMeterPlusTest2.equals("Service Brake")) {
				serviceBrakeResult = Double.parseDouble(gmCom.getSecondaryTestPeak().replace(" %g", ""));
			} else if (gMeterPlusTest2.equals("Parking Brake")) {
				parkingBrakeResult = Double.parseDouble(gmCom.getSecondaryTestPeak().replace(" %g", ""));
			}
			if (gMeterPlusTest3.equals("Service Brake")) {
				serviceBrakeResult = Double.parseDouble(gmCom.getParkingTestPeak().replace(" %g", ""));
			} else if (gMeterPlusTest3.equals("Parking Brake")) {
				parkingBrakeResult = Double.parseDouble(gmCom.getParkingTestPeak().replace(" %g", ""));
			}
			// Reached only if every chosen peak parsed; a parse failure skips the remaining slots,
			// but fields already set keep their new values.
			isOK = true;
		} catch (NumberFormatException e) {
			isOK = false;
			Logger.append(baseLoc, "updateBrakeTestValues", e);
		}
		// Labels are updated only for positive results, so a zero or negative reading leaves the
		// previous text, such as "--", in place.
		if (serviceBrakeResult > 0)
			lblServiceBrakeValue.setText(serviceBrakeResult + "");
		if (parkingBrakeResult > 0)
			lblParkingBrakeValue.setText(parkingBrakeResult + "");
		return isOK;
	}

	void startBrakeSafeDataDownload() {

	}

	/**
	 * Refresh and get the list of port connected to the pc
	 */
	protected void refreshCOMPorts() {

		try {
			// With no ports, indexing element 0 throws and the empty catch leaves selectedPort and
			// the scroll pane as they were.
			String[] portNames = SerialPortList.getPortNames();
			selectedPort = portNames[0];

			// Each refresh builds a new list and adds it to the AWT ScrollPane.
			final JList<String> portList = new JList<String>(portNames);
			portListScrollPane.add(portList);
			portList.addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(ListSelectionEvent e) {
					// The list is built from portNames, so the model element at the selected index
					// is the port name passed to GMCommunication.
					selectedPort = portList.getModel().getElementAt(portList.getSelectedIndex());
				}
			});
		} catch (Exception e2) {
		}
	}

	/**
	 * Call the MOTTest to get the list of active vehicle from MOT to perform
	 * brake test
	 */
	protected void getActiveMOTVehicleList() {
		showLoading("Collecting Data from MTS...");
		SwingWorker<Boolean, Integer> sw1 = new SwingWorker<Boolean, Integer>() {
			private MOTTest motTest = new MOTTest();

			protected Boolean doInBackground() throws Exception {
				try {
					motTest.collect(propertyFileLoc, propertyFileName);
				} catch (Exception e) {
					Logger.append(baseLoc, "collect", e);
				}
				return null;
			}

			protected void process(List chunks) {

			};

			protected void done() {
				// Unlike the upload worker, this hides the loading dialog before any result
				// message appears.
				hideLoading();
				try {
					if (motTest.isConnected()) {
						final List<WorkOrder> motList = motTest.getMotList();
						if (motList.size() > 0) {
							String[] vehicleList = new String[motList.size()];
							// Entries are formatted as "VRM - model" in the same order as motList,
							// so a selected list index maps directly back to its WorkOrder.
							for (int i = 0; i < motList.size(); i++) {
								vehicleList[i] = motList.get(i).getVehicle().getVrm() + " - "
										+ motList.get(i).getVehicle().getModel();
							}
							// A new JList replaces the viewport on every update, and its listener
							// captures this fetch's motList.
							motVehicleList = new JList<String>(vehicleList);
							motVehicleList.setToolTipText("Select a vehicle to upload data");
							vehicleListScrollPane.setViewportView(motVehicleList);
							motVehicleList.addListSelectionListener(new ListSelectionListener() {

								@Override
								public void valueChanged(ListSelectionEvent e) {
									selectedWorkOrder = motList.get(motVehicleList.getSelectedIndex());
									String reg = selectedWorkOrder.getVehicle().getVrm();
									lblVehicleReg.setText(reg);
									// Selecting a vehicle after both readings exist enables upload
									// directly, without going through checkTestResults.
									if (serviceBrakeResult > 0 && parkingBrakeResult > 0) {
										btnUploadToMTS.setEnabled(true);
									}

								}
							});
						} else {
							JOptionPane.showMessageDialog(null, "Unable to find any active MOT test.");
						}
					} else {
						JOptionPane.showMessageDialog(null,
								"Unable to connect to the server. \n"
										+ "Please check your internet connection and the keys provided by the DVSA.");
					}

				} catch (HeadlessException e) {
					Logger.append(baseLoc, "collect.done", e);
					JOptionPane.showMessageDialog(null, "Unable to connect to the server. \n"
							+ "Please check your internet connection and the keys provided by the DVSA.");
				}

			}

		};
		sw1.execute();
	}

	/**
	 * Open file picker for zip file and extract it to the keys directory
	 * 
	 * @throws ZipException
	 */
	private void openZipFilePicker() throws ZipException {
		try {
			// The chooser opens in the user's home directory.
			JFileChooser jfc = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
			jfc.addChoosableFileFilter(new FileFilter() {
				public String getDescription() {
					return "Zip files (*.zip)";
				}

				public boolean accept(File f) {
					// Directories are accepted so the user can navigate into folders; other files
					// must end in ".zip", ignoring case.
					if (f.isDirectory()) {
						return true;
					} else {
						return f.getName().toLowerCase().endsWith(".zip");
					}
				}
			});

			jfc.setDialogTitle("Select zip file with keys");

			int returnValue = jfc.showOpenDialog(null);

			if (returnValue == JFileChooser.APPROVE_OPTION) {

				File file = jfc.getSelectedFile();

				boolean isOK = false;

				try {
					ZipFile zipFile = new ZipFile(file);
					// Unzip method
					if (zipFile.isEncrypted()) {
						char[] zipPassword = UnzipUtils.showZipPasswordAlert();
						zipFile.setPassword(zipPassword);
					}
					// Files are extracted into the keys folder chosen in the constructor.
					zipFile.extractAll(destination);
					isOK = true;
				} catch (ZipException e) {
					Logger.append(baseLoc, "unzipFile", e);
					JOptionPane.showMessageDialog(null, "Unable to unzip the files.\n" + e.getMessage());
					e.printStackTrace();
				}
				if (isOK) {
					JOptionPane.showMessageDialog(null, "Key files have been unzipped in " + destination);
					// The archive name without ".zip", for example "keys1" from "keys1.zip", is
					// used to locate the matching ".properties" file in destination.
					setupFileLocation(file.getName().replace(".zip", ""));
				}
				// This runs after every approved pick, even a failed unzip, so the user always
				// sees the current key status and controls are enabled as soon as a valid file
				// exists.
				checkKeyFiles();
			}
		} catch (HeadlessException e) {
			JOptionPane.showMessageDialog(null, "Unable to unzip the files.\n" + e.getMessage());
			Logger.append(baseLoc, "openZipFilePicker", e);
			e.printStackTrace();
		}
	}

	/**
	 * Check if key file exists and display error message if not
	 */
	private void checkKeyFiles() {
		try {
			// propertyFileLoc ends with a separator, because setupFileLocation strips only the
			// file name from the absolute path, so plain concatenation rebuilds the full path.
			propertyFileLoc = prefs.get(PROP_FILE_LOC, null);
			propertyFileName = prefs.get(PROP_FILE_NAME, null);

			if (propertyFileLoc != null && propertyFileName != null) {
				String propertyFilePath = propertyFileLoc + propertyFileName;
				File propFile = new File(propertyFilePath);
				if (propFile.exists()) {
					// The clientId from the properties file is shown on a second line of the MTS
					// Client button using HTML text.
					IotUtil iotUtil = IotUtil.getInstance(propertyFilePath);
					String clientId = iotUtil.getConfig("clientId");
					btnSetupMTSClient.setText("<html>MTS Client<br/>" + clientId + "</html>");
					btnUpdateVehicles.setEnabled(true);
					rdbtnGMeterPlus.setEnabled(true);
					rdbtnGMeter.setEnabled(true);
					btnDownloadResults.setEnabled(true);
					btnRefreshPorts.setEnabled(true);
				} else {
					JOptionPane.showMessageDialog(null,
							"Unable to find the key files from DVSA, " + "please setup MTS client.");
				}
			} else {
				JOptionPane.showMessageDialog(null, "Please setup MTS client by providing key files from DVSA.");
			}
		} catch (HeadlessException e) {
			Logger.append(baseLoc, "checkKeyFiles", e);
		}
	}

	/**
	 * Setup the keys file location into preferences
	 * 
	 * @param fileName
	 */
	private void setupFileLocation(String fileName) {
		try {
			// For a found path such as "/root/keys/abc.properties", the name becomes
			// "abc.properties" and the location becomes "/root/keys/".
			File propFile = new File(UnzipUtils.getFileName(fileName, ".properties", destination));
			String propFileName = propFile.getName();
			String propFileLoc = propFile.getAbsolutePath().replace(propFileName, "");

			prefs.put(PROP_FILE_LOC, propFileLoc);
			prefs.put(PROP_FILE_NAME, propFileName);

		} catch (Exception e) {
			Logger.append(baseLoc, "setupFileLocation", e);
			e.printStackTrace();
		}
	}

	/**
	 * Shows the popup for the user to select the test performed
	 */
	private void showBrakeTypePopup() {

		// The instrument type is re-read from the radio group on every download request.
		selectedInstrumentType = ButtonUtils.getSelectedButtonText(radioButtongroup);

		if (selectedInstrumentType.equals("g-meter")) {
			showGMeterBrakeTypePopup();
		} else if (selectedInstrumentType.equals("g-meter+") || selectedInstrumentType.equals("BrakeSafe")) {
			showGMeterPlusAndBrakeSafeBrakeTypePopup();
		}

	}

	/**
	 * Show popup for g-meter
	 */
	void showGMeterBrakeTypePopup() {
		try {
			final JFrame brakeTypeFrame = new JFrame();
			brakeTypeFrame.setResizable(false);
			brakeTypeFrame.setTitle("Select brake type");
			brakeTypeFrame.setBounds(100, 100, 300, 150);
			// DISPOSE_ON_CLOSE closes only this popup; the main frame keeps running.
			brakeTypeFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			brakeTypeFrame.getContentPane().setLayout(null);
			try {
				brakeTypeFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
						getClass().getResource("/icon.png")));
			} catch (Exception e) {
			}

			JLabel lblQuestion = new JLabel("Which brake test have you performed?");
			lblQuestion.setFont(new Font("Tahoma", Font.PLAIN, 15));
			lblQuestion.setBounds(10, 11, 264, 29);
			brakeTypeFrame.getContentPane().add(lblQuestion);

			JButton btnServiceBrakeType = new JButton("Service Brake");
			btnServiceBrakeType.setFont(new Font("Tahoma", Font.PLAIN, 15));
			btnServiceBrakeType.setBounds(10, 51, 125, 49);
			btnServiceBrakeType.setFocusPainted(false);
			brakeTypeFrame.getContentPane().add(btnServiceBrakeType);

			btnServiceBrakeType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The brake type must be set before downloadData, because the worker's done
					// method reads it to choose the result field.
					gMeterSelectedBrakeType = "serviceBrakeTest";
					downloadData();
					brakeTypeFrame.dispose();
				}
			});

			JButton btnParkingBrakeType = new JButton("Parking Brake");
			btnParkingBrakeType.setFont(new Font("Tahoma", Font.PLAIN, 15));
			btnParkingBrakeType.setBounds(145, 51, 125, 49);
			btnParkingBrakeType.setFocusPainted(false);
			brakeTypeFrame.getContentPane().add(btnParkingBrakeType);

			btnParkingBrakeType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					gMeterSelectedBrakeType = "parkingBrakeTest";
					downloadData();
					brakeTypeFrame.dispose();
				}
			});

			brakeTypeFrame.setLocationRelativeTo(null);
			brakeTypeFrame.setVisible(true);
		} catch (HeadlessException e2) {
			Logger.append(baseLoc, "showGMeterBrakeTypePopup", e2);
		}

	}

	/**
	 * Show popup for g-meter+, BrakeSafe
	 */
	void showGMeterPlusAndBrakeSafeBrakeTypePopup() {

		try {
			final JFrame brakeTypeFrame = new JFrame();
			brakeTypeFrame.setResizable(false);
			brakeTypeFrame.setTitle("Select brake type");
			brakeTypeFrame.setBounds(100, 100, 430, 200);
			brakeTypeFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			brakeTypeFrame.getContentPane().setLayout(null);
			try {
				brakeTypeFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
						getClass().getResource("/icon.png")));
			} catch (Exception e) {
			}

			JLabel lblInstructions = new JLabel("Select the brake test types performed for each test number.");
			lblInstructions.setFont(new Font("Tahoma", Font.PLAIN, 15));
			lblInstructions.setBounds(10, 11, 400, 30);
			brakeTypeFrame.getContentPane().add(lblInstructions);

			JLabel lblTest1 = new JLabel("Test 1");
			lblTest1.setFont(new Font("Tahoma", Font.PLAIN, 15));
			lblTest1.setBounds(10, 50, 125, 20);
			brakeTypeFrame.getContentPane().add(lblTest1);

			JLabel lblTest2 = new JLabel("Test 2");
			lblTest2.setFont(new Font("Tahoma", Font.PLAIN, 15));
			lblTest2.setBounds(145, 50, 125, 20);
			brakeTypeFrame.getContentPane().add(lblTest2);

			JLabel lblTest3 = new JLabel("Test 3");
			lblTest3.setFont(new Font("Tahoma", Font.PLAIN, 15));
			lblTest3.setBounds(280, 50, 130, 20);
			brakeTypeFrame.getContentPane().add(lblTest3);

			final JSpinner sprTest1 = new JSpinner();
			sprTest1.setFont(new Font("Tahoma", Font.PLAIN, 14));
			// Each spinner's first item is its default, so Test 1 starts at Service Brake, Test 2
			// at "--" and Test 3 at Parking Brake.
			sprTest1.setModel(new SpinnerListModel(new String[] { "Service Brake", "Parking Brake", "--" }));
			// DefaultEditor shows the value in a non-editable field, so only the listed strings
			// can be chosen.
			sprTest1.setEditor(new JSpinner.DefaultEditor(sprTest1));
			sprTest1.setBounds(10, 80, 125, 30);
			brakeTypeFrame.getContentPane().add(sprTest1);

			final JSpinner sprTest2 = new JSpinner();
			sprTest2.setFont(new Font("Tahoma", Font.PLAIN, 14));
			sprTest2.setModel(new SpinnerListModel(new String[] { "--", "Service Brake", "Parking Brake" }));
			sprTest2.setEditor(new JSpinner.DefaultEditor(sprTest2));
			sprTest2.setBounds(145, 80, 125, 30);
			brakeTypeFrame.getContentPane().add(sprTest2);

			final JSpinner sprTest3 = new JSpinner();
			sprTest3.setFont(new Font("Tahoma", Font.PLAIN, 14));
			sprTest3.setModel(new SpinnerListModel(new String[] { "Parking Brake", "Service Brake", "--" }));
			sprTest3.setEditor(new JSpinner.DefaultEditor(sprTest3));
			sprTest3.setBounds(280, 80, 124, 30);
			brakeTypeFrame.getContentPane().add(sprTest3);

			JButton btnDone = new JButton("Done");
			btnDone.setFont(new Font("Tahoma", Font.PLAIN, 15));
			btnDone.setBounds(280, 121, 124, 30);
			btnDone.setFocusPainted(false);
			brakeTypeFrame.getContentPane().add(btnDone);
			btnDone.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// All three slots are copied before downloadData so the worker's done method
					// sees one consistent set.
					gMeterPlusTest1 = (String) sprTest1.getValue();
					gMeterPlusTest2 = (String) sprTest2.getValue();
					gMeterPlusTest3 = (String) sprTest3.getValue();
					downloadData();
					brakeTypeFrame.dispose();
				}
			});

			brakeTypeFrame.setLocationRelativeTo(null);
			brakeTypeFrame.setVisible(true);
		} catch (HeadlessException e2) {
			Logger.append(baseLoc, "showGMeterPlusAndBrakeSafeBrakeTypePopup", e2);
		}

	}

	/**
	 * Shows loading dialog
	 * 
	 * @param title
	 */
	void showLoading(final String title) {

		SwingWorker<Boolean, Integer> sw1 = new SwingWorker<Boolean, Integer>() {

			protected Boolean doInBackground() throws Exception {
				try {
					// The worker runs on the event thread, queued ahead of the job's done(), so
					// the modal dialog is shown before hideLoading can hide it.
					load = new JDialog(frmBrakeTestingProgram);
					load.setTitle(title);
					load.setSize(new Dimension(150, 65));
					load.setResizable(false);
					load.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
					Icon imgIcon = null;
					try {
						// A missing animation resource leaves the icon null, and the dialog shows
						// an empty label.
						imgIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
								getClass().getResource("/loading.gif")));
					} catch (Exception e) {
					}
					JLabel label = new JLabel(imgIcon);
					load.add(label);
					load.setModal(true);
					load.setLocationRelativeTo(frmBrakeTestingProgram);
					load.setVisible(true);
				} catch (Exception e) {
					Logger.append(baseLoc, "showLoading", e);
				}
				return null;
			}

			protected void process(List chunks) {

			};

			protected void done() {
			};
		};
		SwingUtilities.invokeLater(sw1);

	}

	/**
	 * The most recent loading dialog; it stays null until a showLoading worker assigns it.
	 */
	private JDialog load;

	void hideLoading() {
		try {
			// Any exception here, including a null load, is ignored.
			load.setVisible(false);
		} catch (Exception e) {
		}
	}

	void showClearValuesDialog(String message) {

		int dialogButton = JOptionPane.YES_NO_OPTION;

		// The dialog is parented to the main frame and is modal, so clearing happens only after
		// the user answers Yes.
		int dialogResult = JOptionPane.showConfirmDialog(frmBrakeTestingProgram, message, "Start a new test?", dialogButton);
		if (dialogResult == JOptionPane.YES_OPTION) {
			clearValues();
		}

	}

	/**
	 * Resets every piece of state that checkTestResults and the upload path depend on, so a new
	 * test must collect both readings and reselect a vehicle.
	 */
	void clearValues() {
		serviceBrakeResult = 0;
		parkingBrakeResult = 0;
		lblServiceBrakeValue.setText("--");
		lblParkingBrakeValue.setText("--");
		lblVehicleReg.setText("");
		btnUploadToMTS.setEnabled(false);
		selectedWorkOrder = null;
	}

	void showConfirmUploadDialog() {
		// selectedWorkOrder is non-null here because the only caller runs it after
		// checkTestResults returns true.
		String message = "Are you sure you want to upload the results for " + selectedWorkOrder.getVehicle().getVrm() + "? ";
		int dialogButton = JOptionPane.YES_NO_OPTION;
		int dialogResult = JOptionPane.showConfirmDialog(frmBrakeTestingProgram, message, "Confirm Upload!", dialogButton);
		if (dialogResult == JOptionPane.YES_OPTION) {
			uploadDataToMTS();
		}

	}

}
