// Stand-in for Eclipse CDT's BuildConfigurationData (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.internal.dataprovider;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class BuildConfigurationData extends CConfigurationData {
	private final IConfiguration configuration;

	public BuildConfigurationData(IConfiguration configuration) {
		this.configuration = configuration;
	}

	public IConfiguration getConfiguration() {
		return configuration;
	}
}
