// Stand-in for Eclipse CDT's IIndexFileLocation (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import java.net.URI;

public interface IIndexFileLocation {
	String getFullPath();

	URI getURI();
}
