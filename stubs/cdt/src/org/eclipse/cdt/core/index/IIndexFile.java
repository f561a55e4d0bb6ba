// Stand-in for Eclipse CDT's IIndexFile (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import org.eclipse.core.runtime.CoreException;

public interface IIndexFile {
	IIndexFileLocation getLocation() throws CoreException;
}
