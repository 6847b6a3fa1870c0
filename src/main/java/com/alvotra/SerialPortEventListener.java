package com.alvotra;

/**
 * EventListener
 */
public interface SerialPortEventListener {
    /**
	 * This method called when recieve the someone event
	 * 
	 * param SerialPortEvent serialPortEvent
	 */
    public void serialEvent(SerialPortEvent serialPortEvent);
}
