package com.fenvavio.utils.gui;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.swt.widgets.Shell;

/**
 * Editor that supplies a replacement string through a dialog; root is passed alongside the current
 * value for implementations to use.
 */
public interface ICustomFieldEditor {

	/**
	 * @return the name for the editor.
	 */
	public abstract String getName();

	/**
	 * Displays a dialog to allow the user to select/edit a value.
	 * @param shell the parent shell for the dialog
	 * @param selectedValue the currently selected value
	 * @return a replacement value
	 */
	public abstract String getNewInputValue(Shell shell,IWorkspaceRoot root, String selectedValue);

}
