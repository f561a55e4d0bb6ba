// Stand-in for Eclipse CDT's ICModel (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface ICModel {
	ICProject getCProject(String name);
}
