package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Allow Label on dialog side by side with the value. It can't be modified by
 * the user.
 */
public class GadgetLabel extends GadgetData {
	/**
	 * Constructor
	 */
	public GadgetLabel() {
		// With no label, an empty, wrapping label is shown.
		super(null, SWT.WRAP, null);
	}

	/**
	 * Constructor
	 * 
	 * @param flags
	 * @param label
	 */
	public GadgetLabel(int flags, String label) {
		super(null, flags, label);
	}

	/*
	 * (non-Javadoc) Create the label control and place on the parent composite
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	public Label createControl(Composite comp, int columns) {
		String tip = getTip();
		String label = getLabel();
		if (label == null) {
			// A null label is shown as empty text.
			label = "";
		}
		// SWT.WRAP is always added to the caller's flags.
		Label uilabel = toolkit.createLabel(comp, label, getFlags() | SWT.WRAP);
		// This always spans one column, whatever column count was passed.
		setGadgetLayoutData(uilabel, 1, true, true);
		if (tip != null) {
			uilabel.setToolTipText(tip);
		}
		setControl(uilabel);
		return uilabel;
	}

	/*
	 * (non-Javadoc) Return the actual widget value
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		return getValue();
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
		// A label holds no value, so OK clears it.
		setValue(null);
	}

	/*
	 * (non-Javadoc) Nothing to refresh for a label
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
	}
}
