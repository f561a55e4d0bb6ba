// Stand-in for Eclipse CDT's CBuildData (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model.extension;

import org.eclipse.cdt.core.settings.model.ICOutputEntry;

public class CBuildData {
	private final ICOutputEntry[] outputDirectories;

	public CBuildData(ICOutputEntry... outputDirectories) {
		this.outputDirectories = outputDirectories.clone();
	}

	public ICOutputEntry[] getOutputDirectories() {
		return outputDirectories.clone();
	}
}
