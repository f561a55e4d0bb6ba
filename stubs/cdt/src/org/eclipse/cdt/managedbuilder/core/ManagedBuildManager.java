// Stand-in for Eclipse CDT's ManagedBuildManager (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

import java.util.concurrent.ThreadLocalRandom;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.BuildConfigurationData;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public final class ManagedBuildManager {
	/**
	 * The contextType argument is ignored here: an IConfiguration given as contextData resolves
	 * against its description, and anything else resolves with no configuration. CDT instead reads
	 * contextData according to contextType.
	 */
	private static final IBuildMacroProvider MACRO_PROVIDER = (value, nonexistent, delimiter, contextType, contextData) -> {
		ICConfigurationDescription des = contextData instanceof IConfiguration cfg ? getDescriptionForConfiguration(cfg) : null;
		try {
			return CCorePlugin.getDefault().getCdtVariableManager().resolveValue(value, nonexistent, delimiter, des);
		} catch (CdtVariableException e) {
			throw new BuildMacroException(e.getStatus());
		}
	};

	private ManagedBuildManager() {
	}

	/** The build information of a C project: a view on its description, whose active configuration is the selected one. */
	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		ICProjectDescription des = resource == null ? null : CoreModel.getDefault().getProjectDescription(resource.getProject());
		return des != null && getConfigurationForDescription(des.getActiveConfiguration()) != null ? new BuildInfo(des) : null;
	}

	/**
	 * forceLoad is ignored, so both overloads build the info afresh from the project description.
	 * In CDT, false gives null for a project whose build info is not loaded yet.
	 */
	public static IManagedBuildInfo getBuildInfo(IResource resource, boolean forceLoad) {
		return getBuildInfo(resource);
	}

	public static IConfiguration getSelectedConfiguration(IProject project) {
		IManagedBuildInfo info = getBuildInfo(project);
		return info == null ? null : info.getSelectedConfiguration();
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
		return cfgDes != null && cfgDes.getConfigurationData() instanceof BuildConfigurationData data ? data.getConfiguration() : null;
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration cfg) {
		return cfg instanceof Configuration c ? c.getConfigurationDescription() : null;
	}

	public static IBuildMacroProvider getBuildMacroProvider() {
		return MACRO_PROVIDER;
	}

	public static String calculateChildId(String superId, String suffix) {
		return superId + "." + (suffix != null ? suffix : Integer.toString(ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE))); //$NON-NLS-1$
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, boolean value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IResourceConfiguration config, IHoldsOptions holder, IOption option, boolean value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IResourceConfiguration config, IHoldsOptions holder, IOption option, String value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IResourceConfiguration config, IHoldsOptions holder, IOption option, String[] value) {
		try {
			return config.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	private record BuildInfo(ICProjectDescription description) implements IManagedBuildInfo {
		@Override
		public IConfiguration getSelectedConfiguration() {
			return getConfigurationForDescription(description.getActiveConfiguration());
		}

		@Override
		public IConfiguration getDefaultConfiguration() {
			return getSelectedConfiguration();
		}

		@Override
		public String getConfigurationName() {
			return getSelectedConfiguration().getName();
		}

		@Override
		public IManagedProject getManagedProject() {
			return ((Configuration) getSelectedConfiguration()).getManagedProject();
		}
	}
}
