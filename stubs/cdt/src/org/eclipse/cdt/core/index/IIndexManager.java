// Stand-in for Eclipse CDT's IIndexManager (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

public interface IIndexManager {
	IIndex getIndex(ICProject project) throws CoreException;

	IIndex getIndex(ICProject project, int options) throws CoreException;

	void addIndexerSetupParticipant(IndexerSetupParticipant participant);

	String getDefaultIndexerId();

	void setDefaultIndexerId(String indexerId);

	String getIndexerId(ICProject project);

	void setIndexerId(ICProject project, String indexerId);
}
