/*
 * Boolean preference field editor that also sets a tooltip on its change control. The control is
 * fetched with the same parent given to the superclass, so it already exists.
 */
package com.fenvavio.utils.gui;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Composite;

public class BooleanFieldEditorWithTip extends BooleanFieldEditor {
	public BooleanFieldEditorWithTip(String name, String labelText, Composite parent, String tip) {
		super(name, labelText, parent);
		this.getChangeControl(parent).setToolTipText(tip);
	}

	public BooleanFieldEditorWithTip(String name, String labelText, int style, Composite parent, String tip) {
		super(name, labelText, style, parent);
		this.getChangeControl(parent).setToolTipText(tip);
	}

}
