package com.fenvavio.utils.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A TitleAreaDialog whose title is also shown as the window caption.
 */
public class TitleAreaDialogWithWindowTitle extends TitleAreaDialog {

	public TitleAreaDialogWithWindowTitle(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Sets the title area's title and, once the shell exists, the window caption too.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		if (title != null && getShell() != null)
			getShell().setText(title);
	}
}
