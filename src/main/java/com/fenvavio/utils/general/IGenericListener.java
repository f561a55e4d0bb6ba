package com.fenvavio.utils.general;

/**
 * Generic listener interface
 * 
 */
public interface IGenericListener {
	/**
	 * A generic event has occurred
	 */
	public void eventHappened(int eventFlags, Object eventObject);
}
