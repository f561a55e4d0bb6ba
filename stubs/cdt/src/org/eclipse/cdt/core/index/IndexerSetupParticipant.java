// Stand-in for Eclipse CDT's IndexerSetupParticipant (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.standin.SourceIndex;

public abstract class IndexerSetupParticipant {
	public boolean postponeIndexerSetup(ICProject project) {
		return false;
	}

	/** Tells the index manager this participant no longer holds the project back; it asks every participant again. */
	public void notifyIndexerSetup(ICProject project) {
		SourceIndex.MANAGER.setUpIndexer(project);
	}
}
