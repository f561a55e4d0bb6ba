package com.fenvavio.utils.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Gadget dialog that lets a callback add more buttons to the button bar and
 * be notified when buttons are pressed.
 * 
 */
public class GadgetDialogWithMoreButtons extends GadgetDialog {
	/**
	 * Optional callback. When it is null, this dialog behaves like a plain GadgetDialog.
	 */
	IGadgetDialogButtons gadgetDialogButtons = null;

	/**
	 * Creates an input dialog with OK and Cancel buttons.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param gadgetDialogButtons
	 * 
	 */

	public GadgetDialogWithMoreButtons(Shell parentShell, IGadgetDialogButtons gadgetDialogButtons) {
		super(parentShell);
		this.gadgetDialogButtons = gadgetDialogButtons;
	}

	/**
	 * Creates an input dialog with OK and Cancel buttons with a form.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param gadgetDialogButtons
	 * 
	 */
	public GadgetDialogWithMoreButtons(Shell parentShell, String dialogTitle, String dialogMessage,
			IGadgetDialogButtons gadgetDialogButtons) {
		// No validator is set here; addValidator can set one later.
		super(parentShell, dialogTitle, dialogMessage, null);
		this.gadgetDialogButtons = gadgetDialogButtons;
	}

	/**
	 * Creates an input dialog with OK and Cancel buttons with a form.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogTitle
	 *            the dialog title, or <code>null</code> if none
	 * @param dialogMessage
	 *            the dialog message, or <code>null</code> if none
	 * @param validator
	 *            - Validation class
	 * @param gadgetDialogButtons
	 * 
	 */
	public GadgetDialogWithMoreButtons(Shell parentShell, String dialogTitle, String dialogMessage,
			IGadgetValidator validator, IGadgetDialogButtons gadgetDialogButtons) {
		super(parentShell, dialogTitle, dialogMessage, validator);
		this.gadgetDialogButtons = gadgetDialogButtons;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int) Handle the
	 * button normally and then notify the registered callback.
	 */
	@Override
	public void buttonPressed(int buttonId) {
		// Base handling runs first, so for OK the validation in okPressed has already run, and may
		// have closed the dialog, before the callback sees the id. The callback receives every
		// button id, including OK and Cancel.
		super.buttonPressed(buttonId);

		if (gadgetDialogButtons != null) {
			gadgetDialogButtons.buttonPressed(buttonId);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButton(org.eclipse.swt.widgets
	 * .Composite, int , java.lang.String , boolean) All of the parameters
	 * passed to this routine are just passed to the original implementation.
	 */
	@Override
	public Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Widened to public so the callback can add buttons through this dialog.
		return super.createButton(parent, id, label, defaultButton);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite) Call the base implementation first and then use
	 * any outside call back to the user.
	 */
	@Override
	public void createButtonsForButtonBar(Composite parent) {
		// The standard buttons are created first, so extra buttons appear after them in the bar.
		super.createButtonsForButtonBar(parent);

		if (gadgetDialogButtons != null) {
			gadgetDialogButtons.createMoreButtons(this, parent);
		}
	}

}
