package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * This class provides a tab gadget used to manage tabs.
 * 
 */
public class GadgetTab extends GadgetData {

	/** When using {@link #GadgetTab(String, int, String, int, boolean)}, this value uses the current number of tab columns. */
	public static final int DEFAULT_COLUMNS = -1;

	int columns;

	boolean equalWidth;

	/**
	 * The folder is static, so it is shared by every GadgetTab. All tabs with the same parent go
	 * into the same folder; a new one is created when it is disposed or the parent differs.
	 */
	static CTabFolder tabFolder = null;

	/**
	 * Create a pseudo separator.
	 */
	public GadgetTab() {
		this(null, 0, null);
	}

	/**
	 * @param label
	 *            - The label (also used as the id) of the tab, or <code>null</code> to indicate
	 *            no tab or control.
	 */
	public GadgetTab(String label) {
		this(label, 0, label);
	}

	/**
	 * Constructor for GadgetTab
	 * 
	 * @param id
	 *            - The id of the tab, or <code>null</code>
	 * @param flags
	 *            - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label
	 *            - The label of the tab, or <code>null</code> to indicate a
	 *            pseudo separator
	 */
	public GadgetTab(String id, int flags, String label) {
		this(id, flags, label, DEFAULT_COLUMNS, false);
	}

	/**
	 * Constructor for GadgetTab
	 * 
	 * @param id
	 *            - The id of the tab, or <code>null</code>
	 * @param flags
	 *            - see SWT flags - SWT.NONE, SWT.BORDER etc.
	 * @param label
	 *            - The label of the tab, or <code>null</code> to indicate a
	 *            pseudo separator
	 * @param columns
	 *            - number of columns for the new tab, or {@link #DEFAULT_COLUMNS} to
	 *            use the current number of columns in the entire page
	 * @param equalWidth
	 *            - <code>true</code> to make columns equal width in this new
	 *            tab, or <code>false</code> to not make equal width
	 */
	public GadgetTab(String id, int flags, String label, int columns, boolean equalWidth) {
		super(id, flags, label);
		setColumns(columns);
		this.equalWidth = equalWidth;
	}

	/**
	 * Create a tab folder if necessary, and a tab
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(Composite, int)
	 */
	@Override
	public Control createControl(Composite parent, int columns) {
		String label = this.getLabel();
		// A null label is a pseudo separator with no control. Because a tab is parentable, the
		// wizard page pops its parent on this null, which ends the current tab's children.
		if (label == null) {
			this.setControl(null);
			return null;
		}
		
		if (tabFolder == null || tabFolder.isDisposed() || tabFolder.getParent() != parent) {
			tabFolder = createTabFolder(parent, columns);
		}
		// Only the field is updated here; the layout below uses the columns parameter directly.
		if (columns != DEFAULT_COLUMNS) {
			this.columns = columns;
		}

		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(label);
		Composite tabComp = this.toolkit.createComposite(tabFolder, this.getFlags());
		tabItem.setControl(tabComp);
		SWTUtils.setLayoutData(tabComp, columns, GridData.FILL_HORIZONTAL);

		final GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = equalWidth;
		layout.numColumns = columns;
		layout.verticalSpacing = 10;

		tabComp.setLayout(layout);
		tabComp.setFont(parent.getFont());

		String value = this.getValue();

		// The first tab in a folder is always selected. Later tabs are selected only if their
		// value parses as "true", and a null value counts as false.
		if (Boolean.parseBoolean(value) || tabFolder.getItemCount() == 1) {
			tabFolder.setSelection(tabItem);
		}

		// The gadget's control is the tab item; the composite is returned as the parent for children.
		this.setControl(tabItem);

		// Since a tab is parentable, this composite becomes the parent for the gadgets that
		// follow.
		return tabComp;
	}

	/**
	 * Create a tab folder to hold the tabs
	 * 
	 * @param parent
	 * @param columns
	 * @return a new {@link CTabFolder} control
	 */
	private CTabFolder createTabFolder(Composite parent, int columns) {
		CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER);
		SWTUtils.setLayoutData(tabFolder, columns, GridData.FILL_BOTH);
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
				// A default selection is handled the same way as a normal selection.
				this.widgetSelected(event);
			}

			public void widgetSelected(SelectionEvent event) {
				// This tabFolder is the local variable (the folder just created), not the static
				// field.
				handleTabSelectionEvent(event, tabFolder.getSelectionIndex());
			}

		});
		tabFolder.setSingle(false);
		tabFolder.setSimple(true);
		tabFolder.setSelectionForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		tabFolder.setSelectionBackground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));

		this.toolkit.adapt(tabFolder, true, true);
		return tabFolder;
	}

	/**
	 * Returns the current selection index
	 * 
	 * @return the current selection index of the tab folder
	 * 
	 * @see {@link CTabFolder#getSelectionIndex()}
	 */
	public int getSelectionIndex() {
		return ((CTabItem) this.getWidget()).getParent().getSelectionIndex();
	}

	/**
	 * Dispose of the tab - don't dispose of the tab folder.
	 */
	public void dispose() {
		// Intentionally left blank
	}

	/**
	 * Returns the stored state value
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		// The stored value only changes in okPressed, so this may lag behind the live tab
		// selection.
		return this.getValue();
	}

	/**
	 * Does nothing.
	 */
	protected void handleTabSelectionEvent(SelectionEvent event, int index) {
	}

	/**
	 * Returns true - a tab is parentable.
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#isParentable()
	 */
	@Override
	public boolean isParentable() {
		return true;
	}

	/**
	 * Update the state
	 * 
	 * @see GadgetData#okPressed()
	 */
	@Override
	public void okPressed() {
		CTabItem tabItem = (CTabItem) this.getWidget();
		if (tabItem != null) {
			// Stores "true" only for the tab that is selected in its folder at the time okPressed
			// runs.
			this.setValue(Boolean.toString(tabItem.equals(tabItem.getParent().getSelection())));
		} else {
			// Separators have no tab item and store null.
			this.setValue(null);
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @see GadgetData#refresh()
	 */
	@Override
	public void refresh() {
		// Do nothing.
	}
}
