// Stand-in for Eclipse CDT's IndexerSetupParticipant (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;

public abstract class IndexerSetupParticipant {
	public boolean postponeIndexerSetup(ICProject project) {
		return false;
	}

	public void notifyIndexerSetup(ICProject project) {
	}
}
