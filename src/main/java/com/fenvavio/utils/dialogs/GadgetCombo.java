/*
 * Shows an optional label and an editable drop-down combo whose items come from the value array,
 * with the value selected. createControl builds both, registers the combo and fills it. Each edit
 * goes to the handleGadgetEvent hook and to registered listeners. okPressed stores the combo text
 * as the value, and refresh rebuilds the items from the value array and value.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class GadgetCombo extends GadgetData {

  public GadgetCombo(final int flags,
                     final String label,
                     final String tip,
                     final String[] values,
                     final String selectedValue) {
    this(null, flags, label, tip, values, selectedValue);
  }

  public GadgetCombo(final String id,
                     final int flags,
                     final String label) {
    super(id, flags, label);
  }

  public GadgetCombo(final String id,
                     final int flags,
                     final String label,
                     final String value) {
    super(id, flags, label, value);
  }

  public GadgetCombo(final String id,
                     final int flags,
                     final String label,
                     final String tip,
                     final String value) {
    super(id, flags, label, tip, value);
  }

  public GadgetCombo(final String id,
                     final int flags,
                     final String label,
                     final String tip,
                     final String[] values,
                     final String selectedValue) {
    super(id, flags, label, tip, values, selectedValue);
  }

  @Override
  public Combo createControl(final Composite comp, int columns) {
    final String tip = this.getTip();
    final String label = this.getLabel();
    final Listener eventListener = new Listener() {

      @Override
      public void handleEvent(final Event event) {
        GadgetCombo.this.handleGadgetEvent(event);
      }
    };

    if (label != null) {
      final Label uilabel = toolkit.createLabel(comp, label, SWT.WRAP);
      this.setGadgetLayoutData(uilabel, 1, true, true);

      if (tip != null) {
        uilabel.setToolTipText(tip);
      }

      // The label uses one cell, so the combo spans the remaining columns.
      columns--;
    }

    // The caller's flags, such as SWT.READ_ONLY or SWT.BORDER, are combined with SWT.DROP_DOWN.
    final Combo combo = new Combo(comp, SWT.DROP_DOWN | getFlags());
    this.setGadgetLayoutData(combo, columns, true, true);
    combo.addListener(SWT.Modify, eventListener);

    if (tip != null) {
      combo.setToolTipText(tip);
    }
    // Must come before fillCombo below, which reaches the combo only through getWidget.
    setControl(combo);
    combo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent e) {
        notifyListeners();
      }
    });
    toolkit.adapt(combo, true, true);

    this.fillCombo();

    return combo;
  }

  /**
   * Items are the value array in order, and the item equal to the value is selected. Example:
   * array [x, y] with value y selects index 1, while value z is appended and selected at index 2.
   */
  public void fillCombo() {
    final Combo combo = (Combo) getWidget();
    combo.removeAll();
    final String initialValue = getValue();
    final String[] values = getValueArray();

    if (values != null) {
      int selection = -1;

      for (int i = 0; i < values.length; i++) {
        combo.add(values[i]);

        if (values[i].equals(initialValue))
          selection = i;
      }

      if (selection == -1) {
        if (initialValue != null) {
          combo.add(initialValue);
          selection = combo.getItemCount() - 1;
        } else {
          // No value and no match selects the first item; with an empty array SWT ignores this
          // out-of-range index.
          selection = 0;
        }
      }

      combo.select(selection);
    } else {
      if (initialValue != null) {
        combo.add(initialValue);
        combo.select(0);
      }
    }
  }

  @Override
  public String getWidgetValue() {
    return ((Combo) getWidget()).getText();
  }

  protected void handleGadgetEvent(final Event event) {
    // no-op
  }

  @Override
  public boolean isParentable() {
    return false;
  }

  @Override
  public void okPressed() {
    setValue(((Combo) getWidget()).getText());
  }

  @Override
  public void refresh() {
    // Because fillCombo removes all items first, text typed but not yet committed by okPressed is
    // replaced.
    this.fillCombo();
  }
}
