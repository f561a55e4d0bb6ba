// Stand-in for Eclipse CDT's IBuildObject (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();

	String getName();

	String getBaseId();
}
