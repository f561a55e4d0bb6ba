/*
 * A text dialog with a 400 height hint, a 600 width hint and no wrapping, whose title image is a
 * system icon chosen from a Reporter type code.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.general.Reporter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DisplayTextDialogStdImage extends DisplayTextDialog {
	
	public DisplayTextDialogStdImage(Shell parentShell, String title, String msg, String text, int type) {
		super(parentShell, title, msg, text, 400, -1, 600, -1, false);
		int imageType = SWT.ICON_INFORMATION;
		
		// Only iT_ERROR and iT_WARN change the icon.
		switch (type) {
		case Reporter.iT_ERROR:
			imageType = SWT.ICON_ERROR;
			break;
		case Reporter.iT_WARN:
			imageType = SWT.ICON_WARNING;
			break;
		// Any other type keeps the information icon.
		default:
			break;
		}
		
		// System images belong to the Display and are shared, so this dialog does not own them.
		this.setTitleImage(Display.getDefault().getSystemImage(imageType));
	}
	
}
