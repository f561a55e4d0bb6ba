package com.fenvavio.utils.dialogs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

/**
 * This class provides a radio button gadget
 * 
 */
public class GadgetRadioButton extends GadgetData {

	// A non-null descriptor indicates the descriptor will be used to create the image based on the descriptor.
	ImageDescriptor imageDescriptor;

	// A non-null image indicates this class instance created the image
	// from the currently non-null imageDescriptor.
	Image image;

	/**
	 * One listener object is shared by every button this gadget wires up. It is created on the
	 * first call to addRadioButtonListener.
	 */
	private Listener radioButtonListener = null;

	/**
	 * Constructor for GadgetRadioButton
	 * @param id - The id of the radio button, or <code>null</code>
	 * @param flags - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label - The label, or <code>null</code>
	 */
	public GadgetRadioButton(String id, int flags, String label) {
		super(id, flags, label);
	}

	/**
	 * Constructor for GadgetRadioButton
	 * @param id - The id of the radio button, or <code>null</code>
	 * @param flags - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label - The label, or <code>null</code>
	 * @param columns - the number of columns the radio button should take
	 */
	public GadgetRadioButton(String id, int flags, String label, int columns) {
		super(id, flags, label, null, null, columns);
	}

	/**
	 * Constructor for GadgetRadioButton
	 * @param id - The id of the radio button, or <code>null</code>
	 * @param flags - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label - The label, or <code>null</code>
	 * @param value - String representation of a Boolean true or false
	 */
	public GadgetRadioButton(String id, int flags, String label, String value) {
		super(id, flags, label, value);
	}

	/**
	 * Constructor for GadgetRadioButton
	 * @param id - The id of the radio button, or <code>null</code>
	 * @param flags - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label - The label, or <code>null</code>
	 * @param value - selection state indicator
	 * @param columns - the number of columns the radio button should take
	 */
	public GadgetRadioButton(String id, int flags, String label, String value, int columns) {
		super(id, flags, label, null, value, columns);
	}

	/**
	 * 
	 * @param id - The id of the radio button, or <code>null</code>
	 * @param flags - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label - The label, or <code>null</code>
	 * @param tip - The description, or <code>null</code>
	 * @param value - String representation of a Boolean true or false
	 */
	public GadgetRadioButton(String id, int flags, String label, String tip, String value) {
		super(id, flags, label, tip, value);
	}

	/**
	 * Constructor for GadgetRadioButton
	 * @param id - The id of the radio button, or <code>null</code>
	 * @param flags - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label - The label, or <code>null</code>
	 * @param tip - The description, or <code>null</code>
	 * @param value - String representation of a Boolean true or false
	 * @param imageDescsriptor - ImageDescriptor to use for creating the image, or <code>null</code> 
	 *   for no image.
	 */
	public GadgetRadioButton(String id, int flags, String label, String tip, String value,
			ImageDescriptor imageDescsriptor) {
		super(id, flags, label, tip, value);
		this.imageDescriptor = imageDescsriptor;
	}

	/**
	 * Make sure the selected radio button's sibling radio buttons are made unselected, and notify
	 * any listeners
	 * 
	 * @param radioButton
	 */
	public void addRadioButtonListener(Button radioButton) {
		// Creating the listener only once means repeated calls attach the same object rather than
		// a new one per button.
		if (this.radioButtonListener == null) {
			this.radioButtonListener = new Listener() {
				public void handleEvent(Event event) {
					Widget widget = event.widget;
					// The button that was deselected also sends a selection event; only the
					// selected one is handled.
					if (widget instanceof Button && ((Button) widget).getSelection()) {
						Button selectedButton = (Button) widget;
						// Grouping is by parent composite. Every radio child of the same parent is
						// cleared, including the clicked button itself, so radio sets meant to be
						// independent need separate parents.
						for (Control control : selectedButton.getParent().getChildren()) {
							// Only children with the SWT.RADIO style are touched. Check and push
							// buttons sharing the parent keep their state.
							if ((control instanceof Button) && (control.getStyle() & SWT.RADIO) != 0) {
								((Button) control).setSelection(false);
							}
						}
						// This must follow the loop, because the loop also cleared the clicked
						// button.
						selectedButton.setSelection(true);
						// Listeners are notified only after selection is settled, so
						// getWidgetValue on this gadget reads "true" at that point.
						notifyListeners();
					}
				}
			};
		}
		radioButton.addListener(SWT.Selection, this.radioButtonListener);
	}

	/**
	 * Create a button control with appropriate layout data
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(Composite, int)
	 */
	@Override
	public Button createControl(Composite parent, int columns) {
		Button radioButton = this.toolkit.createButton(parent, getLabel(), SWT.RADIO | getFlags());
		setGadgetLayoutData(radioButton, columns, false, false);

		// SWT does not dispose an image set on a widget. This gadget holds the image and releases
		// it in dispose().
		if (this.imageDescriptor != null) {
			this.image = this.imageDescriptor.createImage();
			radioButton.setImage(this.image);
		}

		// A null value leaves the button's default selection. Any string other than "true" (case
		// ignored) unselects it.
		if (this.getValue() != null) {
			radioButton.setSelection(Boolean.parseBoolean(this.getValue()));
		}

		if (this.getTip() != null) {
			radioButton.setToolTipText(this.getTip());
		}

		this.addRadioButtonListener(radioButton);

		this.setControl(radioButton);
		return radioButton;
	}

	/**
	 * Dispose the image created by this gadget, if any
	 */
	public void dispose() {
		// The field is cleared after disposing, so a second call does nothing.
		if (this.image != null) {
			this.image.dispose();
			this.image = null;
		}
	}

	/**
	 * Returns the state - either "true" or "false"
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		// This reads the live widget, so it is only usable after createControl.
		return Boolean.toString(((Button) getWidget()).getSelection());
	}

	/**
	 * Returns false - a radio button is not parentable.
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#isParentable()
	 */
	@Override
	public boolean isParentable() {
		return false;
	}

	/**
	 * Update the state
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#okPressed()
	 */
	@Override
	public void okPressed() {
		// Copies the live selection into the stored value as "true" or "false".
		setValue(Boolean.toString(((Button) getWidget()).getSelection()));
	}

	/**
	 * Update the control
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
		((Button) getWidget()).setSelection(Boolean.parseBoolean(getValue()));
	}
}
