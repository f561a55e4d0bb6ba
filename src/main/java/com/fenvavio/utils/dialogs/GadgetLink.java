package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Creates link control
 */
public class GadgetLink extends GadgetData {
	protected Listener listener;

	/**
	 * Constructor
	 * 
	 * @param flags
	 * @param label
	 * @param value
	 * @param listener
	 */
	public GadgetLink(int flags, String label, String value, Listener listener) {
		this(null, flags, label, value, listener);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param flags
	 * @param label
	 * @param listener
	 */
	public GadgetLink(String id, int flags, String label, Listener listener) {
		super(id, flags, label);
		this.listener = listener;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param flags
	 * @param label
	 * @param value
	 * @param listener
	 */
	public GadgetLink(String id, int flags, String label, String value, Listener listener) {
		super(id, flags, label, value);
		this.listener = listener;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param flags
	 * @param label
	 * @param tip
	 * @param value
	 * @param listener
	 */
	public GadgetLink(String id, int flags, String label, String tip, String value, Listener listener) {
		super(id, flags, label, tip, value);
		this.listener = listener;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param flags
	 * @param label
	 * @param tip
	 * @param values
	 * @param value
	 * @param listener
	 */
	public GadgetLink(String id, int flags, String label, String tip, String[] values, String value, Listener listener) {
		super(id, flags, label, tip, values, value);
		this.listener = listener;
	}

	/*
	 * (non-Javadoc) Create the link widget and add it to the composite.
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	public Link createControl(Composite comp, int columns) {
		String tip = getTip();
		String label = getLabel();

		// The label takes one column and the link gets the rest. For example, columns 3 gives the
		// label 1 and the link 2.
		if (label != null) {
			Label uilabel = toolkit.createLabel(comp, label, SWT.WRAP);
			setGadgetLayoutData(uilabel, 1, true, true);
			if (tip != null) {
				uilabel.setToolTipText(tip);
			}
			columns--;
		}

		// The link shows the gadget's value, not its label. The listener receives SWT.Selection
		// events from the link.
		Link link = new Link(comp, getFlags() | SWT.WRAP);
		setGadgetLayoutData(link, columns, true, true);
		if (listener != null) {
			link.addListener(SWT.Selection, listener);
		}

		// With a null value, the link is created with no text.
		if (getValue() != null) {
			link.setText(getValue());
		}
		if (tip != null) {
			link.setToolTipText(tip);
		}
		toolkit.adapt(link, true, true);
		setControl(link);
		return link;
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
		// OK copies the link's text back into the value, so the link keeps it.
		setValue(((Link) getWidget()).getText());
	}

	/*
	 * (non-Javadoc) Nothing to refresh for a link
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
	}
}
