package com.alvotra;

/**
 * Event handed to SerialPortEventListener.serialEvent
 */
public class SerialPortEvent {

}
