/*
 * Canvas placed over a column viewer's control that marks the current cell. setSelection stores a
 * single cell, moves the canvas onto that cell's bounds, takes focus and repaints; subclasses do
 * the drawing in paint. One CursorListener handles paint, key, mouse and parent focus events.
 */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractCursor extends Canvas {

	private ViewerCell[] cells = new ViewerCell[0];
	private final ColumnViewer viewer;
	private int activationTime = 0;

	@SuppressWarnings("nls")
	public AbstractCursor(ColumnViewer viewer, int style) {
	    super((Composite) viewer.getControl(), style);
	    this.viewer = viewer;

	    Listener listener = new CursorListener(this);
	    addListener(SWT.Paint, listener);
	    addListener(SWT.KeyDown, listener);
	    addListener(SWT.MouseDown, listener);
	    addListener(SWT.MouseDoubleClick, listener);
	    getParent().addListener(SWT.FocusIn, listener);
	}

	protected ViewerCell[] getSelectedCells() {
		return cells;
	}

	protected abstract void paint(Event event);

	public void setSelection(ViewerCell cell, int time) {
		cells = new ViewerCell[1];
		cells[0] = cell;
		setBounds(cell.getBounds());
		forceFocus();
		redraw();
		// Event time plus the platform double-click interval. For example, a time of 1000 with a
		// 500 interval gives 1500.
		activationTime = time + getDisplay().getDoubleClickTime();
	}

	public ColumnViewer getViewer() {

	    return viewer;
	  }

	public int getActivationTime() {

	    return activationTime;
	  }

}
