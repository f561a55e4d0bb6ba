// Stand-in for Eclipse CDT's IIndexBinding (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.dom.ast.IBinding;

public interface IIndexBinding extends IBinding {
}
