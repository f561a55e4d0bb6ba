/*
 * Shows a block of text in a resizable GadgetDialog as one read-only multi-line text gadget, and
 * can hide either OK or Cancel. The shorter constructors chain down to the full one. They pass -1
 * for height, minimum height, width hint and minimum width to leave those unset, default wrap to
 * true and show both buttons. The full constructor builds the gadget data up front.
 * createButtonsForButtonBar lets the base create both buttons and then hides one of them.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.general.Utils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class DisplayTextDialog extends GadgetDialog {
	
	public enum ShowButtons {
		SHOW_OK,
		SHOW_CANCEL,
		SHOW_BOTH
	}

	/**
	 * Read in createButtonsForButtonBar; the full constructor overwrites this default with its
	 * argument.
	 */
	private ShowButtons showButtons = ShowButtons.SHOW_BOTH;

	@Override
	protected boolean isResizable() {
		return true;
	}

	public DisplayTextDialog(final Shell parentShell, final String title, final String msg, final String text) {
		this(parentShell, title, msg, text, true);
	}

	public DisplayTextDialog(final Shell parentShell, final String title, final String msg, final String text, boolean wrap) {
		// All four size values are -1, so the text gets no scroll bars and no size hints.
		this(parentShell, title, msg, text, -1, -1, -1, -1, wrap);
	}

	public DisplayTextDialog(final Shell parentShell, final String title, final String msg, final String text, Image image) {
		this(parentShell, title, msg, text, -1, -1, -1, -1, true, image);
	}

	public DisplayTextDialog(final Shell parentShell, final String title, final String msg, final String text, final int height, final int minimumHeight, final int widthHint, final int minimumWidth, boolean wrap) {
		this(parentShell, title, msg, text, height, minimumHeight, widthHint, minimumWidth, wrap, null);
	}

	public DisplayTextDialog(final Shell parentShell, final String title, final String msg, final String text, final int height, final int minimumHeight, final int widthHint, final int minimumWidth, boolean wrap, Image image) {
		this(parentShell, title, msg, text, height, minimumHeight, widthHint, minimumWidth, wrap, image, ShowButtons.SHOW_BOTH);
	}
	
	public DisplayTextDialog(final Shell parentShell, final String title, final String msg, final String text, final int height, final int minimumHeight, final int widthHint, final int minimumWidth, boolean wrap, Image image, ShowButtons showButtons) {
		super(parentShell, title, msg);
		this.showButtons = showButtons;
		// Hands the gadget array to the base class, which builds the controls from it later.
		setData(getDialogData(text, height, minimumHeight, widthHint, minimumWidth, wrap));
		if(image != null){
			this.setTitleImage(image);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Buttons are hidden rather than removed, so they keep their ids; this relies on the base
		// having created both OK and Cancel.
		switch (this.showButtons) {
		case SHOW_OK: 
			final Button cancel = getButton(IDialogConstants.CANCEL_ID);
			cancel.setVisible(false);
			break;
		case SHOW_CANCEL:
			final Button ok = getButton(IDialogConstants.OK_ID);
			ok.setVisible(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only a positive value sets each size property, and a positive height also adds both scroll
	 * bars. For example, (400, -1, 600, -1) gives a scrolling box with height hint 400, width hint
	 * 600 and no minimums. With wrap, the text is first passed through Utils.wrapText with 80.
	 */
	private GadgetData[] getDialogData(String text, int height, int minimumHeight, int widthHint, int minimumWidth, boolean wrap) {
		final GadgetText textGadget = this.createGadgetText(SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | (height > 0 ? SWT.V_SCROLL | SWT.H_SCROLL : 0), null, null, wrap ? Utils.wrapText(text, 80) : text);
		if(height > 0) {
			textGadget.setHeightHint(height);
		}
		if(minimumHeight > 0) {
			textGadget.setMinimumHeight(minimumHeight);
		}
		if(widthHint > 0) {
			textGadget.setWidthHint(widthHint);
		}
		if(minimumWidth > 0) {
			textGadget.setMinimumWidth(minimumWidth);
		}
		return new GadgetData[] { textGadget };
	}
	
	/**
	 * Protected factory, so a subclass can return its own GadgetText; this one passes null for
	 * both label and tip.
	 */
	protected GadgetText createGadgetText(int flags, String label, String tip, String value) {
		GadgetText textGadget = new GadgetText(flags, null, null, value);
		return textGadget;
	}
}
