// Stand-in for Eclipse CDT's CConfigurationData (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model.extension;

import org.eclipse.cdt.core.settings.model.ICSourceEntry;

public class CConfigurationData {
	private ICSourceEntry[] sourceEntries = new ICSourceEntry[0];

	public ICSourceEntry[] getSourceEntries() {
		return sourceEntries.clone();
	}

	public void setSourceEntries(ICSourceEntry[] entries) {
		sourceEntries = entries == null ? new ICSourceEntry[0] : entries.clone();
	}
}
