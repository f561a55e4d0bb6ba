package com.fenvavio.utils.general;

import org.eclipse.cdt.dsf.mi.service.command.output.MIFrame;

/**
 * Stop event information, adding the stop reason and the stopped frame.
 */
public interface ICRTDebugEventInfoStop extends ICRTDebugEventInfo {
	/**
  	 * Return the stopped state.
  	 */
  	public String getReason();
  	
  	/**
  	 * Return the stopped frame 
  	 */
  	public MIFrame getFrame();
}
