package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.gui.SWTUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class allows to create a list component.
 */
public class GadgetList extends GadgetData {

	/**
	 * Used both as the filler drawn over selected rows and as the argument passed to
	 * ListEditorDialog.
	 */
	private static final String SPACE = " "; //$NON-NLS-1$
	private final String buttonLabel;
	private TableViewer list;
	/**
	 * When set, fillList always shows this list and ignores the values passed in, including those
	 * returned by the editor.
	 */
	private List<String> input;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Gadget ID
	 * @param style
	 *            Style (SWT)
	 * @param labelText
	 *            Label text
	 * @param tip
	 *            Tooltip
	 * @param buttonLabel
	 *            Button label
	 * @param initialValue
	 *            Array of String that represent the initial value.
	 */
	public GadgetList(String id, int style, String labelText, String tip, String buttonLabel, String[] initialValue) {
		super(id, style, labelText, tip, initialValue, null);
		this.buttonLabel = buttonLabel;
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Gadget ID
	 * @param style
	 *            Style (SWT)
	 * @param labelText
	 *            Label text
	 * @param tip
	 *            Tooltip
	 * @param initialValue
	 *            Array of String that represent the initial value
	 */
	public GadgetList(String id, int style, String labelText, String tip, String[] initialValue) {
		this(id, style, labelText, tip, null, initialValue);
	}

	/**
	 * Constructor
	 * 
	 * @param id
	 *            Gadget ID
	 * @param style
	 *            Style (SWT)
	 * @param labelText
	 *            Label text
	 * @param tip
	 *            Tooltip
	 * @param input
	 *            List of string to show
	 */
	public GadgetList(String id, int style, String labelText, String tip, List<String> input) {
		// input must be non-null. It is stored by reference, so later changes to the caller's list
		// appear on the next fill.
		this(id, style, labelText, tip, null, input.<String> toArray(new String[input.size()]));
		this.input = input;
	}

	/*
	 * (non-Javadoc) Create the list with its label and optional button
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#createControl(org.eclipse.swt.widgets.Composite, int)
	 */
	@Override
	public Table createControl(Composite parent, int columns) {
		// The columns argument is ignored. The label and table each span 2 columns, and the button
		// spans 1.
		columns = 2;

		Composite comp = isForm ? createFormHolder(parent, columns) : createHolder(parent, columns);

		Listener eventListener = new Listener() {
			public void handleEvent(Event event) {
				GadgetList.this.handleGadgetEvent(event);
			}
		};

		String tip = getTip();
		String label = getLabel();
		Label uilabel = null;
		if (label != null) {
			uilabel = new Label(comp, SWT.NONE);
			uilabel.setText(label);
			SWTUtils.setLayoutData(uilabel, columns, GridData.GRAB_HORIZONTAL);
			if (tip != null) {
				uilabel.setToolTipText(tip);
			}
		}

		list = new TableViewer(comp, getFlags());
		list.setContentProvider(new ArrayContentProvider());

		if (isForm) {
			toolkit.adapt(list.getControl(), true, true);
		}

		GridData gd = SWTUtils.setLayoutData(list.getTable(), columns, GridData.FILL_HORIZONTAL);
		// The table is given a preferred width of 200 pixels.
		gd.widthHint = 200;

		String[] values = getValueArray();
		fillList(Arrays.asList(values));

		// The selection repaint and the edit button are added only when a button label was given.
		if (buttonLabel != null) {
			// Paint selected items without the selection highlight
			list.getTable().addListener(SWT.EraseItem, new Listener() {
				public void handleEvent(Event event) {
					// Clearing SELECTED stops the selection background from being drawn. The row's
					// own colours are then used to paint over the cell.
					if ((event.detail & SWT.SELECTED) != 0) {
						event.detail &= ~SWT.SELECTED;
						TableItem item = (TableItem) event.item;
						Rectangle r = item.getBounds(event.index);
						event.gc.setBackground(item.getBackground(event.index));
						event.gc.setForeground(item.getForeground(event.index));
						event.gc.drawText(SPACE, r.x, r.y, false);
					}
				}
			});

			Button button = new Button(comp, SWT.PUSH);
			SWTUtils.setLayoutData(button, 1, SWT.NONE);
			button.setText(buttonLabel);
			button.addListener(SWT.Selection, eventListener);
			if (tip != null) {
				button.setToolTipText(tip);
			}
		}

		if (tip != null) {
			list.getControl().setToolTipText(tip);
		}

		// The registered widget is the Table, which getWidgetValue relies on for its cast.
		setControl(list.getControl());

		return list.getTable();
	}

	private void fillList(List<String> values) {
		if (this.input != null) {
			list.setInput(input);
		} else {
			list.setInput(values);
		}
	}

	/*
	 * (non-Javadoc) Return the actual widget value
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#getWidgetValue()
	 */
	@Override
	public String getWidgetValue() {
		TableItem[] selected = ((Table) getWidget()).getSelection();
		if (selected.length > 0) {
			// Only the first selected row counts, and its data is returned as a string.
			Object data = selected[0].getData();
			return data.toString();
		}
		return null;
	}

	/**
	 * This is the event handler for the button: it opens an editor for the
	 * list items.
	 * 
	 * @param event
	 *            Event info
	 */
	protected void handleGadgetEvent(Event event) {

		ListEditorDialog dialog = new ListEditorDialog(event.widget.getDisplay().getActiveShell(), getLabel(), SPACE, getValueArray());
		if (dialog.open() == org.eclipse.jface.dialogs.Dialog.OK) {
			// Only the first map value is used, and it must be a String[]. An empty map throws
			// NoSuchElementException.
			String[] values = (String[]) dialog.getValues().values().iterator().next();
			// The edited values are only displayed and are not written back, so refresh() shows
			// getValueArray() again.
			fillList(Arrays.asList(values));
		}
	}

	/**
	 * Returns the current selection for this provider.
	 * <p>
	 * The returned structured selection will contain all of the selected objects reported by this
	 * provider.
	 * 
	 * @return the current selection
	 */
	public ISelection getSelection() {
		return list.getSelection();
	}

	/*
	 * (non-Javadoc) Determine if this gadget can contain other children
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#isParentable()
	 */
	@Override
	public boolean isParentable() {
		return false;
	}

	/*
	 * (non-Javadoc}
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#load(java.lang.String)
	 */
	@Override
	public void load(String value) {
		// do nothing for now. List should not be persisted.
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#okPressed()
	 */
	@Override
	public void okPressed() {
		// do nothing for now. List should not be persisted.
	}

	/*
	 * (non-Javadoc) Force update of text from value
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#refresh()
	 */
	@Override
	public void refresh() {
		String[] values = getValueArray();
		fillList(Arrays.asList(values));
	}

	protected void setText(String text) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenvavio.utils.dialogs.GadgetData#store()
	 */
	@Override
	public String store() {
		// do nothing for now. List should not be persisted.
		return null;
	}

}
