/*
 * Orders the rows of a table or tree viewer by one column, and cycles that column's sort when its
 * header is clicked: first click ascending, next click descending, next click no sorting. Each
 * instance binds to a single column, either a table column or a tree column, and keeps its own
 * direction. Subclasses supply doCompare; compare scales its result by the direction, and the what
 * value lets one subclass tell columns apart.
 */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;

public abstract class GenericColumnSorter extends ViewerComparator {
    /**
     * These act as multipliers in compare: ASCENDING keeps doCompare's sign, DESCENDING flips it,
     * and NONE turns every result into 0.
     */
    public static final int ASCENDING = 1;
    public static final int NONE = 0;
    public static final int DESCENDING = -1;

    private int direction = NONE;
    private final TreeColumn treeColumn;
    private final TableColumn tableColumn;
    private final ColumnViewer viewer;

    /**
     * Passed unchanged to doCompare on every comparison.
     */
    private final int what;

    public GenericColumnSorter(TableViewer viewer, TableViewerColumn column, int what) {
        this(viewer, column.getColumn(), what);
    }

    public GenericColumnSorter(TableViewer viewer, TableColumn column, int what) {
        super();
        this.tableColumn = column;
        this.viewer = viewer;
        this.what = what;
        // The header click listener is added here, so constructing a sorter is enough to make the
        // column sortable.
        this.tableColumn.addSelectionListener(getSelectionAdapter());
        // Only the table column is set, which routes setSorter to setTableSorter.
        this.treeColumn = null;
    }

    public GenericColumnSorter(TreeViewer viewer, TreeViewerColumn column, int what) {
        this(viewer, column.getColumn(), what);
    }

    public GenericColumnSorter(TreeViewer viewer, TreeColumn column, int what) {
        super();
        this.treeColumn = column;
        this.viewer = viewer;
        this.what = what;
        this.treeColumn.addSelectionListener(getSelectionAdapter());
        // Only the tree column is set, which routes setSorter to setTreeSorter.
        this.tableColumn = null;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        return direction * doCompare(viewer, e1, e2, what);
    }

    protected abstract int doCompare(Viewer viewer, Object e1, Object e2, int what);

    private SelectionAdapter getSelectionAdapter() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // If another column's sorter, or none, is installed, this one takes over in
                // ascending order; the direction it last had is not resumed.
                if (viewer.getComparator() != null) {
                    if (viewer.getComparator() == GenericColumnSorter.this) {
                        if (direction == ASCENDING) {
                            setSorter(GenericColumnSorter.this, DESCENDING);
                        } else if (direction == DESCENDING) {
                            setSorter(GenericColumnSorter.this, NONE);
                        }
                    } else {
                        setSorter(GenericColumnSorter.this, ASCENDING);
                    }
                } else {
                    setSorter(GenericColumnSorter.this, ASCENDING);
                }
            }
        };
    }

    /**
     * The header indicator is updated on this instance's column while the direction is stored on
     * sorter; the click listener always passes this instance.
     */
    public void setSorter(GenericColumnSorter sorter, int direction) {
        if (this.treeColumn != null) {
            setTreeSorter(sorter, direction);
        }
        if (this.tableColumn != null) {
            setTableSorter(sorter, direction);
        }
    }

    public void setTableSorter(GenericColumnSorter sorter, int direction) {
        // NONE removes the comparator, so the viewer shows rows in content order, and clears the
        // header arrow.
        if (direction == NONE) {
            tableColumn.getParent().setSortColumn(null);
            tableColumn.getParent().setSortDirection(SWT.NONE);
            viewer.setComparator(null);
        } else {
            tableColumn.getParent().setSortColumn(tableColumn);
            sorter.direction = direction;

            // ASCENDING shows SWT.DOWN on the header and DESCENDING shows SWT.UP.
            if (direction == ASCENDING) {
                tableColumn.getParent().setSortDirection(SWT.DOWN);
            } else {
                tableColumn.getParent().setSortDirection(SWT.UP);
            }

            // Installing a different comparator re-sorts the rows; when this sorter is already
            // installed, only its direction changed, so the viewer is refreshed to re-sort.
            if (viewer.getComparator() == sorter) {
                viewer.refresh();
            } else {
                viewer.setComparator(sorter);
            }
        }
    }

    private void setTreeSorter(GenericColumnSorter sorter, int direction) {
        if (direction == NONE) {
            treeColumn.getParent().setSortColumn(null);
            treeColumn.getParent().setSortDirection(SWT.NONE);
            viewer.setComparator(null);
        } else {
            treeColumn.getParent().setSortColumn(treeColumn);
            sorter.direction = direction;

            if (direction == ASCENDING) {
                treeColumn.getParent().setSortDirection(SWT.DOWN);
            } else {
                treeColumn.getParent().setSortDirection(SWT.UP);
            }

            if (viewer.getComparator() == sorter) {
                viewer.refresh();
            } else {
                viewer.setComparator(sorter);
            }
        }
    }
}
