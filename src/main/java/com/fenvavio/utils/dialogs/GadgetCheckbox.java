/*
 * Wraps one SWT check button whose gadget value is the string "true" or "false". Constructors
 * default the id and tip to null and the value to false. createControl shows the value, each
 * selection change notifies listeners, okPressed writes the checked state back, and refresh pushes
 * the value onto the button.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class GadgetCheckbox extends GadgetData {

  public GadgetCheckbox(final String label) {
    this(null, label);
  }

  public GadgetCheckbox(final String label, final boolean value) {
    this(null, label, value);
  }

  public GadgetCheckbox(final String id,
                        final String label) {
    this(id, label, false);
  }

  public GadgetCheckbox(final String id,
                        final String label,
                        final boolean value) {
    this(id, label, null, value);
  }

  public GadgetCheckbox(final String id,
                        final String label,
                        final String tip,
                        final boolean value) {
    // The boolean is kept as the string that Boolean.toString gives, because the base class stores
    // values as strings.
    super(id, SWT.NONE, label, tip, Boolean.toString(value));
  }

  public GadgetCheckbox(final String id,
                        final String label,
                        final String tip,
                        final boolean value,
                        final int columns) {
    super(id, SWT.NONE, label, tip, Boolean.toString(value), columns);
  }

  @Override
  public Button createControl(final Composite comp, final int columns) {
    // The label is the button's own text rather than a separate Label, and any flags set later
    // with setFlags are ORed with SWT.CHECK.
    final Button button = toolkit.createButton(comp, getLabel(), SWT.CHECK | getFlags());
    this.setGadgetLayoutData(button, columns, false, false);
    // Boolean.parseBoolean only accepts "true", ignoring case, so any other stored text shows
    // unchecked.
    if (getValue() != null)
      button.setSelection(Boolean.parseBoolean(getValue()));
    if (getTip() != null)
      button.setToolTipText(getTip());
    setControl(button);
    button.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {
        notifyListeners();
      }

      @Override
      public void widgetSelected(final SelectionEvent e) {
        notifyListeners();
      }
    });
    return button;
  }

  @Override
  public String getWidgetValue() {
    // Reads the live widget state, which may differ from getValue until okPressed runs.
    return Boolean.toString(((Button) getWidget()).getSelection());
  }

  @Override
  public boolean isParentable() {
    return false;
  }

  @Override
  public void okPressed() {
    setValue(Boolean.toString(((Button) getWidget()).getSelection()));
  }

  @Override
  public void refresh() {
    ((Button) getWidget()).setSelection(Boolean.parseBoolean(getValue()));
  }
}
