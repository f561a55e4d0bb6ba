// Stand-in for Eclipse CDT's IFunction (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.dom.ast;

public interface IFunction extends IBinding {
}
