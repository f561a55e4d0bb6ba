// Stand-in for Eclipse CDT's ICProject (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICProject extends ICElement {
	IProject getProject();

	IBinaryContainer getBinaryContainer() throws CModelException;

	IPathEntry[] getRawPathEntries() throws CModelException;

	void setRawPathEntries(IPathEntry[] entries, IProgressMonitor monitor) throws CModelException;
}
