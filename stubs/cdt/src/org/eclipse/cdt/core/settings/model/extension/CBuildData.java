// Stand-in for Eclipse CDT's CBuildData (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model.extension;

import org.eclipse.cdt.core.settings.model.ICOutputEntry;

public class CBuildData {
	private ICOutputEntry[] outputDirectories = new ICOutputEntry[0];

	public ICOutputEntry[] getOutputDirectories() {
		return outputDirectories.clone();
	}
}
