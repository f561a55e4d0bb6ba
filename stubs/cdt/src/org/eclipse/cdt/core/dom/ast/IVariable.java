// Stand-in for Eclipse CDT's IVariable (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.dom.ast;

public interface IVariable extends IBinding {
}
