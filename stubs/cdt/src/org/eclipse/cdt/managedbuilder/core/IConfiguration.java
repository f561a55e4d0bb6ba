// Stand-in for Eclipse CDT's IConfiguration (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.settings.model.extension.CBuildData;
import org.eclipse.core.resources.IFile;

public interface IConfiguration extends IBuildObject {
	ITool[] getTools();

	ITool[] getFilteredTools();

	ITool[] getToolsBySuperClassId(String id);

	ITool getTargetTool();

	IToolChain getToolChain();

	IBuilder getBuilder();

	CBuildData getBuildData();

	String getArtifactName();

	void setArtifactName(String name);

	String getArtifactExtension();

	String getOutputPrefix(String outputExtension);

	void setBuildCommand(String command);

	void setBuildArguments(String arguments);

	String getPrebuildStep();

	void setPrebuildStep(String step);

	String getPostbuildStep();

	void setPostbuildStep(String step);

	IResourceConfiguration getResourceConfiguration(String resPath);

	IResourceConfiguration createResourceConfiguration(IFile file);

	IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;
}
