// Stand-in for Eclipse CDT's IBuilder (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuilder {
	boolean isManagedBuildOn();
}
