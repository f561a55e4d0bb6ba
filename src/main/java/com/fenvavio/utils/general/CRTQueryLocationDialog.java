/*
 * Dialog that lists candidate source files for a function's definition and records which one the
 * user picks. setData must supply the file array before the dialog opens, because createDialogArea
 * fills the list and builds the message from it. A single click stores the selected entry. A
 * double click, which is the default selection, stores it and closes the dialog with OK.
 * getSelectedFile then returns that entry, or null if nothing was selected.
 */
package com.fenvavio.utils.general;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class CRTQueryLocationDialog extends TitleAreaDialog {
	/**
	 * A function foo found in 3 files gives "Definition of foo found in 3 files. Select source
	 * file to open".
	 */
	private final static String  MESSAGE =  "Definition of %1$s found in %2$d files. Select source file to open";
	
	private final String functionName;
	private String[] fileList;
	private String selectedFile;

	/**
	 * Package-visible, and compared by identity in saveChanges to recognise events from this list.
	 */
	List list;

	

	public CRTQueryLocationDialog(Shell parentShell, String functionName) {
		super(parentShell);
		this.functionName = functionName;
		setHelpAvailable(false);
	}	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);
	    // The list spans all three columns, so it fills the whole grid row.
	    int columns = 3;
	    Composite comp = new Composite(main, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.makeColumnsEqualWidth = true;
	    layout.numColumns = columns;
	    layout.verticalSpacing = 10;
	    comp.setLayout(layout);
	    comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setFont( parent.getFont() );
		
		// A selection listener
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent se) {
				saveChanges(se.widget);
				okPressed();
			}

			@Override
			public void widgetSelected(SelectionEvent se) {
				saveChanges(se.widget);
			}
		};
		
		// List
		list = new List(comp, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);		
		GridData gd = setLayoutData(list, columns);
		// Size hints give the list a usable initial area of about 350 by 100 pixels, and it
		// scrolls vertically beyond that.
		gd.heightHint = 100;
		gd.widthHint = 350;
		list.setLayoutData(gd);
		list.addSelectionListener(selectionAdapter);
	
		
		intializeWidgets();
		initHelp(main);
		// Returns the inner grid composite and not main.
		return comp;
	}
	
	public String getSelectedFile() {
		return selectedFile;
	}
	
	public void initHelp(Composite comp) {
	}

	private void intializeWidgets() {
		// fileList must be set through setData before the dialog area is created.
		for(String element : fileList){
		  list.add(element);
		}
		setTitle(functionName);
		setMessage( String.format( MESSAGE, functionName, fileList.length));
	}

	private void saveChanges(Widget widget) {
		if (widget == list) {
			String[] selected = list.getSelection();
			// An empty selection clears selectedFile, so an earlier pick does not survive a
			// deselect.
			if (selected == null || selected.length == 0) {
				selectedFile = null;
				return;
			}
			selectedFile = selected[0];
		} 
	}
	
	public void setData(String[] files) {
		this.fileList = files; 
	}
	
	/**
	 * This will size and align the control that associated with GridData
	 * 
	 * @param control
	 * @param columns
	 * @return
	 */
	private GridData setLayoutData(Control control, int columns) {
		// FILL_HORIZONTAL stretches the control across the dialog width. The GridData is returned
		// so the caller can add size hints.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		control.setLayoutData(gd);
		return gd;
	}
	
}
