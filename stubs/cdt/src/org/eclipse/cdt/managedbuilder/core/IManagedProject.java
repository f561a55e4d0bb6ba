// Stand-in for Eclipse CDT's IManagedProject (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	IConfiguration getConfiguration(String id);

	IConfiguration[] getConfigurations();

	IProjectType getProjectType();
}
