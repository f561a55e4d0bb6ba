// Stand-in for Eclipse CDT's IASTFileLocation (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.dom.ast;

public interface IASTFileLocation {
	int getNodeOffset();
}
