// Stand-in for Eclipse CDT's ICContainer (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface ICContainer extends ICElement {
}
