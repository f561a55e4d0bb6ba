package com.fenvavio.utils.dialogs;

/**
 * This interface allows a receiver to be notified that the state data has changed and, in a parent/child scenario,
 * which button was pressed to submit the data.
 */
public interface IGadgetNotifier {
	
	/**
	 * Method used to notify this object that the state has changed. 
	 * @param sender - the widget that serves as the source of notification.
	 * @param args - an optional list of arguments.
	 */
	public void gadgetNotify (GadgetData sender, Object ... args);

}
