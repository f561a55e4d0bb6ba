package com.fenvavio.utils.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;

/**
 * When the table needs to create the editing support, label provider or content provider, the table will ask this
 * factory to return the appropriate objects
 * 
 */
public interface IGadgetTableProviderFactory {

	/**
	 * Return a new label provider for the specified column
	 * 
	 * @param columnIndex
	 *            - column to return a label provider for
	 * @return {@link ColumnLabelProvider} label provider
	 */
	ColumnLabelProvider newColumnLabelProvider(int columnIndex);

	/**
	 * Return a new content provider for the tableViewer
	 * 
	 * @return {@link IStructuredContentProvider} content provider
	 */
	IStructuredContentProvider newContentProvider();

	/**
	 * Return a new editing support object for the specified column
	 * 
	 * @param tableViewer
	 *            - the table viewer
	 * @param columnIndex
	 *            - column to return editing support for
	 * @return {@link EditingSupport} editing support
	 */
	EditingSupport newEditingSupport(TableViewer tableViewer, int columnIndex);

}
