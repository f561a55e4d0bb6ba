package com.fenvavio.utils.prefs;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.gui.CRTListFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the binary and library directories.
 */
public class DirectoriesPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "com.fenvavio.utils.prefs.DirectoriesPrefPage";

	private IPropertyChangeListener binDirsListener;

	public DirectoriesPrefPage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to manipulate various
	 * types of preferences. Each field editor knows how to save and restore itself.
	 */
	@Override
	public void createFieldEditors() {
		final CRTListFieldEditor binDirsEditor = instantiateListEditor(IUtilsConstants.P_BIN_DIRS, Messages.getString("UtilsPrefPage.2")); //$NON-NLS-1$
		instantiateListEditor(IUtilsConstants.P_LIB_DIRS, Messages.getString("UtilsPrefPage.4")); //$NON-NLS-1$

		// The listener is added to the shared store each time the page builds its editors, and
		// removed when the page is disposed. The parent check skips reloading once the page's
		// controls are disposed.
		binDirsListener = event -> {
			// Reload the bin directories list when its preference changes
			if (IUtilsConstants.P_BIN_DIRS.equals(event.getProperty()) && getFieldEditorParent() != null && !getFieldEditorParent().isDisposed()) {
				// The list is cleared first, then refilled from the store, so a reload replaces
				// the shown entries.
				binDirsEditor.getListControl(getFieldEditorParent()).removeAll();
				binDirsEditor.load();
			}
		};
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(binDirsListener);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Null when the page was disposed before its editors were built.
		if (binDirsListener != null)
			Activator.getDefault().getPreferenceStore().removePropertyChangeListener(binDirsListener);
	}

	@Override
	public void init(final IWorkbench workbench) {
	}

	private CRTListFieldEditor instantiateListEditor(final String prefName, final String title) {
		final CRTListFieldEditor listEditor = new CRTListFieldEditor(prefName, title, getFieldEditorParent());
		listEditor.setMode(CRTListFieldEditor.DIR_MODE);
		listEditor.setNewObjectTitle(Messages.getString("UtilsPrefPage.0")); //$NON-NLS-1$
		listEditor.setNewObjectMessage(Messages.getString("UtilsPrefPage.1"));//$NON-NLS-1$
		addField(listEditor);
		return listEditor;
	}
}
