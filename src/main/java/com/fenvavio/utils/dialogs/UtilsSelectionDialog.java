/*
 * A titled dialog that shows the strings passed to setData as a single-choice list and records the
 * chosen entry for getSelection. createDialogArea builds a three-column grid with the list
 * spanning all columns, fills the list from the array, then hooks up context help. setData must be
 * called before the dialog opens, because the fill step iterates the array directly. The title is
 * formatted with the project name, and the message with the project name and the number of
 * entries.
 */
package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.help.HelpContextHelper;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class UtilsSelectionDialog extends TitleAreaDialog implements HelpListener  {

	private final String title;
	private final String message;
	private String[] fileList;
	private final String projectName;
	private String helpContextID = null;
	
	/**
	 * Created in createDialogArea; saveChanges uses identity against this field to tell list
	 * events from others.
	 */
	List list;
	/**
	 * Stays null until a row is chosen, then holds the text of the first selected item.
	 */
	private String selection;

	public UtilsSelectionDialog(Shell parentShell, final String title, final String message, final String projectName) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.projectName = projectName;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);

		Composite comp = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 3;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
		comp.setFont(parent.getFont());

		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			// A double-click or Enter on a row records it and closes the dialog as if OK had been
			// pressed.
			public void widgetDefaultSelected(SelectionEvent se) {
				saveChanges(se.widget);
				okPressed();
			}

			public void widgetSelected(SelectionEvent se) {
				saveChanges(se.widget);
			}
		};

		list = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		GridData gd = setLayoutData(list, 3);
		gd.heightHint = 100;
		gd.widthHint = 350;
		list.setLayoutData(gd);
		list.addSelectionListener(selectionAdapter);

		// Must follow the list's creation, because it adds the items to that widget.
		intializeWidgets();

		initHelp(main);

		return comp;
	}

	public String getSelection() {
		return selection;
	}

	@Override
	public void helpRequested(HelpEvent helpEvent) {
		if (helpContextID != null) {
			PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpContextID);
		}
	}

	public void initHelp(Composite comp) {
		// Help is wired to the dialog area, and the help button shown, only when a context id was
		// built.
		helpContextID = HelpContextHelper.buildHelpContextID("qsbinary");

		if (helpContextID != null) {
			comp.addHelpListener(this);
			setHelpAvailable(true);
		}

	}

	private void intializeWidgets() {
		for (String element : fileList) {
			list.add(element);
		}

		// A single entry is preselected and saved, so getSelection returns it even if the user
		// never clicks.
		if (list.getItemCount() == 1) {
			list.select(0);
			saveChanges(list);
		}
		
		setTitle(String.format(title, projectName));
		// The project name is the first format argument and the entry count the second; for
		// example, three files pass 3.
		setMessage(String.format(message, projectName, fileList.length));
	}

	private void saveChanges(Widget widget) {
		// Events from any other widget leave the stored selection unchanged.
		if (widget == list) {
			String[] selected = list.getSelection();
			if (selected == null || selected.length == 0) {
				selection = null;
			} else {
				selection = selected[0];
			}
		}

	}

	public void setData(String[] files) {
		fileList = files;
	}

	/**
	 * Returns the same GridData it attached, so the caller can add size hints to it afterwards.
	 */
	private GridData setLayoutData(Control control, int columns) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		control.setLayoutData(gd);
		return gd;
	}
}
