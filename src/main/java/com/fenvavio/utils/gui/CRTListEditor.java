/*
 * List field editor whose items come from the array given at construction. Load and default load
 * both pass that array to setValues, and doStore writes nothing, so edits are not persisted by
 * this class.
 */
package com.fenvavio.utils.gui;

import org.eclipse.swt.widgets.Composite;

public class CRTListEditor extends CRTListFieldEditor {

	String[] values;

	public CRTListEditor(Composite parent, int mode, String name, String labelText, String[] values) {
		this(parent, mode, name, labelText, values, null);
	}

	public CRTListEditor(Composite parent, int mode, String name, String labelText, String[] values, ICustomFieldEditor editor) {
		super(parent, mode, name, labelText, editor);
		this.values = values;
	}

	public void doDefaultLoad() {
		setValues(values, true);
	}

	@Override
	public void doLoad() {
		setValues(values, true);
	}

	// values are supplied by the caller, nothing is persisted
	@Override
	public void doStore() {
	}

	@Override
	public String[] getValues() {
		return super.getValues();
	}

}
