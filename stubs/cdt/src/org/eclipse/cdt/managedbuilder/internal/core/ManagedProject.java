// Stand-in for Eclipse CDT's ManagedProject (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

public class ManagedProject implements IManagedProject {
	private final IProjectType projectType;
	private final Map<String, IConfiguration> configurations = new LinkedHashMap<>();

	public ManagedProject(IProjectType projectType) {
		this.projectType = projectType;
	}

	@Override
	public synchronized IConfiguration getConfiguration(String id) {
		return configurations.get(id);
	}

	@Override
	public synchronized IConfiguration[] getConfigurations() {
		return configurations.values().toArray(new IConfiguration[0]);
	}

	@Override
	public IProjectType getProjectType() {
		return projectType;
	}

	public String getDefaultArtifactName() {
		return "${ProjName}"; //$NON-NLS-1$
	}

	synchronized void addConfiguration(IConfiguration cfg) {
		configurations.put(cfg.getId(), cfg);
	}
}
