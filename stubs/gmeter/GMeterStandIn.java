/*
 * Stand-in for the g-meter / g-meter+ instrument (a device, not to be had here). It opens a serial
 * port, such as one end of a socat pseudo-terminal pair, and answers each command of the
 * instrument's serial protocol with one reply, in English units, carrying the peaks given:
 *
 *   java -cp target/classes:$(cat cp.txt) gmeter.GMeterStandIn /tmp/gmeter 45.2 30.1 20.5
 *
 * (port, then primary, secondary and parking peaks in %g).
 */
package gmeter;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.qualebex.utils.Calc;

import jssc.SerialPort;
import jssc.SerialPortException;

public class GMeterStandIn {

	private static final String ID = "2345";
	private static final String CALIBRATION_DUE = "271231"; // YYMMDD
	private static final String SERVICE_CENTRE = "017";
	private static final String SOFTWARE_VERSION = "3";
	private static final String FLAG_WORD = "2000"; // F14 set: English units; F16 clear: no pull

	private final SerialPort serialPort;
	private final int[] peaks = new int[3]; // tenths of %g
	private String buffer = "";

	public GMeterStandIn(String port, String[] peaksInPercentG) {
		serialPort = new SerialPort(port);
		for (int i = 0; i < peaks.length; i++) {
			peaks[i] = (int) Math.round(Double.parseDouble(peaksInPercentG[i]) * 10);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: GMeterStandIn <port> <primary %g> <secondary %g> <parking %g>");
			System.exit(2);
		}
		new GMeterStandIn(args[0], new String[] { args[1], args[2], args[3] }).start();
		Thread.currentThread().join();
	}

	public void start() throws SerialPortException {
		serialPort.openPort();
		serialPort.setParams(9600, 8, 1, 0);
		serialPort.setEventsMask(SerialPort.MASK_RXCHAR);
		serialPort.addEventListener(event -> {
			try {
				buffer += serialPort.readString();
				int end;
				while ((end = buffer.indexOf('\r')) >= 0) {
					String command = buffer.substring(0, end);
					buffer = buffer.substring(end + 1);
					// "!" + body + two checksum characters
					if (command.startsWith("!") && command.length() > 8) {
						serialPort.writeString(reply(command.substring(1, command.length() - 2)));
					}
				}
			} catch (SerialPortException e) {
				e.printStackTrace();
			}
		});
	}

	public void stop() throws SerialPortException {
		serialPort.closePort();
	}

	/**
	 * ":" + the first 6 characters of the body + data + checksum + CR
	 */
	String reply(String body) {
		String code = body.substring(5);
		String data;
		if (body.equals("g####Q")) {
			data = ID + CALIBRATION_DUE + SERVICE_CENTRE + SOFTWARE_VERSION;
		} else if (code.equals("0")) {
			data = hex(134, 2) + hex(250, 2); // temperature 25 C, voltage 10 V
		} else if (code.equals("1")) {
			data = "000000000000" + FLAG_WORD;
		} else if (code.length() == 3 && code.endsWith("0")) {
			// stop time, two unused characters, pull, mean, peak
			int peak = peaks[code.charAt(1) - '2'];
			data = code.substring(1) + hex(350, 4) + "00" + hex(0, 2) + hex(peak * 8 / 10, 4) + hex(peak, 4);
		} else if (code.length() == 3 && code.endsWith("8")) {
			// test date YYMMDDhhmm, speed, distance
			data = code.substring(1) + new SimpleDateFormat("yyMMddHHmm").format(new Date()) + hex(20, 2)
					+ hex(60, 4);
		} else {
			data = "";
		}
		String reply = ":" + body.substring(0, 6) + data;
		int sum = 0;
		for (int i = 7; i < reply.length(); i++) {
			sum += reply.charAt(i);
		}
		return reply + String.format("%02X", sum % 256) + "\r";
	}

	private static String hex(int value, int length) {
		return Calc.appendLength(Calc.intToHex(value), length);
	}
}
