package com.fenvavio.utils.general;

/**
 * Interface to provide extra information as part of an event 
 */
public interface ICRTDebugEventInfo {
	/** event, start **/
  	public static final int START_EVENT_DETAIL = 0x10000;
  	
  	/** event, restart **/
  	public static final int RESTART_EVENT_DETAIL = 0x20000;
  	
	/** event, connect complete **/
  	public static final int CONNECT_COMPLETE_EVENT_DETAIL = 0x40000;
  	
  	/** event, stopped **/
  	public static final int STOPPED_EVENT_DETAIL = 0x80000;
  	
  	/** event, stopped (breakpoint hit) **/
  	public static final int BREAKPOINT_EVENT_DETAIL = 0x100000;  	
  	/**
  	 * Return the session for which the event belongs.
  	 */
  	public String getEventSessionId();
}
