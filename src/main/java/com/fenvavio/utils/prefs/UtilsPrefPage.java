/*
 * Builds a grid-layout preference page on the Utils plug-in store, with one field editor per
 * preference. createFieldEditors creates the editors and puts the two quick-start navigator
 * options in one group. The base class then calls initialize, which loads the stored values and
 * greys out the navigator-state checkbox when the stored link value is false. After that, the link
 * checkbox's valueChanged keeps the state checkbox enabled only while the link box is checked. The
 * diagnostics box appears only when that preference is already true, and the window-manager field
 * only on Linux.
 */
package com.fenvavio.utils.prefs;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.gui.CRTListFieldEditor;
import com.fenvavio.utils.gui.SWTUtils;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class UtilsPrefPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Label and stored-value pairs for the logger-level combo; the stored value is the enum
	 * constant's name, so ERROR here matches the default that PrefInitializer sets.
	 */
	private static final String[][] errorLevels = new String[][] { new String[] { Messages.getString( "UtilsPrefPage.18" ), IUtilsConstants.DebugLevelPreference.DEBUG.toString() }, //$NON-NLS-1$
			new String[] { Messages.getString( "UtilsPrefPage.19" ), IUtilsConstants.DebugLevelPreference.INFO.toString() }, //$NON-NLS-1$
			new String[] { Messages.getString( "UtilsPrefPage.20" ), IUtilsConstants.DebugLevelPreference.WARNING.toString() }, //$NON-NLS-1$
			new String[] { Messages.getString( "UtilsPrefPage.21" ), IUtilsConstants.DebugLevelPreference.ERROR.toString() } //$NON-NLS-1$
	};
	
	/** This group controls the state of the link option dependency */
	private Group linkWithEditorGroup;

	/** The field that control if links are linked */
	private BooleanFieldEditor linkWithEditorField;
	
	/** The field that control if link navigation state is enforced */
	private BooleanFieldEditor linkWithEditorForceField;
	
	public UtilsPrefPage() {
		super(GRID);
		// Use the Utils plugin preference store:
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#initialize()
     */
    @Override
    protected void initialize()
    {
        // Must run first: it binds each editor to the page store and loads the stored values that
        // the enablement below depends on.
        super.initialize();

        if ( linkWithEditorForceField != null )
        {
            // Reads the store, not the checkbox: with QUICKSTART_NAVIGATOR_LINK stored as false,
            // the state checkbox opens greyed out inside its group.
            final boolean setEnablementAtStartup = getPreferenceStore().getBoolean( linkWithEditorForceField.getPreferenceName() );
            if ( linkWithEditorField != null && linkWithEditorGroup != null )
            {
            	linkWithEditorField.setEnabled( setEnablementAtStartup, linkWithEditorGroup );
            }
        }
    }
	
	/**
	 * Creates the field editors. Field editors are abstractions of the common
	 * GUI blocks needed to manipulate various types of preferences. Each field
	 * editor knows how to save and restore itself.
	 */
	@Override
	public void createFieldEditors() {
        // The check runs each time the page is built, so if the user clears the diagnostics box
        // and saves, the box is gone the next time the page opens.
        final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        final boolean additional = store.getBoolean( IUtilsConstants.ADDITIONAL_DIAGNOSTICS );
        if ( additional )
        {
            addField( new BooleanFieldEditor( IUtilsConstants.ADDITIONAL_DIAGNOSTICS, Messages.getString( "UtilsPrefPage.17" ), getFieldEditorParent() ) ); //$NON-NLS-1$
        }
		
        // Both navigator checkboxes use this group as their parent, and setEnabled must receive it
        // to reach their controls.
        linkWithEditorGroup = SWTUtils.createStandardGroup( getFieldEditorParent(), Messages.getString( "UtilsPrefPage.7" ), 3 ); //$NON-NLS-1$
		
		// This editor stores QUICKSTART_NAVIGATOR_LINK; linkWithEditorField below stores
		// QUICKSTART_NAVIGATOR_STATE.
		linkWithEditorForceField = new BooleanFieldEditor( IUtilsConstants.QUICKSTART_NAVIGATOR_LINK, 
				Messages.getString( "UtilsPrefPage.5" ), linkWithEditorGroup ) { //$NON-NLS-1$
			@Override
			protected void valueChanged( final boolean oldValue, final boolean newValue ) {
				super.valueChanged( oldValue, newValue );
				// linkWithEditorField is read when the user toggles this box, not when this editor
				// is built, so it refers to the editor assigned below; checking the box enables it
				// and clearing the box disables it.
				linkWithEditorField.setEnabled( newValue, linkWithEditorGroup );
			}
		};
		addField( linkWithEditorForceField );
		

		linkWithEditorField = new BooleanFieldEditor( IUtilsConstants.QUICKSTART_NAVIGATOR_STATE, 
				Messages.getString( "UtilsPrefPage.6" ), linkWithEditorGroup ); //$NON-NLS-1$


		addField( linkWithEditorField );
		
		// The remaining editors sit directly on the page parent, outside the link group.
		addField(new BooleanFieldEditor(IUtilsConstants.P_SHOW_VERBOSE_ERRORS, Messages.getString("UtilsPrefPage.8"), getFieldEditorParent()));
		addField(new BooleanFieldEditor(IUtilsConstants.P_AUTO_HIDE_DEBUG_VIEW, Messages.getString("UtilsPrefPage.9"), getFieldEditorParent()));
		
		addField(new BooleanFieldEditor(IUtilsConstants.P_ENABLE_DATA_COLLECTION, Messages.getString("UtilsPrefPage.10"), getFieldEditorParent()));
		
		addField(new StringFieldEditor(IUtilsConstants.P_COMMAND_PROMPT, Messages.getString("UtilsPrefPage.11"), getFieldEditorParent()));
		
		addField(new DirectoryFieldEditor(IUtilsConstants.WIZARD_HOME_DIR, Messages.getString("UtilsPrefPage.12"), getFieldEditorParent()));
		
		// Matches PrefInitializer, which sets a window-manager default only on Linux.
		if (Utils.isLinux()) {
			addField(new StringFieldEditor(IUtilsConstants.P_LINUX_WINDOW_MANAGER, Messages.getString("UtilsPrefPage.13"), getFieldEditorParent()));
		}
		
		// Accepts integers only; the default from PrefInitializer is 5000.
		addField(new IntegerFieldEditor(IUtilsConstants.P_SPAWNER_TIMEOUT, Messages.getString("UtilsPrefPage.14"),  getFieldEditorParent()));
		
		addField(new BooleanFieldEditor(IUtilsConstants.P_EXTENDED_TOOLS_SUPPORT, Messages.getString("UtilsPrefPage.15"), getFieldEditorParent()));
		
		
		
		addField(new ComboFieldEditor(IUtilsConstants.P_LOGGER_DEBUG_LEVEL, Messages.getString("UtilsPrefPage.16"), errorLevels, getFieldEditorParent()));
		
		
		
		
	}

	/**
	 * Nothing to set up here; the constructor already assigns the preference store.
	 */
	@Override
	public void init(final IWorkbench workbench) {
	}
	

	/**
	 * Helper to create a list edit field for bin and lib dirs.
	 * @param prefName preference name
	 * @param title title
	 */
	private void instantiateListEditor(final String prefName, final String title) {
		final CRTListFieldEditor listEditor = new CRTListFieldEditor(prefName, title,
				getFieldEditorParent());
		listEditor.setMode(CRTListFieldEditor.DIR_MODE);
		listEditor.setNewObjectTitle(Messages.getString("UtilsPrefPage.0")); //$NON-NLS-1$
		listEditor.setNewObjectMessage(Messages.getString("UtilsPrefPage.1"));//$NON-NLS-1$
		addField(listEditor);
	}
}
