package com.qualebex.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

/**
 * <p>A simple Serial API <p>
 */
public class SerialQueue {

	private ConcurrentLinkedDeque<Command> queue;
	private SerialPort serialPort;
	private SerialPortReader serialPortReader;
	private int mask;
	private volatile String replyBuffer ;
	private long lastSent ;
	private Timer timer;
	private volatile String[] reply = null;
	public SerialQueue(String portName) {
		queue = new ConcurrentLinkedDeque<Command>();
		serialPort = new SerialPort(portName);
		serialPortReader = new SerialPortReader();
		mask = SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS + SerialPort.MASK_DSR;
		replyBuffer= "" ;
		lastSent = System.currentTimeMillis();
		//task will invoke next command in the queue
		timer = new Timer();
		timer.schedule(new QueueTask(), 100, 200);
	}


	private Boolean openSetup(){
		if(serialPort.isOpened()) {
			return true;
		}
		try {
			serialPort.openPort();
			serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
					SerialPort.PARITY_NONE);
			serialPort.setEventsMask(mask);
			serialPort.addEventListener(serialPortReader);
			return  serialPort.isOpened();
		}
		catch (SerialPortException e) {
			System.out.println("error opening");
			return false;
		}    

	}
	private void closeDown(){
		try {
			serialPort.closePort();
		} catch (SerialPortException e) {
			System.out.println("problem closing down");
		}
		reply = replyBuffer.split("\r");
		replyRecieved = true;
	}

	public void addCommand(String body) {
		queue.add(new Command(body));
	}

	/**
	 * inner class 
	 * listens for events and adds then onto the replybuffer
	 *
	 */
	private class SerialPortReader implements SerialPortEventListener {
		@Override
		public void serialEvent(SerialPortEvent event) {
			if(event.isRXCHAR()){				
				try {
					replyBuffer = replyBuffer + serialPort.readString();
				} catch (SerialPortException e) {
					System.out.println("exception reading");
				}
			}
			else if(event.isCTS()){
				if(event.getEventValue() == 1)System.out.println("CTS - ON");
				else System.out.println("CTS - OFF");
			}
			else if(event.isDSR()){
				if(event.getEventValue() == 1)System.out.println("DSR - ON");
				else System.out.println("DSR - OFF");
			}
			else{
				System.out.println("other event");
			}
		}
	}

	/**
	 * private class command
	 * generates command and appends checksum and CR
	 *
	 */

	private class Command {
		private String body;
		private String full;
		public Command(String body, Boolean useChecksum) {
			this.body = body;
			if (useChecksum) {
				full = "!" + this.body + checksum(this.body) + "\r";
			} else {
				full = "!" + this.body + "\r";
			}
		}
		public Command(String body) {
			this(body, true);
		}
		private String checksum(String content) {
			byte total = 0;
			for (int i = 0; i < content.length(); ++i)
				total += content.charAt(i);
			return String.format("%02X", total);
		}
		private void send() {
			//checks if open is successful; writes if the port is open
			try{
				if(openSetup())
					serialPort.writeString(full);
				else{System.out.println("closed");}
			}
			catch(SerialPortException e){
				System.out.println("this.body = "+body);
				e.printStackTrace();
			}        
		}
	}
	class QueueTask extends TimerTask{

		@Override
		public void run() {
			//must have time to recieve a reply before closing down
			long millisSince = System.currentTimeMillis()-lastSent;
			if(!queue.isEmpty()){
				queue.getFirst().send();
				queue.removeFirst();
				lastSent=System.currentTimeMillis();

			}
			else{
				//closes down the port if there is no reply recieved after the queue is emptied
				//runs on each timer tick, until no command was sent for more than 1500ms
				if(millisSince>1500){
					timer.cancel();
					closeDown();
				}	
			}

		}

	}
	private volatile boolean replyRecieved=false;
	public String[] getReply() {
		return reply;
	}
	public void setReply(String[] reply) {
		this.reply = reply;
	}
	public boolean isReplyRecieved() {
		return replyRecieved;
	}
	public void setReplyRecieved(boolean replyRecieved) {
		this.replyRecieved = replyRecieved;
	}

}
