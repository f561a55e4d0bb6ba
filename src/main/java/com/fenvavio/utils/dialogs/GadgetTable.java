/*
 * Builds a table gadget on a JFace TableViewer: an optional label, then a one-column composite
 * holding the table, with one equally weighted column per title. Column titles, the provider
 * factory and the input are stored first and applied only in createControl. The factory supplies
 * the content provider, each column's label provider and editing support; each one is skipped if
 * the factory or the object it returns is null. refresh and getSelection use tableViewer, which
 * createControl assigns, so they need it to have run.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class provides a table gadget
 * 
 */
public class GadgetTable extends GadgetData {

	/**
	 * Must be set before createControl, which reads its length and makes one column per entry.
	 */
	protected String[] columnTitles;
	protected TableViewer tableViewer;
	protected IGadgetTableProviderFactory factory;
	/**
	 * Stored only; createControl hands it to the viewer, and setInput never touches an already
	 * built viewer.
	 */
	private Object input;

	/**
	 * Constructor for GadgetTable
	 * 
	 */
	public GadgetTable(int flags, String label, String tip) {
		// No id and no initial value are passed, and this class never sets a value, so the stored
		// value stays null.
		super(null, flags, label, tip, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	public Control createControl(Composite parent, int columns) {

		String tip = this.getTip();
		String label = this.getLabel();
		if (label != null) {
			Label uilabel = new Label(parent, SWT.NONE);
			uilabel.setText(label);
			SWTUtils.setLayoutData(uilabel, columns, SWT.NONE);
			if (tip != null) {
				uilabel.setToolTipText(tip);
			}
		}

		// The table gets its own composite because a TableColumnLayout must lay out the direct
		// parent of the table.
		Composite comp = SWTUtils.createStandardComposite(parent, 1);
		this.tableViewer = new TableViewer(comp, getFlags());
		TableColumnLayout tclayout = new TableColumnLayout();
		comp.setLayout(tclayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = columns;
		int heightHint = getHeightHint();
		// Hints and minimums are copied only when positive, so zero or a negative value keeps the
		// GridData default.
		if (heightHint > 0) {
			gd.heightHint = heightHint;
		}
		int minimumHeight = getMinimumHeigth();
		if (minimumHeight > 0) {
			gd.minimumHeight = minimumHeight;
		}
		int widthHint = getWidthHint();
		if (widthHint > 0) {
			gd.widthHint = widthHint;
		}
		int minimumWidth = getMinimumWidth();
		if (minimumWidth > 0) {
			gd.minimumWidth = minimumWidth;
		}
		comp.setLayoutData(gd);

		Table table = this.tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		for (int loopIndex = 0; loopIndex < this.columnTitles.length; loopIndex++) {
			TableViewerColumn tvc = new TableViewerColumn(this.tableViewer, SWT.NONE);
			TableColumn tc = tvc.getColumn();
			tc.setText(this.columnTitles[loopIndex]);
			tc.setResizable(true);
			// Weight 1 and a 10-pixel minimum for every column, so three titles share the width in
			// equal thirds until resized.
			tclayout.setColumnData(tc, new ColumnWeightData(1, 10, true));
			setEditingSupport(this.tableViewer, tvc, loopIndex);
			setLabelProvider(tvc, loopIndex);
		}

		// The content provider is set after the columns and before setInput, since a JFace viewer
		// needs its content provider when input is given.
		setContentProvider(this.tableViewer);
		this.setControl(this.tableViewer.getControl());
		this.tableViewer.setInput(this.input);

		// The table itself is returned, not its composite; as isParentable is false, the page does
		// not push it as a parent.
		return this.tableViewer.getControl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		// The table's rows are not turned into a string; this is only the stored value.
		return this.getValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#isParentable()
	 */
	@Override
	public boolean isParentable() {
		return false;
	}

	/**
	 * Update the state - does nothing
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#okPressed()
	 */
	@Override
	public void okPressed() {
		// Intentionally left blank
	}

	/**
	 * Refresh viewer
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
		this.tableViewer.refresh();
	}

	/** Column titles property setter - column titles can be set before createControl is called */
	public void setColumnTitles(String[] columnTitles) {
		this.columnTitles = columnTitles;
	}

	/**
	 * Set the content provider on the viewer
	 * 
	 * @param viewer
	 */
	private void setContentProvider(TableViewer viewer) {
		// Without a factory, or when it returns null, no content provider is set on the viewer.
		if (this.factory != null) {
			IStructuredContentProvider provider = this.factory.newContentProvider();
			if (provider != null) {
				viewer.setContentProvider(provider);
			}
		}
	}

	/**
	 * Set editing support on the column
	 * 
	 * @param tvc
	 * @param columnIndex
	 */
	private void setEditingSupport(TableViewer tableViewer, TableViewerColumn tvc, int columnIndex) {
		if (this.factory != null) {
			EditingSupport editingSupport = this.factory.newEditingSupport(tableViewer, columnIndex);
			if (editingSupport != null) {
				tvc.setEditingSupport(editingSupport);
			}
		}
	}

	/**
	 * Set label provider on the column
	 * 
	 * @param tvc
	 * @param columnIndex
	 */
	private void setLabelProvider(TableViewerColumn tvc, int columnIndex) {
		if (this.factory != null) {
			ColumnLabelProvider provider = this.factory.newColumnLabelProvider(columnIndex);
			if (provider != null) {
				tvc.setLabelProvider(provider);
			}
		}
	}

	/** Set the provider factory */
	public void setProviderFactory(IGadgetTableProviderFactory providerFactory) {
		this.factory = providerFactory;
	}

	/**
	 * Returns the current selection
	 * 
	 * @return selection
	 * @see TableViewer#getStructuredSelection()
	 */
	public IStructuredSelection getSelection() {
		// Reads the viewer's live selection, so it is valid only after createControl.
		return this.tableViewer.getStructuredSelection();
	}

	/**
	 * Set input elements - same data as TableViewer.setInput(Object)
	 * 
	 * @param input
	 * @see TableViewer#setInput(Object)
	 */
	public void setInput(Object input) {
		this.input = input;
	}
}
