package com.fenvavio.utils.license.extension;

import com.fenvavio.utils.dialogs.GadgetData;
import com.fenvavio.utils.dialogs.GadgetDialog;
import com.fenvavio.utils.dialogs.GadgetGroup;
import com.fenvavio.utils.dialogs.GadgetLink;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractUpgradeCheck implements IUpgradeCheck
{	
	public void displayUpgradeMessage(Shell parent, String title, String message, String openText)
	{
		// The event text is opened with whatever program the operating system associates with it.
		Listener listener = new Listener() {
			public void handleEvent(Event event)
			{
				Program.launch(event.text);
			}
		};
		
		
		GadgetData[] data = new GadgetData[] 
			{
				new GadgetGroup("Upgrade"),
				new GadgetLink(0, null, openText, listener),
				new GadgetGroup()
			};

		GadgetDialog dialog = new GadgetDialog(parent, title, message);
		dialog.setData(data);
		dialog.open();
	}

	/**
	 * A null list allows every feature, even a null requirement, while an empty list allows none.
	 * String.matches needs the whole name to match, so "mem.*" matches "memconfigedit" but "mem"
	 * does not.
	 */
	public boolean isFeatureSupported(String requirement)
	{
		String[] allowed = getAllowedFeatures();
		if (allowed == null)
			return true;
		if (requirement != null)
		{
			for (int i = 0; i < allowed.length; i++)
				if (requirement.matches(allowed[i]))
					return true;
		}
		return false;
	}

	/**
	 * A null list or a null requirement never counts as disallowed. Patterns must match the whole
	 * name, as in isFeatureSupported.
	 */
	@Override
	public boolean isFeatureDisallowed(String requirement)
	{
		String[] disallowed = getDisAllowedFeatures();
		if (disallowed == null || requirement == null) 
			return false;
		for (int i = 0; i < disallowed.length; i++)
		{
			if (requirement.matches(disallowed[i])) 
				return true;
		}
		return false;
	}
	
	/**
	 * Return a set of regex expressions that define the list of features
	 * that this license allows.
	 * Essentially one only needs to set prefixes for the contracted
	 * features and then add limits if the version of interest has limits.
	 * @return an array of regex expressions
	 */
	public abstract String[] getAllowedFeatures();
	
	/**
	 * Return a set of regex expressions that define the list of features
	 * that this license forbids.
	 * Essentially one only needs to set prefixes for the contracted
	 * features and then add limits if the version of interest has limits.
	 * @return an array of regex expressions
	 */
	public abstract String[] getDisAllowedFeatures();

	public abstract String getUpgradeMessage(boolean unregistered);
	
	public abstract URL getUpgradeURL();
	
	public abstract String getVendorName();	
}
