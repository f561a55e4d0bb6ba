/*
 * A container gadget that reports itself as parentable and holds no value of its own. When it has
 * a label, createControl builds a composite with a grid or table-wrap layout of the given column
 * count and registers it. Without a label nothing is built and the control is null. setEnabled
 * records the state and applies it to every control nested inside the composite.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * An element for a composite
 */
public class GadgetComposite extends GadgetData {

  /**
   * Passed as columns to keep the count given at construction.
   */
  public static final int DEFAULT_COLUMNS = -1;
  boolean equalWidth;
  boolean enabled = true;
  Composite group;

  public GadgetComposite() {
    this(null);
  }

  public GadgetComposite(final int flags, final String label, final int columns, final boolean equalWidth) {
    super(null, flags, label);

    this.setColumns(columns);
    this.equalWidth = equalWidth;
  }

  public GadgetComposite(final String label) {
    this(label, DEFAULT_COLUMNS);
  }

  public GadgetComposite(final String label, final int columns) {
    this(SWT.NONE, label, columns, false);
  }

  /**
   * The layout set here is replaced in createControl by one that carries the column count and
   * spacing.
   */
  private Composite createSection(final Composite composite, final int columns) {
    final Composite sectionClient = toolkit.createComposite(composite, SWT.NONE);

    if (isForm) {
      final TableWrapLayout layout = new TableWrapLayout();
      sectionClient.setLayout(layout);
    } else {
      final GridLayout layout = new GridLayout();
      sectionClient.setLayout(layout);
    }
    this.setGadgetLayoutData(sectionClient, columns, true, true);

    return sectionClient;
  }

  @Override
  public Composite createControl(final Composite comp, int columns) {
    final String label = getLabel();

    if (label != null) {
      // Example: built with 2 columns, createControl(comp, -1) lays out 2 columns, while
      // createControl(comp, 3) stores and uses 3.
      if (columns != DEFAULT_COLUMNS) {
        this.setColumns(columns);
      }
      columns = this.getColumns();

      this.group = this.createSection(comp, columns);

      if (isForm) {
        final TableWrapLayout layout = new TableWrapLayout();
        layout.makeColumnsEqualWidth = equalWidth;
        layout.numColumns = columns;
        layout.verticalSpacing = 10;
        group.setLayout(layout);
      } else {
        final GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = equalWidth;
        layout.numColumns = columns;
        layout.verticalSpacing = 10;
        group.setLayout(layout);
      }
      group.setFont(comp.getFont());

      setControl(group);

      return group;
    }

    // Without a label no composite is made, so isCreated is false and group stays null.
    setControl(null);

    return null;
  }

  public boolean getEnabled() {
    return enabled;
  }

  @Override
  public String getWidgetValue() {
    // Reports the label, since the composite has no value.
    return getLabel();
  }

  @Override
  public boolean isParentable() {
    return true;
  }

  @Override
  public void okPressed() {
    setValue(null);
  }

  @Override
  public void refresh() {
    // no op
  }

  @Override
  public void setEnabled(final boolean state) {
    this.enabled = state;
    super.setEnabled(state);

    if (this.group != null) {
      this.setEnabled(this.group, enabled);
    }
  }

  /**
   * Walks the whole tree, descending into each nested composite before setting its own state, so
   * every descendant gets the state whatever it had before.
   */
  private void setEnabled(final Composite parent, final boolean state) {
    if (parent == null) return;
    final Control[] kids = parent.getChildren();
    for (final Control kid : kids) {
      if (kid instanceof Composite) {
        this.setEnabled((Composite) kid, state);
      }
      kid.setEnabled(state);
    }
  }
}
