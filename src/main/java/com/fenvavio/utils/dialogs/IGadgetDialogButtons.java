package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Composite;

/**
 * This interface provides a way to add buttons to a dialog
 * 
 */
public interface IGadgetDialogButtons {

	/**
	 * @param buttonId
	 *            - id of the button that was pressed.
	 */
	public void buttonPressed(int buttonId);

	/**
	 * @param gadget
	 *            - Gadget dialog
	 * @param composite
	 *            - Composite for the additional buttons.
	 */
	public void createMoreButtons(GadgetDialogWithMoreButtons gadget, Composite composite);

}
