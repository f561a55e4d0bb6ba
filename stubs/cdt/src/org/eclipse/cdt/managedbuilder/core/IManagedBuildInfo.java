// Stand-in for Eclipse CDT's IManagedBuildInfo (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	IConfiguration getSelectedConfiguration();

	IConfiguration getDefaultConfiguration();

	String getConfigurationName();

	IManagedProject getManagedProject();
}
