/*
 * A combo-box cell editor that, when created read-only, opens its drop-down list as soon as the
 * cell is activated by mouse or keyboard.
 */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CustomActivatedComboBoxCellEditor extends ComboBoxCellEditor {

	public CustomActivatedComboBoxCellEditor(Composite parent,
			String[] items, int style) {
		super(parent, items, style);
		if ((style&SWT.READ_ONLY)!=0) {
			setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION | ComboBoxCellEditor.DROP_DOWN_ON_KEY_ACTIVATION);
		}
	}

}
