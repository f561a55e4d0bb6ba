/*
 * Builds an editable drop-down combo inside its own three-column holder, with an optional label
 * before it and an optional button after it, and keeps a list of recent entries beside the value.
 * load fills that list from a stored string, so it must run before createControl for the entries
 * to appear. createControl lists the value first and the other entries after it. okPressed copies
 * the combo text into the value, and store writes value and entries back in the form load reads.
 */
package com.fenvavio.utils.dialogs;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class GadgetButtonField extends GadgetData {
  private String location = null;
  /**
   * Entries in load order with duplicates dropped. The list is never trimmed, but store writes at
   * most the first MRU_LENGTH, and an entry equal to the value still uses one of those slots
   * without being written.
   */
  private final ArrayList<String> mruList = new ArrayList<>();
  public static final int MRU_LENGTH = 4;

  private final String buttonLabel;
  private boolean init;

  public GadgetButtonField(final String id,
                           final int flags,
                           final String label,
                           final String tip,
                           final String buttonLabel,
                           final String initialValue) {
    super(id, flags, label, tip, initialValue);

    this.buttonLabel = buttonLabel;
  }

  public GadgetButtonField(final String id,
                           final int flags,
                           final String label,
                           final String tip,
                           final String buttonLabel,
                           final String initialValue,
                           final boolean init) {
    this(id, flags, label, tip, buttonLabel, initialValue);
    this.init = init;
  }

  @Override
  public Combo createControl(final Composite parent,
                             int columns) {
    final Composite comp = isForm? this.createFormHolder(parent, columns) : this.createHolder(parent, columns);
    toolkit.adapt(comp);

	final Listener eventListener = new Listener() {

      @Override
      public void handleEvent(final Event event) {
        GadgetButtonField.this.handleGadgetEvent(event);
      }
    };

    final String tip = this.getTip();
    final String label = this.getLabel();
    final Label uilabel;

    if (label != null) {
      uilabel = toolkit.createLabel(comp, label, SWT.WRAP);
      this.setGadgetLayoutData(uilabel, 1, true, true);

      if (tip != null) {
    	uilabel.setToolTipText(tip);
      }

      // The label takes one cell, so the combo, and the button after it, span one column fewer.
      columns--;
    }

    // create editable drop-down combo
    final Combo combo = new Combo(comp, SWT.DROP_DOWN | SWT.BORDER);
    this.setGadgetLayoutData(combo, columns, true, false);

    int select = -1;
    String defValue = getValue();
    // Example: with init true, value "" and list [a, b], defValue becomes a, so a is shown
    // selected with b after it; without a default, select stays -1, which SWT ignores.
    if (init && (defValue == null || defValue.isEmpty()) && mruList.size() > 0) {
      defValue = mruList.get(0);
    }

    if (defValue != null && !defValue.isEmpty()) {
      combo.add(defValue);
      select = 0;
    }

    for (int i = 0; i < mruList.size(); i++) {
      final String mru = mruList.get(i);

      // Skips the entry already added as the first item, so value b with list [a, b, c] yields
      // items b, a, c.
      if (mru != null && !mru.equals(defValue))
        combo.add(mruList.get(i));
    }

    combo.select(select);
    combo.addListener(SWT.Modify, eventListener);

    // create button
    if (buttonLabel != null) {
      final Button button = new Button(comp, getFlags());
	  button.setText(buttonLabel);
      this.setGadgetLayoutData(button, columns, false, false);
      // create listener so we get button event
      button.addListener(SWT.Selection, eventListener);
      // set tip on button
      if (tip != null) {
        button.setToolTipText(tip);
      }
    }

    if (tip != null) {
      combo.setToolTipText(tip);
    }

    // Separate from the untyped Modify listener above: this one tells registered listeners, while
    // that one hands the raw event to handleGadgetEvent.
    combo.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(final ModifyEvent e) {
        notifyListeners();
      }
    });

    toolkit.adapt(combo, true, true);
    setControl(combo);

    // A subclass returning true has fillCombo discard the items built above and rebuild them from
    // the value array; setControl must come first because fillCombo reads the widget.
    if (shouldFillCombo())
      fillCombo();

    return combo;
  }

  /**
   * Leaves one empty item selected, so getWidgetValue returns "", but the stored value is
   * untouched until okPressed; the control must already exist.
   */
  public void clearValue() {
    final Combo combo = (Combo) getWidget();
    combo.removeAll();
    combo.setItems(new String[]{""});
    combo.select(0);
    combo.update();
  }

  /**
   * Example: array [x, y] with value z gives items x, y, z with z selected; a null value with no
   * match selects the first item, and array entries must be non-null because each is compared with
   * equals.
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

  public String getLocation() {
    return location;
  }

  @Override
  public String getWidgetValue() {
    return ((Combo) getWidget()).getText();
  }

  /**
   * Called for each combo Modify event and each button Selection event; a subclass can tell them
   * apart by event.widget.
   */
  protected void handleGadgetEvent(final Event event) {
    // no-op
  }

  @Override
  public boolean isParentable() {
    return false;
  }

  /**
   * Unlike the base load, this ignores noLoad and leaves the value alone: only the text before the
   * first SEP is read, and its SUB_SEP entries are appended if new, so "b;a;c," on an empty list
   * gives [b, a, c].
   */
  @Override
  public void load(final String value) {
    if (value != null) {
      final String[] parts = value.split(SEP);

      // parse primary combo
      if (parts.length > 0) {
        final String[] mru = parts[0].split(SUB_SEP);

        for (int i = 0; i < mru.length; i++) {
          if (!mruList.contains(mru[i])) {
            mruList.add(mru[i]);
          }
        }

        return;
      }
    }
  }

  @Override
  public void okPressed() {
    final String value = ((Combo) getWidget()).getText();
    setValue(value);
  }

  @Override
  public void refresh() {
    setText(getValue());
  }

  protected void setText(final String text) {
    if (text != null) {
      ((Combo) getWidget()).setText(text);
    }
  }

  public void setLocation(final String location) {
    this.location = location;
  }

  protected boolean shouldFillCombo() {
    return false;
  }

  @Override
  public String store() {
    String curValue = getValue();

    if (curValue == null) {
      curValue = "";
    }

    final StringBuilder sb = new StringBuilder();
    sb.append(curValue);

    for (int i = 0; i < Math.min(MRU_LENGTH, mruList.size()); i++) {
      final String mru = mruList.get(i);
      if (mru != null && !mru.equals(curValue)) {
        sb.append(SUB_SEP);
        sb.append(mru);
      }
    }

    sb.append(SEP);

    return sb.toString();
  }
}
