/*
 * Provides a read-only combo field whose button opens a BrowseProjectDialog titled from the
 * field's label and tip, and takes the first String in its result. The drop and notify wiring
 * matches the file field. Every child of the combo's parent accepts file-list drops, and the first
 * dropped path becomes the text. Every text change notifies listeners. shouldFillCombo returns
 * true to switch on that behaviour in the base class.
 */
package com.fenvavio.utils.dialogs;

import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Widget;

/**
 * Browse dialog field for selecting a project
 */
public class GadgetBrowseProject extends GadgetButtonField {
	private static final String BUTTON_LABEL = Messages.getString("GadgetBrowse.0"); //$NON-NLS-1$

	private final String location;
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
	 *            The value array of the field
	 * @param initialValue
	 *            The initial value
	 * @param location
	 *            The location
	 */
	public GadgetBrowseProject(
		final String id,
		final String label,
		final String tip,
		final String values[],
		final String initialValue,
		final String location)
	{
		super(id, SWT.READ_ONLY, label, tip, BUTTON_LABEL, initialValue);
		setValueArray(values);
		this.location = location;
	}

	private void addDropSupport(Control dropComp, final Combo dropCombo) {
		// Drops here still carry file paths, not project names.
		DropTarget dt = new DropTarget(dropComp, DND.DROP_MOVE | DND.DROP_DEFAULT);
		dt.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		dt.addDropListener(getDropTargetAdapter(dropCombo));
	}

	@Override
	public Combo createControl (final Composite parent, final int columns) {
		Combo combo = super.createControl(parent, columns);
		Composite comboParent = combo.getParent();
		Control[] kids = comboParent.getChildren();
		// Every sibling of the combo becomes a drop target that shares one adapter.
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
		// The adapter is created once and reused, so later calls return the same instance.
		if (dropTargetAdapter == null) {
			dropTargetAdapter = new DropTargetAdapter() {
				@Override
				public void drop(DropTargetEvent event) {
					String[] fileList = null;
					FileTransfer ft = FileTransfer.getInstance();
					if (ft.isSupportedType(event.currentDataType)) {
						fileList = (String[]) event.data;
					}
					// Only the first dropped path is used; an empty or non-file drop leaves the
					// text alone.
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
	public String getLocation () 
	{
		return location;
	}

	@Override
	public void handleGadgetEvent(final Event event) {
		super.handleGadgetEvent(event);
		Widget widget = event.widget;
		
		

		if (widget instanceof Button) 
		{
			BrowseProjectDialog dlg = new BrowseProjectDialog(widget.getDisplay().getActiveShell(), getLabel(),getTip());
			// Only OK applies a choice; Cancel leaves the field unchanged.
			if (dlg.open() == Window.OK)
			{
				// Result entries that are not Strings are skipped, and the loop stops at the first
				// String.
				for (Object obj: dlg.getResult())
				{
					/* Just want the first one in this case */
					if (obj instanceof String)
					{
						setText(((String)obj));
						break;
					}
				}
			}
		}
	}

	/**
	 * Hook read by the base class; returning true switches on its combo filling for this field.
	 */
	@Override
	protected boolean shouldFillCombo() {
		return true;
	}

}
