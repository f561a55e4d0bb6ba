// Stand-in for Eclipse CDT's new C project wizard (not served by any registry): gives a workspace project its C project model.
package org.eclipse.cdt.standin;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * What the wizard does for a new managed C (or C++) project, in memory: the C natures, the managed
 * builder (not on auto-builds), one configuration per name (the first is active) with its own copy of the tool chain,
 * artefact ${ProjName} (.axf, or .a for a static library), build command "make all" in the
 * folder named like the configuration, the project as source folder; then the indexer set-up.
 */
public final class NewCProject {
	public static final String C_NATURE = "org.eclipse.cdt.core.cnature"; //$NON-NLS-1$
	public static final String CC_NATURE = "org.eclipse.cdt.core.ccnature"; //$NON-NLS-1$
	public static final String BUILDER_ID = "org.eclipse.cdt.standin.managedBuilder"; //$NON-NLS-1$

	private NewCProject() {
	}

	/** artefactType: the build artefact type id, e.g. org.eclipse.cdt.build.core.buildArtefactType.exe or .staticLib. */
	public static ICProject create(IProject project, String artefactType, boolean cpp, ToolChain toolChain, String... configurations) throws CoreException {
		IProjectDescription description = project.getDescription();
		description.setNatureIds(cpp ? new String[] { C_NATURE, CC_NATURE } : new String[] { C_NATURE });
		ICommand builder = description.newCommand();
		builder.setBuilderName(BUILDER_ID);
		builder.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
		description.setBuildSpec(new ICommand[] { builder });
		project.setDescription(description, null);

		ManagedProject managedProject = new ManagedProject(() -> (IBuildPropertyValue) () -> artefactType);
		CProjectDescription des = new CProjectDescription(project);
		for (String name : configurations) {
			Configuration cfg = new Configuration(managedProject, null, ManagedBuildManager.calculateChildId(toolChain.getId(), name), false, false);
			cfg.setName(name);
			cfg.setToolChain(toolChain);
			cfg.setArtifactName(managedProject.getDefaultArtifactName());
			cfg.setArtifactExtension(artefactType.endsWith(".staticLib") ? "a" : "axf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			cfg.setBuildCommand("make"); //$NON-NLS-1$
			cfg.setBuildArguments("all"); //$NON-NLS-1$
			cfg.setConfigurationDescription(des.createConfiguration(cfg.getId(), name, null));
			cfg.getConfigurationDescription().setSourceEntries(new ICSourceEntry[] { new CSourceEntry(project.getFullPath(), null, 0) });
		}
		CoreModel.getDefault().setProjectDescription(project, des);
		ICProject cProject = CoreModel.getDefault().create(project);
		SourceIndex.MANAGER.setUpIndexer(cProject);
		return cProject;
	}
}
