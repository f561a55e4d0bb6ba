package com.fenvavio.utils.dialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick one workspace project; getResult() holds the chosen project's name. The list
 * is shown sorted by name.
 */
public class BrowseProjectDialog extends ElementListSelectionDialog {

	public BrowseProjectDialog(Shell parent, String title, String message) {
		super(parent, new LabelProvider());
		setTitle(title);
		setMessage(message);
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		String[] names = new String[projects.length];
		for (int i = 0; i < projects.length; i++)
			names[i] = projects[i].getName();
		setElements(names);
	}
}
