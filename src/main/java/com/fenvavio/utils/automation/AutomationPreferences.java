/*
 * Holds process-wide automation settings in static fields, which start off and with a zero
 * timeout; every setter returns the previous value so a caller can restore it afterwards.
 */
package com.fenvavio.utils.automation;

public class AutomationPreferences
{
	/**
	 * Automated mode preference
	 */
	private static boolean fDebugAutomated = false; 
	private static boolean fSelectJtag = false;
	private static int fDebugTimeout = 0;
	
	/**
	 * Each setter returns the previous value.
	 */
	public static boolean setDebugAutomated(boolean value)		{ boolean old = fDebugAutomated; fDebugAutomated = value; return old; }
	public static boolean setSelectJtag(boolean value)			{ boolean old = fSelectJtag; fSelectJtag = value; return old; }	
	public static boolean isDebugAutomated()					{ return fDebugAutomated; }
	public static boolean selectJtag()							{ return fSelectJtag; }
	public static int  	getDebugTimeout()						{ return fDebugTimeout; }
	/**
	 * Example: with the default 0, setDebugTimeout(30) returns 0 and getDebugTimeout then returns
	 * 30.
	 */
	public static int  setDebugTimeout(int value)				{ int old = fDebugTimeout; fDebugTimeout = value; return old; } 
	
}
