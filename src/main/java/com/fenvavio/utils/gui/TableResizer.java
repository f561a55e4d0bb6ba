package com.fenvavio.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This resize adapter allows to resize widgets displayed into a Table according to fixed or ratio widths. It is
 * possible to resize the parent composite or to resize the column of the widget. It is also possible to resize the ratio
 * of he displayed column. The TableResizer is configured by giving an array of width to use. The signs of width number
 * is important as following: - a width < 0 means the value is a fixed width - a width > means the value is a ratio width
 * - a width =0, means the value is not used. The table does not resize anymore after user changes.
 */

public class TableResizer extends ControlAdapter implements Listener {
	Composite container;
	Table table;

	/** array of width to use for resizing. */
	int[] ratios;

	/** do the resizing ? */
	boolean resizing = true;

	/** set while resize() sets the widths, so handleEvent does not take them for a user's drag. */
	private boolean resizingColumns;

	/**
	 * Create a resize manager and add listeners.
	 *
	 * @param container
	 *            parent container
	 * @param table
	 *            table to resize
	 */
	public TableResizer(final Composite container, final Table table, final int[] ratios, final int initSize) {
		super();
		this.container = container;
		this.table = table;

		// Ratios must be stored before resize(), which reads one entry per column. If no width in
		// the array is positive, setRatioTable keeps the previous ratios, if there are any.
		setRatioTable(ratios);
		addListener();
		resize();
		table.redraw();
	}

	/**
	 * The container has been resized, resize the table.
	 *
	 * @param event
	 *            event
	 */
	@Override
	public void controlResized(final ControlEvent event) {
		// Turned off through setResizing(false); container resizes are then ignored until it is
		// turned back on.
		if (!resizing)
			return;
		resize();
	}

	private int[] getWidth() {
		final TableColumn[] tc = table.getColumns();
		final int[] widths = new int[tc.length];
		for (int i = 0; i < tc.length; i++)
			widths[i] = tc[i].getWidth();
		return widths;
	}

	/**
	 * Columns has been resized by user. Update ratio.
	 *
	 * @param event
	 *            event
	 */
	@Override
	public void handleEvent(final Event event) {
		// A user drag of a column rebuilds the ratios from the current pixel widths, so later
		// container resizes keep the user's proportions. All widths are positive here, so every
		// column becomes a ratio column. Example: widths 100 and 300 become 25 and 75.
		if (event.type == SWT.Resize && !resizingColumns) {
			if (event.widget instanceof TableColumn)
				setRatioTable(getWidth());
		}
	}

	/**
	 * Resize the table according to ratios.
	 */
	public void resize() {
		final Rectangle area = container.getClientArea();
		final Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		final ScrollBar vBar = table.getVerticalBar();
		// Width left for the columns is the client area minus the table's own trim.
		int width = area.width - table.computeTrim(0, 0, 0, 0).width;
		// Rows taller than the client area plus the header mean a vertical scroll bar will show,
		// so its width is taken out too.
		if (size.y > area.height + table.getHeaderHeight()) {
			// The table is bigger than container. Try to resize.
			// Vertical scroll bar will be visible
			final Point vBarSize = vBar.getSize();
			width -= vBarSize.x;
		}
		final Point oldSize = table.getSize();
		resizingColumns = true;
		try {
			doResize(area, width, oldSize);
		} finally {
			resizingColumns = false;
		}

	}

	/**
	 * Fixed columns (ratio < 0) are packed to their content and their width is taken from the
	 * pool. The rest is split by percentage, and a 0 ratio gives a 0-wide column. Example: width
	 * 500, ratios {-1, 50, 50}, first column packs to 100, so the other two get 200 each.
	 */
	private void doResize(final Rectangle area, int width, final Point oldSize) {
		if (oldSize.x > area.width) {
			// table is getting smaller so make the columns
			// smaller first and then resize the table to
			// match the client area width
			final TableColumn[] columns = table.getColumns();

			// A fixed width is set
			for (int i = 0; i < columns.length; i++)
				if (ratios[i] < 0) {
					columns[i].pack();
					width -= columns[i].getWidth();
				}

			// Compute width for percent columns
			for (int i = 0; i < columns.length; i++)
				// Add equals because when this code is reach, no fixed width are affected.
				if (ratios[i] >= 0)
					columns[i].setWidth(width * ratios[i] / 100);

			table.setSize(area.width, area.height);
		} else {
			// table is getting bigger so make the table
			// bigger first and then make the columns wider
			// to match the client area width
			table.setSize(area.width, area.height);

			final TableColumn[] columns = table.getColumns();

			// A fixed width is set
			for (int i = 0; i < columns.length; i++)
				if (ratios[i] < 0) {
					columns[i].pack();
					width -= columns[i].getWidth();
				}

			// Compute width for percent columns
			for (int i = 0; i < columns.length; i++)
				// Add equals because when this code is reach, no fixed width are affected.
				if (ratios[i] >= 0)
					columns[i].setWidth(width * ratios[i] / 100);
		}
	}

	/**
	 * Container resizes drive controlResized, column resizes drive handleEvent.
	 */
	private void addListener() {
		container.addControlListener(this);
		for (final TableColumn col : table.getColumns())
			col.addListener(SWT.Resize, this);
	}

	/**
	 * Enable or disable the resizing.
	 *
	 * @param resizing
	 *            new resizing value
	 */
	public void setResizing(final boolean resizing) {
		this.resizing = resizing;
	}

	/**
	 * Save ratio of each column for futur resizing.
	 *
	 * @param ratios
	 *            width of each column; negative values are fixed widths, positive ones are ratios
	 */
	public void setRatioTable(final int[] ratios) {
		// Positive values become whole percentages of their sum; integer division rounds down, so
		// the total can fall below 100. Example: {1, 2, -5} gives tot 3 and ratios {33, 66, -5}.
		// Columns past the end of the array get 0. With no positive value the previous ratios are
		// kept; on the first call the fixed and 0 widths are taken as they are.
		int tot = 0;
		for (final int ratio : ratios)
			if (ratio > 0)
				tot += ratio;

		if (tot == 0 && this.ratios != null)
			return;

		final int numCols = table.getColumns().length;
		this.ratios = new int[numCols];
		for (int i = 0; i < numCols; i++)
			if (i < ratios.length)
				if (ratios[i] <= 0)
					this.ratios[i] = ratios[i];
				else
					this.ratios[i] = ratios[i] * 100 / tot;
			else
				this.ratios[i] = 0;
	}
}
