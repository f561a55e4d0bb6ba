// Stand-in for Eclipse CDT's IBinary (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface IBinary extends ICElement {
}
