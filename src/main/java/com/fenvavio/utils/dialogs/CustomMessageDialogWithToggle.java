/*
 * Extends the JFace toggle dialog with an extra area chosen by a CustomDialogType, plus three
 * static helpers that build, configure and open it, then return it after it closes. The
 * constructor captures the active workbench page, or null when none can be reached.
 * createCustomArea later uses that page to decide whether the Error Log hint is a clickable link.
 * ERROR adds the hint and, when detail text is given, a read-only scrolling box 100 pixels high.
 * BIG shows only a 300-pixel scrolling box, and NORMAL adds nothing. Each helper sets the
 * preference store and key before open so the base dialog can record the toggle state under that
 * key.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.general.Reporter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CustomMessageDialogWithToggle extends MessageDialogWithToggle {
	
	/**
	 * Selects which extra controls createCustomArea builds below the message.
	 */
	public enum CustomDialogType {
		ERROR,
		NORMAL,
		BIG
	};
	
	/**
	 * Null when no active page was found at construction; this turns the Error Log link into plain
	 * text.
	 */
	private IWorkbenchPage page;
	private CustomDialogType type;
	/**
	 * Detail text for the scrolling box; for ERROR a null value skips the box, while an empty
	 * string still creates it.
	 */
	private String multilineMessage;


	public CustomMessageDialogWithToggle(Shell parentShell, String dialogTitle,
			String message, String multilineMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
			String toggleMessage, boolean toggleState, CustomDialogType type) {
		// No title image is passed; the icon comes from dialogImageType.
		super(parentShell, dialogTitle, null, message, dialogImageType,
				dialogButtonLabels, defaultIndex, toggleMessage, toggleState);
		this.type = type;
		this.multilineMessage = multilineMessage;
		// getActiveWorkbenchWindow returns null when there is no active window, so getActivePage
		// would throw; any failure here just leaves page null.
		try{
		page =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		}catch(Exception e){
			page=null;
		}
	}


	/**
	 * OK/Cancel confirmation with OK as default (index 0) and the BIG layout, so multiLineMessage
	 * fills the 300-pixel box; callers read the return code and toggle state from the returned
	 * dialog.
	 */
	public static MessageDialogWithToggle openOkCancelConfirm(Shell parent, String dialogTitle,String message,String multiLineMessage, String toggleMessage,
			boolean toggleState, IPreferenceStore store, String key){
		CustomMessageDialogWithToggle dialog = new CustomMessageDialogWithToggle(parent, dialogTitle,message,multiLineMessage,MessageDialog.CONFIRM,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, toggleMessage, toggleState, CustomDialogType.BIG);
		// SWT.SHEET asks the platform to attach the dialog to its parent where sheets are
		// supported.
		dialog.setShellStyle(dialog.getShellStyle() | SWT.SHEET);
		dialog.setPrefStore(store);
		dialog.setPrefKey(key);
		dialog.open();
		return dialog;
	}

	/**
	 * Warning with a single OK button and the NORMAL layout; the detail text is fixed to an empty
	 * string and nothing extra is shown.
	 */
	public static MessageDialogWithToggle openWarningOk(Shell parent, String dialogTitle, String message,
			String toggleMessage, boolean toggleState, IPreferenceStore store, String key) {
		CustomMessageDialogWithToggle dialog = new CustomMessageDialogWithToggle(parent, dialogTitle, message,"",MessageDialog.WARNING,
				new String[] { IDialogConstants.OK_LABEL }, 0, toggleMessage, toggleState, CustomDialogType.NORMAL);
		dialog.setShellStyle(dialog.getShellStyle());
		dialog.setPrefStore(store);
		dialog.setPrefKey(key);
		dialog.open();
		return dialog;
	}

	/**
	 * Error dialog with the ERROR layout, giving the Error Log hint and an optional detail box.
	 */
	public static MessageDialogWithToggle open(Shell parent, String dialogTitle, String message,String multiLineMessage, String toggleMessage,
			boolean toggleState, IPreferenceStore store, String key) {
		CustomMessageDialogWithToggle dialog = new CustomMessageDialogWithToggle(parent, dialogTitle, message,multiLineMessage,MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL }, 0, toggleMessage, toggleState, CustomDialogType.ERROR);
		dialog.setShellStyle(dialog.getShellStyle() | SWT.SHEET);
		dialog.setPrefStore(store);
		dialog.setPrefKey(key);
		dialog.open();
		return dialog;
	}

	/**
	 * Returns the link for ERROR and null for the other types, even when BIG has added its text
	 * box.
	 */
	@Override
	protected Control createCustomArea(Composite parent){
		if (type == CustomDialogType.ERROR) {
			final Link link = new Link(parent, SWT.NONE);
			// Without a page there is nothing to open, so the hint is plain text with no listener.
			if(page==null){
				link.setText("See Error Log view for details.");		
			}else{
				// The <a> tags mark the part of the Link that can be clicked.
				link.setText("See <a>Error Log</a> view for details.");
				link.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						try
						{
							// A view that fails to initialise is passed to Reporter.log instead of
							// escaping the listener.
							page.showView("org.eclipse.pde.runtime.LogView");
						}
						catch (PartInitException exception)
						{
							Reporter.log(exception);
						}
						super.widgetSelected(e);
					}
				});
			}
			link.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			if(multilineMessage!=null){
				Text text = new Text(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
				text.setEditable(false);
				GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
				// Setting both the hint and the minimum to 100 keeps the box from shrinking below
				// 100 pixels when the dialog is resized.
				layoutData.heightHint = 100;
				layoutData.minimumHeight=100;
				text.setLayoutData(layoutData);
				text.setText(multilineMessage);
			}
			return link;
		} else if (type == CustomDialogType.BIG) {
			// BIG sets only a height hint of 300 and no minimum, so this box can shrink when the
			// dialog is resized.
			Text text = new Text(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
			text.setEditable(false);
			GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
			layoutData.heightHint = 300;
			text.setLayoutData(layoutData);
			text.setText(multilineMessage);
		}
		return null;
	}

}
