// Stand-in for Eclipse CDT's ICSourceEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICSourceEntry extends ICPathEntry {
	IPath[] getExclusionPatterns();

	int getFlags();
}
