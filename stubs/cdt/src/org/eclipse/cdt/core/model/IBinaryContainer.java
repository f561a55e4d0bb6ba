// Stand-in for Eclipse CDT's IBinaryContainer (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface IBinaryContainer extends ICElement {
	IBinary[] getBinaries() throws CModelException;
}
