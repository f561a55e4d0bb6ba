package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides a text gadget
 */
public class GadgetText extends GadgetData {

	/**
	 * Constructor for GadgetText (use this constructor for a text with a label)
	 * 
	 * @param flags
	 *            - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 */
	public GadgetText(int flags, String label, String tip, String value) {
		this(null, flags, label, tip, value);
	}

	/**
	 * Constructor for GadgetText (use this constructor for a text with a
	 * separate label control)
	 * 
	 * @param id
	 *            - The id of the text, or <code>null</code>
	 * @param flags
	 *            - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 */
	public GadgetText(String id, int flags, String label) {
		super(id, flags, label);
	}

	/**
	 * Constructor for GadgetText
	 * 
	 * @param id
	 *            - The id of the text, or <code>null</code>
	 * @param flags
	 *            - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param value
	 *            - text contents
	 */
	public GadgetText(String id, int flags, String label, String value) {
		this(id, flags, label, null, value);
	}

	/**
	 * Constructor for GadgetText
	 * 
	 * @param id
	 *            - The id of the text, or <code>null</code>
	 * @param flags
	 *            - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label
	 *            - The label
	 * @param tip
	 *            - The description
	 * @param value
	 *            - text contents
	 */
	public GadgetText(String id, int flags, String label, String tip, String value) {
		super(id, flags, label, tip, value);
	}

	/**
	 * Create a text control with a label control and appropriate layout data on
	 * the label and text widgets
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(Composite, int)
	 */
	@Override
	public Text createControl(Composite parent, int columns) {

		String tip = this.getTip();
		String label = this.getLabel();
		if (label != null) {
			Label uilabel = this.toolkit.createLabel(parent, label, SWT.WRAP);
			setGadgetLayoutData(uilabel, 1, false, true);
			if (tip != null) {
				uilabel.setToolTipText(tip);
			}
			// The label uses one column, so the text spans the rest. For example, columns = 2 with
			// a label leaves the text spanning 1.
			columns--;
		}

		Text text = this.toolkit.createText(parent, "", this.getFlags());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = columns;
		int heightHint = this.getHeightHint();
		if (heightHint > 0) {
			gd.heightHint = heightHint;
		}
		int minimumHeight = this.getMinimumHeigth();
		if (minimumHeight > 0) {
			gd.minimumHeight = minimumHeight;
		}
		int widthHint = this.getWidthHint();
		if (widthHint > 0) {
			gd.widthHint = widthHint;
		}
		int minimumWidth = this.getMinimumWidth();
		if (minimumWidth > 0) {
			gd.minimumWidth = minimumWidth;
		}
		setGadgetLayoutData(text, columns, true, true);
		if (!isForm)
			text.setLayoutData(gd);
		// A null value leaves the empty string the text was created with.
		if (this.getValue() != null) {
			text.setText(this.getValue());
		}
		if (tip != null) {
			text.setToolTipText(tip);
		}
		this.setControl(text);

		// The listener is added after setText, so setting the initial value does not notify
		// listeners.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				GadgetText.this.notifyListeners();
			}
		});

		return text;
	}

	/**
	 * Returns the current text of the control
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		// This is the live text; okPressed copies it into the stored value.
		return ((Text) this.getWidget()).getText();
	}

	/**
	 * Returns false - a text gadget is not parentable.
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
		this.setValue(((Text) this.getWidget()).getText());
	}

	/**
	 * Update the control
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
		// A null value shows as the empty string, as in createControl.
		((Text) this.getWidget()).setText(this.getValue() == null ? "" : this.getValue());
	}

}
