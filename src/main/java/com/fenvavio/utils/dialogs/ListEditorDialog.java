package com.fenvavio.utils.dialogs;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.gui.CRTListEditor;
import com.fenvavio.utils.gui.ICustomFieldEditor;
import com.fenvavio.utils.gui.SWTUtils;
import com.fenvavio.utils.help.HelpContextHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class ListEditorDialog extends TitleAreaDialog implements HelpListener {
	/**
	 * Each mode constant is a distinct bit, so OR-ed values stay separable; for example FILE_MODE
	 * | MODE_ADD_QUOTES gives 65568. The mode is passed unchanged to every CRTListEditor.
	 */
	public static final int TEXT_MODE = 1, DIR_MODE = 8;
	public static final int CONTAINER_MODE = 2;
	public static final int RESOURCE_MODE = 16;
	public static final int FILE_MODE = 32;
	public static final int CUSTOM_MODE = 32768;
	public static final int MODE_ADD_QUOTES = 65536;
	String helpContextID; // help context to use if user hits Help
	protected String dialogTitle; // User setable title to be displayed
	protected String dialogMessage; // User setable message to be displayed;
	int mode; // what mode to display
	protected String labelText; // Optional label text to use for each entry
	ICustomFieldEditor customEditor;

	private Map<String, CRTListEditor> listEditors;
	private Map<String, String[]> valuesMap;

	private Map<String, String[]> newValuesMap;

	/**
	 * Create a ListEditorDialog, with standard setting.
	 *
	 * @param parentShell parent shell to be used for the dialog
	 * @param title       String Title to be used for the dialog
	 * @param message     String Message to be displayed for the dialog
	 * @param valuesMap   Map<String,String[]> values to be preloaded into the dialog text entry
	 * @param mode        int mode (Text, Dir, File) to use for dialog
	 */
	public ListEditorDialog(Shell parentShell, String title, String message, String label, Map<String, String[]> valuesMap,
			int mode, ICustomFieldEditor editor) {
		super(parentShell);

		this.dialogTitle = title;
		this.dialogMessage = message;
		this.valuesMap = valuesMap;
		this.labelText = label;
		this.mode = mode;
		this.customEditor = editor;
	}

	/** Create a ListEditorDialog, with standard setting. */
	public ListEditorDialog(Shell parentShell, String title, String message, String[] valueArray) {
		// The single entry has a null key. A one-entry map takes the no-tab path in
		// createDialogArea, so the null name is never used as tab text, and getValues returns the
		// edited list under the key null.
		this(parentShell, title, message, Collections.singletonMap(null, valueArray));
	}

	/**
	 * Create a ListEditorDialog.
	 *
	 * @param parentShell parent shell to be used for the dialog
	 * @param title       String Title to be used for the dialog
	 * @param message     String Message to be displayed for the dialog
	 * @param valuesMap   Map<String,String[]> values to be preloaded into the dialog
	 */
	public ListEditorDialog(Shell parentShell, String title, String message, Map<String, String[]> valuesMap) {
		this(parentShell, title, message, valuesMap, TEXT_MODE);
	}

	/** Create a ListEditorDialog. */
	public ListEditorDialog(Shell parentShell, String title, String message,
			Map<String, String[]> valuesMap, int mode) {
		this(parentShell, title, message, valuesMap, mode, null);
	}

	/**
	 * Create a ListEditorDialog.
	 *
	 * @param parentShell parent shell to be used for the dialog
	 * @param title       String Title to be used for the dialog
	 * @param message     String Message to be displayed for the dialog
	 * @param valuesMap   Map<String,String[]> values to be preloaded into the dialog
	 * @param mode        int mode (Text, Dir, File) to use for dialog
	 * @param label       String label text passed to the list editor
	 */
	public ListEditorDialog(Shell parentShell, String title, String message,
			Map<String, String[]> valuesMap,
			int mode, String label) {
		this(parentShell, title, message, label, valuesMap, mode, null);
	}

	/** Set a context help ID to be used if the Help button is hit */
	public void addHelp(String contextid) {
		helpContextID = contextid;
	}

	/**
	 * @see Window#createContents(Composite)
	 */
	@Override
	public Control createContents(Composite parent) {
		// The title area exists only after the superclass builds the contents, so the title,
		// message and image are set afterwards.
		Control control = super.createContents(parent);

		setHelpAvailable(false);

		if (dialogTitle != null) {
			setTitle(dialogTitle);
		}

		if (dialogMessage != null) {
			setMessage(dialogMessage);
		}


		setTitleImage(Activator.getDefault().getImage("icon_64x64.png"));

		return control;
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite main = (Composite) super.createDialogArea(parent);

		int columns = 2;
		Composite editingArea = SWTUtils.createStandardComposite(main, columns);
		GridLayout layout = (GridLayout) editingArea.getLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.marginRight = 5;
		layout.marginLeft = 5;
		layout.verticalSpacing = 10;



		// Any size other than one, including zero, gets a tab folder. An empty map gives an empty
		// folder, and OK then yields an empty map. Tab order follows the iteration order of the
		// caller's map.
		int size = valuesMap.size();
		listEditors = new HashMap<>();
		if (size != 1) {
			TabFolder tabFolder = new TabFolder(editingArea, SWT.TOP);
			GridData gd = new GridData(GridData.FILL_BOTH);
			tabFolder.setLayoutData(gd);
			for (Map.Entry<String, String[]> entry : valuesMap.entrySet()) {
				String name = entry.getKey();
				String[] values = entry.getValue();
				TabItem tItem = new TabItem(tabFolder, SWT.NONE);
				tItem.setText(name);
				Composite comp = SWTUtils.createStandardComposite(tabFolder, 2);
				comp.setFont(parent.getFont());
				CRTListEditor listEditor = new CRTListEditor(comp, mode, Messages.getString("ListEditorDialog.0"),
						labelText, values, customEditor);
				listEditor.setNewObjectTitle(dialogTitle);
				listEditor.doLoad();
				// Editors are keyed by the same names as the input, so okPressed returns values
				// under the original keys.
				listEditors.put(name, listEditor);
				tItem.setControl(comp);
			}

		} else {
			Composite comp = SWTUtils.createStandardComposite(editingArea, 2);
			CRTListEditor listEditor = new CRTListEditor(comp, mode, Messages.getString("ListEditorDialog.0"),
					labelText, valuesMap.values().iterator().next(), customEditor);
			listEditor.setNewObjectTitle(dialogTitle);
			listEditor.doLoad();
			listEditors.put(valuesMap.keySet().iterator().next(), listEditor);
		}


		// addHelp must be called before the dialog opens, since the listener is attached only
		// while the dialog area is built.
		if (helpContextID != null) {
			main.addHelpListener(this);
			setHelpAvailable(true);
		} else {
			setHelpAvailable(false);
		}

		return editingArea;

	}

	/**
	 * Dispose of any resources we've allocated that are not automatically disposed by SWT.
	 */
	protected void dispose() {

	}

	/** Respond to help requests. */
	@Override
	public void helpRequested(HelpEvent helpEvent) {
		{ // Bring up the help page.
			HelpContextHelper.displayHelp(helpContextID);
		}
	}

	/** Respond to the OK button being pressed by collecting the edited values. */
	@Override
	protected void okPressed() {
		// The result map is built only here, so getValues returns null if the dialog was cancelled
		// or not yet confirmed.
		newValuesMap = new HashMap<>();
		for (Map.Entry<String, CRTListEditor> entry : listEditors.entrySet()) {
			String name = entry.getKey();
			CRTListEditor listEditor = entry.getValue();
			newValuesMap.put(name, listEditor.getValues());
		}
		// The superclass closes the dialog and disposes the editors, so the values are read before
		// this call.
		super.okPressed();
	}

	/** Set the Dialog message to be displayed */
	public void setDialogMessage(String message) {
		dialogMessage = message;
	}

	/** Set the Dialog title to be displayed */
	public void setDialogTitle(String title) {
		dialogTitle = title;
	}

	/** Get the values chosen by the user */
	public Map<String, String[]> getValues() {
		return newValuesMap;
	}
}
