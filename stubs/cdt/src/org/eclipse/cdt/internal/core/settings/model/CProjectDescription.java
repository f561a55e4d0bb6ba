// Stand-in for Eclipse CDT's CProjectDescription (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.resources.IProject;

/** The C settings of one project, kept in memory; the first configuration made is the active one. */
public class CProjectDescription implements ICProjectDescription {
	private final IProject project;
	private final List<ICConfigurationDescription> configurations = new CopyOnWriteArrayList<>();
	private volatile ICConfigurationDescription active;

	public CProjectDescription(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	@Override
	public ICConfigurationDescription[] getConfigurations() {
		return configurations.toArray(new ICConfigurationDescription[0]);
	}

	@Override
	public ICConfigurationDescription getActiveConfiguration() {
		return active;
	}

	@Override
	public ICConfigurationDescription getConfigurationByName(String name) {
		return configurations.stream().filter(c -> Objects.equals(name, c.getName())).findFirst().orElse(null);
	}

	@Override
	public ICConfigurationDescription createConfiguration(String id, String name, ICConfigurationDescription base) {
		// Only the source entries of base are carried over here, while CDT's createConfiguration
		// makes the new configuration a copy of all of base's settings.
		CConfigurationData data = new CConfigurationData();
		if (base != null) {
			data.setSourceEntries(base.getSourceEntries());
		}
		ICConfigurationDescription cfg = new CConfigurationDescription(id, name, this, data);
		configurations.add(cfg);
		if (active == null) {
			active = cfg;
		}
		return cfg;
	}
}
