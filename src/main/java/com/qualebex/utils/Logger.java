/*
 * Appends timestamped lines to log.txt, either in the classpath root or in a given folder. The
 * second form joins an exception's stack trace into one line separated by dashes. Failures while
 * writing are only printed, never thrown to the caller.
 */
package com.qualebex.utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class Logger {
	
	public static void append(String text){
		try{ 

			File folder = new File(Logger.class.getResource("/").getPath());
			File logFile = new File(folder,"log.txt");

			FileWriter writer = new FileWriter(logFile, true);
			writer.append(new Date()+" : "+text+"\n");
			writer.flush();
			writer.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void append(String loc, String text, Exception ex){
		try{ 
			String stack = "";
			for(int i=0;i<ex.getStackTrace().length;i++){
				stack+=ex.getStackTrace()[i]+"-";
			}
			String error = "Error from " + text + "\t"+stack;
			File folder = new File(loc);
			File logFile = new File(folder,"log.txt");

			FileWriter writer = new FileWriter(logFile, true);
			writer.append(new Date()+" : "+error+"\n");
			writer.flush();
			writer.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
