package com.fenvavio.utils.gui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A MessageDialog whose message is an SWT Link: the <a>...</a> parts of the message are
 * clickable, and a click opens the link text with the system's associated program.
 */
public class MessageDialogWithLink extends MessageDialog {

	public MessageDialogWithLink(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, int defaultIndex, String... dialogButtonLabels) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, defaultIndex, dialogButtonLabels);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		// The superclass only adds the image while the message is null; the Link replaces its
		// message label.
		String text = message;
		message = null;
		super.createMessageArea(composite);
		message = text;
		if (message != null) {
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			link.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					Program.launch(event.text);
				}
			});
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
					.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
					.applyTo(link);
		}
		return composite;
	}
}
