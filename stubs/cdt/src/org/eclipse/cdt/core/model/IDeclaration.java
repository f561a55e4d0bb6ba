// Stand-in for Eclipse CDT's IDeclaration (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface IDeclaration extends ICElement {
}
