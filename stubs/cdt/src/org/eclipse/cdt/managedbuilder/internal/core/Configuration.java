// Stand-in for Eclipse CDT's Configuration (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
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

/**
 * A build configuration: its own copy of the tool chain, the artefact, the build command and steps.
 * It builds into the folder named like it (Debug, Release); its builder is always managed.
 */
public class Configuration implements IConfiguration {
	private final String id;
	private final ManagedProject managedProject;
	private final Map<IPath, IResourceConfiguration> resourceConfigurations = Collections.synchronizedMap(new HashMap<>());
	private final BuildConfigurationData configurationData = new BuildConfigurationData(this);
	private ToolChain toolChain;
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
		this.managedProject = managedProject;
		if (cloneConfig != null) {
			toolChain = cloneConfig.toolChain == null ? null : cloneConfig.toolChain.copy();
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

	public ManagedProject getManagedProject() {
		return managedProject;
	}

	public ICConfigurationDescription getConfigurationDescription() {
		return configurationDescription;
	}

	/** Links the description to this configuration; its root folder gets a language setting per tool taking include paths. */
	public void setConfigurationDescription(ICConfigurationDescription cfgDescription) {
		configurationDescription = cfgDescription;
		if (cfgDescription instanceof CConfigurationDescription des) {
			des.setConfigurationData(configurationData);
			for (ITool tool : getTools()) {
				for (IOption option : tool.getOptions()) {
					if (((Option) option).getValueType() == IOption.INCLUDE_PATH) {
						des.addLanguageSetting(tool.getId() + ".input", tool.getName()); //$NON-NLS-1$
						break;
					}
				}
			}
		}
	}

	/**
	 * Does nothing in this stub. CDT's version exports the artefact's library settings from this
	 * configuration as external settings of its description.
	 */
	public void exportArtifactInfo() {
	}

	/** Gives this configuration its own copy of the tool chain. */
	public void setToolChain(ToolChain toolChain) {
		this.toolChain = toolChain.copy();
	}

	@Override
	public ITool[] getTools() {
		return toolChain == null ? new ITool[0] : toolChain.getTools();
	}

	/**
	 * Gives every tool unfiltered, unlike CDT, which drops the tools that do not apply to the
	 * project's natures.
	 */
	@Override
	public ITool[] getFilteredTools() {
		return getTools();
	}

	@Override
	public ITool[] getToolsBySuperClassId(String superId) {
		return Arrays.stream(getTools()).filter(t -> HoldsOptions.derivesFrom(t.getId(), superId)).toArray(ITool[]::new);
	}

	/**
	 * The last tool of the chain stands for the target tool here. CDT picks the tool named by the
	 * tool chain's target tool ids.
	 */
	@Override
	public ITool getTargetTool() {
		ITool[] tools = getTools();
		return tools.length == 0 ? null : tools[tools.length - 1];
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public IBuilder getBuilder() {
		return () -> true;
	}

	/** The output folder is the one named like the configuration, relative to the project. */
	@Override
	public CBuildData getBuildData() {
		IPath output = IPath.fromPortableString(name);
		return new CBuildData(new ICOutputEntry() {
			@Override
			public IPath getFullPath() {
				return output;
			}

			@Override
			public int getKind() {
				return ICSettingEntry.OUTPUT_PATH;
			}

			@Override
			public String getName() {
				return output.toString();
			}

			@Override
			public String getValue() {
				return getName();
			}

			@Override
			public boolean equalsByContents(ICSettingEntry entry) {
				return entry instanceof ICOutputEntry other && output.equals(other.getFullPath());
			}
		});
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

	public void setArtifactExtension(String extension) {
		artifactExtension = extension;
	}

	/**
	 * Always empty here, unlike CDT, which gives the output prefix (such as "lib") of the tool
	 * output type with that extension.
	 */
	@Override
	public String getOutputPrefix(String outputExtension) {
		return ""; //$NON-NLS-1$
	}

	public String getBuildCommand() {
		return buildCommand;
	}

	@Override
	public void setBuildCommand(String command) {
		buildCommand = command;
	}

	public String getBuildArguments() {
		return buildArguments;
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

	/**
	 * The new resource configuration gets copies of every tool in the chain. CDT keeps only the
	 * tools whose inputs take the file's extension.
	 */
	@Override
	public IResourceConfiguration createResourceConfiguration(IFile file) {
		return resourceConfigurations.computeIfAbsent(file.getProjectRelativePath(), p -> new ResourceConfiguration(this, toolChain.copy().getTools()));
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
