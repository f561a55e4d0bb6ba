package com.fenvavio.utils.help;

import org.eclipse.ui.PlatformUI;

public class HelpContextHelper {

	/**
	 * Builds the help context ID; currently returns it unchanged.
	 * 
	 * @param helpContextID
	 * @return the help context ID to use
	 */
	public static String buildHelpContextID(String helpContextID) {
		return helpContextID;
	}

	/**
	 * Use in calling from Eclipse context
	 * 
	 * @param helpContextID
	 */
	public static void displayHelp(String helpContextID) {

		// A null ID is ignored and no help is shown. Needs a running workbench.
		if (helpContextID != null)
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(buildHelpContextID(helpContextID));
	}

}
