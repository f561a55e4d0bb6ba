// Stand-in for Eclipse CDT's ICProjectDescription (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescription {
	ICConfigurationDescription[] getConfigurations();

	ICConfigurationDescription getActiveConfiguration();

	ICConfigurationDescription getConfigurationByName(String name);

	ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base) throws CoreException, WriteAccessException;
}
