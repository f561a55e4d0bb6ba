// Stand-in for Eclipse CDT's IIndexName (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.core.runtime.CoreException;

public interface IIndexName {
	IIndexFile getFile() throws CoreException;

	IASTFileLocation getFileLocation();
}
