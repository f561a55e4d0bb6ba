/*
 * Keeps one debug log per name in a shared static list. Each log writes to the file whose path is
 * held in the environment variable of that name, and it logs only while its output stream is open.
 */
package com.fenvavio.utils.general;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DebugLogging {

	public static final String DEBUGGING_LOG = "DEBUGLOG";
	
	private static ArrayList<DebugLogging> logs = null;
	
	/**
	 * The environment is read only once per name, when that name is first requested; later calls
	 * return the same instance.
	 */
	public static DebugLogging getLog(String name) {
		if ( logs == null ) {
			logs =  new ArrayList<DebugLogging>();
		}
		for ( DebugLogging log : logs ) {
			if ( log.getName().equals(name) ) {
				return log;
			}
		}
		
		DebugLogging log = new DebugLogging(name);
		logs.add(log);
		return log;
	}
	
	private File debugLog = null;
	private BufferedOutputStream debugLogStream = null;
	private final String name;
	
	public String getName() {
		return name;
	}

	private DebugLogging( String name ) {
		this.name = name;
		String debug = System.getenv(name);
		if ( debug != null ) {
			try {
				File log = new File(debug);
				// Deleting and then recreating the file makes each run start with an empty log.
				log.delete();
				
				log.createNewFile();
				if ( log.exists() ) {
					debugLog = log;
				}
				debugLogStream = new BufferedOutputStream(new FileOutputStream(debugLog));
			} catch (Exception e) {
				
			}			
		}
	}
	
	public void dispose() {

		try {
			if ( debugLogStream != null ) {
				debugLogStream.close();
				debugLogStream = null;
			}
			if ( debugLog != null ) {
				debugLog = null;				
			}
		} catch ( Exception e ) {
			
		}
	}
	
	/**
	 * This turns false after dispose() or when the environment variable was not set.
	 */
	public boolean isLogging() {
		if ( debugLogStream != null ) {
			return true;
		}
		return false;
	}
	
	public void write(String text) {
		if ( isLogging() ) {
			try {
				debugLogStream.write(text.getBytes());
				// Flushing after each write puts the text in the file even if dispose() is never
				// called.
				debugLogStream.flush();
			} catch ( Exception e ) {
				
			}
		}
	}

	
}
