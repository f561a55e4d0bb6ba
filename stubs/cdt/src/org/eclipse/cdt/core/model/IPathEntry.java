// Stand-in for Eclipse CDT's IPathEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;

public interface IPathEntry {
	IPath getPath();
}
