// Stand-in for Eclipse CDT's IBinding (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.dom.ast;

public interface IBinding {
}
