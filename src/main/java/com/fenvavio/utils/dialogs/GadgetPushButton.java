package com.fenvavio.utils.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Gadget that is a push button that can cause an action to occur.
 * 
 */
public abstract class GadgetPushButton extends GadgetData {
	ImageDescriptor imageDescriptor;
	Image image;

	/**
	 * Constructor
	 * 
	 * @param label
	 * @param columns
	 */
	public GadgetPushButton(String label, int columns) {
		// No id and no tip. The column count is passed on to GadgetData.
		super(null, 0, label, null, null, columns);
	}

	/**
	 * Create a tip less constructor
	 * 
	 * @param id
	 * @param label
	 */
	public GadgetPushButton(String id, String label) {
		this(id, label, null);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param label
	 * @param tip
	 */
	public GadgetPushButton(String id, String label, String tip) {
		this(id, label, tip, null);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param label
	 * @param tip
	 * @param imageDescriptor
	 */
	public GadgetPushButton(String id, String label, String tip, ImageDescriptor imageDescriptor) {
		super(id, 0, label, tip, null);
		this.imageDescriptor = imageDescriptor;
	}

	/**
	 * Call back that occurs when the button is pushed.
	 * 
	 * @param id
	 */
	public abstract void buttonPushed(String id);

	/*
	 * (non-Javadoc) Create a button
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	public Button createControl(Composite comp, int columns) {
		Button button = new Button(comp, SWT.PUSH | getFlags());
		// The label must be non-null, since SWT's setText rejects null.
		button.setText(getLabel());
		if (imageDescriptor != null) {
			// The image is owned by this gadget and is released by dispose(). Only the latest one
			// is held, so call dispose() before creating the control again.
			image = imageDescriptor.createImage();
			button.setImage(image);
		}
		if (getTip() != null) {
			button.setToolTipText(getTip());
		}
		setControl(button);
		// Both selection and default selection report the same id.
		button.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				buttonPushed(getId());
			}

			public void widgetSelected(SelectionEvent e) {
				buttonPushed(getId());
			}
		});
		return button;
	}

	/**
	 * Disposes of the image associated with this button (if required)
	 */
	public void dispose() {
		if (image != null) {
			image.dispose();
			// Cleared so that a second dispose() call does nothing.
			image = null;
		}
	}

	/*
	 * (non-Javadoc) Determine if this gadget can contain other children
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#isParentable()
	 */
	@Override
	public boolean isParentable() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#okPressed()
	 */
	@Override
	public void okPressed() {
		Button button = (Button) getWidget();
		// The value is stored as "true" or "false". A plain push button reports false; only toggle
		// styles keep a selection.
		setValue(Boolean.toString(button.getSelection()));
	}

	/*
	 * (non-Javadoc) Force refresh from current value
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
		Button button = (Button) getWidget();
		// parseBoolean treats null and anything other than "true" (ignoring case) as false.
		button.setSelection(Boolean.parseBoolean(getValue()));
	}
}
