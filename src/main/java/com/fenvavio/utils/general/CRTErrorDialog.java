/*
 * Error dialog built on JFace ErrorDialog that displays error, warning and info statuses. A style
 * bit mask decides whether a Cancel button is added and whether OK stays enabled. When details
 * exist, the details area opens as soon as the dialog is laid out. Two extra button ids start a
 * web search scoped to a product FAQ site using the first line of the status message, or a search
 * in the workbench help. In automated mode the dialog never opens and reports OK.
 */
package com.fenvavio.utils.general;

import com.fenvavio.utils.config.IConfigurationSettings;
import com.fenvavio.utils.config.ProductConfiguration;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CRTErrorDialog extends ErrorDialog {

	protected int style;
	
	protected IStatus status;

	/**
	 * Matches CRLF, LF, or a literal backslash followed by n, so messages that carry escaped
	 * newlines split as well.
	 */
	public static final String NEWLINE_PATTERN = "\n|\r\n|(\\\\n)";
	
	// Buttons.
	public static final int SHOW_CANCEL = 2;
	public static final int SHOW_OK = 1;
	
	/**
	 * Ids at CLIENT_ID and above do not clash with the standard dialog button ids.
	 */
	public static final int SEARCH_ID = IDialogConstants.CLIENT_ID;
	public static final int SEARCH_LOCAL_ID = IDialogConstants.CLIENT_ID + 1;
	public static final int ADDITIONAL_ID_START = IDialogConstants.CLIENT_ID + 10;
		
	public CRTErrorDialog(Shell parentShell, String dialogTitle,
			String message, IStatus status, int style) {
		super(parentShell, dialogTitle, message, status,
					   IStatus.ERROR | IStatus.WARNING | IStatus.INFO );
		this.style = style;
		this.status = status;
	}

	// Adds buttons to this dialog's button bar dependent on the style
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar( parent );
		// Bits combine: style 3 shows an enabled OK plus Cancel, style 2 shows Cancel with OK
		// disabled, and style 0 leaves only a disabled OK.
		if ((style & SHOW_CANCEL) == SHOW_CANCEL) {
			createButton(parent, IDialogConstants.CANCEL_ID,
						 IDialogConstants.CANCEL_LABEL, true);
		}
		if ((style & SHOW_OK) != SHOW_OK) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
	protected String getSearchMessage(IStatus loc_status) {
		String msg = loc_status.getMessage();
		String[] msgs = msg.split(NEWLINE_PATTERN);									
		// Only the first line is used as the search query.
		return msgs[0];
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		if (shouldShowDetailsButton()) 
		{
			// Acting as if Details were pressed opens the details area before the dialog first
			// appears.
			buttonPressed(IDialogConstants.DETAILS_ID);
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
	
		if (buttonId == SEARCH_ID) {
			Utils.launch(String.format("http://www.google.com/search?q=%1$s&sitesearch=%2$s", getSearchMessage(status), ProductConfiguration.getWebsiteAddress(IConfigurationSettings.PageType.FAQs)), false);
		} else if (buttonId == SEARCH_LOCAL_ID) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp();
			PlatformUI.getWorkbench().getHelpSystem().search(status.getMessage());
		} else {		
		    super.buttonPressed(buttonId);
		}
	}
	
/*
 * In automated mode the dialog is not opened; the message is logged instead.
 */
	@Override
	public int open() {
		// AUTOMATED_MODE is the static flag inherited from ErrorDialog. message is the dialog text
		// passed to the constructor, not the status.
		if (AUTOMATED_MODE)	{
			Reporter.log(message);
			setReturnCode(OK);
			return OK;
		}
		else
			return super.open();
	}
}
