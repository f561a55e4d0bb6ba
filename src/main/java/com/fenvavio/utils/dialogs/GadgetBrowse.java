/*
 * Provides a read-only combo field whose button opens a file chooser, using the value array as
 * filter extensions and location as the start folder. createControl makes every child of the
 * combo's parent a file drop target. All of them share one lazily created adapter that puts the
 * first dropped path into the field. Any text change, whether typed, dropped or browsed, notifies
 * the gadget listeners. handleGadgetEvent answers button events by opening a FileDialog seeded
 * with the current combo text.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Widget;

/**
 * Browse dialog field for selecting a file
 */
public class GadgetBrowse extends GadgetButtonField {
	private static final String BUTTON_LABEL = Messages.getString("GadgetBrowse.0"); //$NON-NLS-1$

	/**
	 * Start folder for the file chooser, exposed through getLocation.
	 */
	private final String location;
	/**
	 * Created on first use in getDropTargetAdapter and then shared by every drop target of this
	 * field.
	 */
	protected DropTargetAdapter dropTargetAdapter = null;

	/**
	 * Constructor
	 * 
	 * @param id
	 *            The property id
	 * @param label
	 *            The label
	 * @param tip
	 *            The tool tip
	 * @param values
	 *            The filter extensions of the file dialog
	 * @param initialValue
	 *            The initial value
	 * @param location
	 *            The location
	 */
	public GadgetBrowse(final String id, final String label, final String tip, final String values[], final String initialValue, final String location) {
		super(id, SWT.READ_ONLY, label, tip, BUTTON_LABEL, initialValue);
		setValueArray(values);
		this.location = location;
	}

	/**
	 * The extra init flag is only forwarded to the base constructor.
	 */
	public GadgetBrowse(final String id, final String label, final String tip, final String values[], final String initialValue, final String location, boolean init) {
		super(id, SWT.READ_ONLY, label, tip, BUTTON_LABEL, initialValue, init);
		setValueArray(values);
		this.location = location;
	}
	
	private void addDropSupport(Control dropComp, final Combo dropCombo) {
		// Accepts move or default drops and only file-list data.
		DropTarget dt = new DropTarget(dropComp, DND.DROP_MOVE | DND.DROP_DEFAULT);
		dt.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dt.addDropListener(getDropTargetAdapter(dropCombo));
	}

	@Override
	public Combo createControl(final Composite parent, final int columns) {
		Combo combo = super.createControl(parent, columns);
		Composite comboParent = combo.getParent();
		// Every child of that parent is registered, not just the combo, so drops onto neighbouring
		// controls also fill the field.
		Control[] kids = comboParent.getChildren();
		for (Control kid : kids) {
			addDropSupport(kid, combo);
		}
		/*
		 * Notify listeners whenever the text changes
		 */
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				notifyListeners();
			}
		});
		return combo;
	}
	
    private DropTargetAdapter getDropTargetAdapter(final Combo dropCombo) {
		if (dropTargetAdapter == null) {
			dropTargetAdapter = new DropTargetAdapter() {
				@Override
				public void drop(DropTargetEvent event) {
					String[] fileList = null;
					FileTransfer ft = FileTransfer.getInstance();
					// event.data is read only for a file transfer, where it holds an array of path
					// strings.
					if (ft.isSupportedType(event.currentDataType)) {
						fileList = (String[]) event.data;
					}
					// When several files are dropped, only the first is kept; dropping a.txt and
					// b.txt sets a.txt.
					if (fileList != null && fileList.length > 0) {
						setText(fileList[0]);
					}
				}
			};
		}
		return dropTargetAdapter;
	}
	
	/**
	 * @return The initial location of the browse dialog
	 */
	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public void handleGadgetEvent(final Event event) {
		// The base class handles the event first; the browse step runs after it.
		super.handleGadgetEvent(event);
		Widget widget = event.widget;

		// Any Button event reaching here is treated as a browse click.
		if (widget instanceof Button) {
			// Create and configure the "Open" dialog box
			FileDialog dlg = new FileDialog(widget.getDisplay().getActiveShell(), SWT.OPEN);
			dlg.setText(getLabel());
			String curFile = ((Combo)getWidget()).getText();
			dlg.setFilterExtensions(getValueArray());
			// Preselects the combo's current text so the chooser opens on that file.
			dlg.setFileName(curFile);
			dlg.setFilterPath(getLocation());
			// Display dialog and set widget
			String filename = dlg.open();
			// A null result means the chooser was cancelled, so the field keeps its text.
			if (filename != null) {
				setText(filename);
			}
		}
	}
}
