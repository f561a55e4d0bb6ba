// Stand-in for Eclipse CDT's Configuration (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.BuildConfigurationData;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class Configuration implements IConfiguration {
	private final String id;
	private final List<ITool> tools = new CopyOnWriteArrayList<>();
	private final Map<IPath, IResourceConfiguration> resourceConfigurations = Collections.synchronizedMap(new HashMap<>());
	private final CBuildData buildData = new CBuildData();
	private final BuildConfigurationData configurationData = new BuildConfigurationData(this);
	private IToolChain toolChain;
	private IBuilder builder;
	private ICConfigurationDescription configurationDescription;
	private String name = ""; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	private String artifactName = ""; //$NON-NLS-1$
	private String artifactExtension = ""; //$NON-NLS-1$
	private String buildCommand = ""; //$NON-NLS-1$
	private String buildArguments = ""; //$NON-NLS-1$
	private String prebuildStep = ""; //$NON-NLS-1$
	private String postbuildStep = ""; //$NON-NLS-1$

	public Configuration(ManagedProject managedProject, Configuration cloneConfig, String id, boolean cloneChildren, boolean temporary) {
		this.id = id;
		if (cloneConfig != null) {
			tools.addAll(cloneConfig.tools);
			toolChain = cloneConfig.toolChain;
			builder = cloneConfig.builder;
			name = cloneConfig.name;
			description = cloneConfig.description;
			artifactName = cloneConfig.artifactName;
			artifactExtension = cloneConfig.artifactExtension;
			buildCommand = cloneConfig.buildCommand;
			buildArguments = cloneConfig.buildArguments;
			prebuildStep = cloneConfig.prebuildStep;
			postbuildStep = cloneConfig.postbuildStep;
		}
		if (managedProject != null && !temporary) {
			managedProject.addConfiguration(this);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getBaseId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ICConfigurationDescription getConfigurationDescription() {
		return configurationDescription;
	}

	public void setConfigurationDescription(ICConfigurationDescription cfgDescription) {
		configurationDescription = cfgDescription;
		if (cfgDescription instanceof CConfigurationDescription des) {
			des.setConfigurationData(configurationData);
		}
	}

	public void exportArtifactInfo() {
	}

	@Override
	public ITool[] getTools() {
		return tools.toArray(new ITool[0]);
	}

	@Override
	public ITool[] getFilteredTools() {
		return getTools();
	}

	@Override
	public ITool[] getToolsBySuperClassId(String superId) {
		return tools.stream().filter(t -> t.getId().equals(superId) || t.getId().startsWith(superId + ".")).toArray(ITool[]::new); //$NON-NLS-1$
	}

	@Override
	public ITool getTargetTool() {
		return null;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public IBuilder getBuilder() {
		return builder;
	}

	@Override
	public CBuildData getBuildData() {
		return buildData;
	}

	@Override
	public String getArtifactName() {
		return artifactName;
	}

	@Override
	public void setArtifactName(String name) {
		artifactName = name;
	}

	@Override
	public String getArtifactExtension() {
		return artifactExtension;
	}

	@Override
	public String getOutputPrefix(String outputExtension) {
		return ""; //$NON-NLS-1$
	}

	@Override
	public void setBuildCommand(String command) {
		buildCommand = command;
	}

	@Override
	public void setBuildArguments(String arguments) {
		buildArguments = arguments;
	}

	@Override
	public String getPrebuildStep() {
		return prebuildStep;
	}

	@Override
	public void setPrebuildStep(String step) {
		prebuildStep = step;
	}

	@Override
	public String getPostbuildStep() {
		return postbuildStep;
	}

	@Override
	public void setPostbuildStep(String step) {
		postbuildStep = step;
	}

	@Override
	public IResourceConfiguration getResourceConfiguration(String resPath) {
		return resourceConfigurations.get(IPath.fromPortableString(resPath).makeRelative());
	}

	@Override
	public IResourceConfiguration createResourceConfiguration(IFile file) {
		return resourceConfigurations.computeIfAbsent(file.getProjectRelativePath(), p -> new ResourceConfiguration(this));
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		IOption target = holder.getOptionToSet(option, false);
		if (target != null) {
			target.setValue(value);
		}
		return target;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		IOption target = holder.getOptionToSet(option, false);
		if (target != null) {
			target.setValue(value);
		}
		return target;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		IOption target = holder.getOptionToSet(option, false);
		if (target != null) {
			target.setValue(value);
		}
		return target;
	}
}
