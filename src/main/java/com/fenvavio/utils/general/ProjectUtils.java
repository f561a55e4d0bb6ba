/*
 * Queries and edits Eclipse CDT project setup. It classifies projects (CDT, C++, executable,
 * static library, make-based, and whether the linker-script option is managed), filters setting
 * entries, and creates real or virtual folder chains and linked files. The settings edits get a
 * writable description from createProjectDescription(project, true), change it per configuration
 * and language setting, and persist it only through the final setProjectDescription call. The
 * classification checks return their default value whenever build info, the managed project or a
 * configuration is missing.
 */
package com.fenvavio.utils.general;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICIncludePathEntry;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class ProjectUtils {
    /**
     * These are superclass IDs of the boolean "manage" option, looked up on a configuration's
     * target tool for C and C++ projects.
     */
    public static final String ID_C_MANAGE = "com.fenvavio.advproject.link.manage";
    public static final String ID_CPP_MANAGE = "com.fenvavio.advproject.link.cpp.manage";
    /**
     * This is the plugin ID put into the error Status thrown by createVirtualFolder.
     */
    public static final String ID_PLUGIN = " com.fenvavio.utils.general";

    /**
     * A failure while looking up the description is logged and counted as not a CDT project.
     */
    public static boolean isCDTProject(IProject project) {

        ICProjectDescriptionManager mgr = CoreModel.getDefault().getProjectDescriptionManager();
        ICProjectDescription des = null;

        try {
            // The false argument asks for a read-only description, which here is only tested for
            // null.
            des = mgr.getProjectDescription(project, false);
        } catch (Exception e) {
            Reporter.log(e);
        }

        if (des != null) {
            return true;
        }
        return false;
    }

    /**
     * A CoreException from hasNature is logged and the project is treated as not C++.
     */
    public static boolean isCppProject(IProject project) {
        boolean cppNature = false;
        try {
            cppNature = project.hasNature("org.eclipse.cdt.core.ccnature"); //$NON-NLS-1$
        } catch (CoreException e) {
            Reporter.log(e);
        }

        return cppNature;
    }

    public static boolean isExecutableProject(IProject project) {
        return isProjectType(project, "org.eclipse.cdt.build.core.buildArtefactType.exe"); //$NON-NLS-1$
    }

    public static boolean isLibraryProject(IProject project) {
        return isProjectType(project, "org.eclipse.cdt.build.core.buildArtefactType.staticLib"); //$NON-NLS-1$
    }

    /**
     * Starts from true and ANDs in each configuration, so any configuration with the option off or
     * missing gives false. A project without build info, managed project or configurations counts
     * as managed.
     */
    public static boolean isManagedLinkerScriptProject(IProject project) {
        boolean isManagedLinkerScript = true;

        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project, true);
        if (info != null) {
            IManagedProject managedProject = info.getManagedProject();
            if (managedProject != null) {
                boolean isCpp = isCppProject(project);
                IConfiguration[] configs = managedProject.getConfigurations();
                for (IConfiguration config : configs) {
                    isManagedLinkerScript &= isManaged(isCpp, config.getTargetTool());
                }
            }
        }

        return isManagedLinkerScript;
    }

    /**
     * Uses the C++ option ID for C++ projects and the C ID otherwise. It returns false when there
     * is no target tool, no matching option, or getBooleanValue throws.
     */
    private static boolean isManaged(final boolean isCppProject, final ITool targetTool) {
        boolean managed = false;
        String id = ID_C_MANAGE;
        if (isCppProject) {
            id = ID_CPP_MANAGE;
        }

        if (targetTool != null) {
            IOption manageOpt = targetTool.getOptionBySuperClassId(id);
            if (manageOpt != null) {
                try {
                    managed = manageOpt.getBooleanValue();
                } catch (BuildException e) {
                    // do nothing
                }
            }
        }
        return managed;
    }

    /**
     * A project is a make project when the builder of its default configuration has managed build
     * turned off. A null project or missing build info or default configuration gives false.
     */
    public static boolean isMakeProject(IProject project) {
        boolean isMakeProject = false;
        if (project != null) {
            IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project, false);
            if (info != null) {
                IConfiguration cfg = info.getDefaultConfiguration();
                if (cfg != null) {
                    isMakeProject = !cfg.getBuilder().isManagedBuildOn();
                }
            }
        }

        return isMakeProject;
    }

    /**
     * Compares the managed project's build artefact type ID with type. A null type matches only a
     * managed project that has no project type. A project type with no artefact type gives false.
     */
    private static boolean isProjectType(IProject project, String type) {
        boolean isType = false;
        IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project, true);
        if (info != null) {
            IManagedProject managedProject = info.getManagedProject();
            if (managedProject != null) {
                IProjectType projectType = managedProject.getProjectType();
                IBuildPropertyValue property = null;

                if (projectType != null) {
                    property = projectType.getBuildArtefactType();
                    if (property != null) {
                        String artifactName = property.getId();
                        if (type != null) {
                            isType = type.equals(artifactName);
                        }
                    }
                } else if (type == null) {
                    isType = true;
                }
            }
        }
        return isType;
    }

    /**
     * These checks are plain substring tests on the setting ID, so one ID can pass more than one;
     * an ID containing ".cpp.compiler.input" passes both the C++ and the C checks.
     */
    public static boolean isAssemblyLanguageEntry(ICLanguageSetting setting) {
        return setting.getId().contains(".gnu.assembler.");
    }

    public static boolean isCppLanguageEntry(ICLanguageSetting setting) {
        return setting.getId().contains(".cpp.");
    }

    public static boolean isCLanguageEntry(ICLanguageSetting setting) {
        return setting.getId().contains(".compiler.input");
    }

    /**
     * Keeps, in their order, the source-path entries that really are ICSourceEntry instances.
     */
    public static ICSourceEntry[] getSources(ICSettingEntry[] icSettingEntries) {
        List<ICSourceEntry> sources = new ArrayList<>();
        for (ICSettingEntry entry : icSettingEntries) {
            if (entry.getKind() == ICSettingEntry.SOURCE_PATH && entry instanceof ICSourceEntry) {
                sources.add((ICSourceEntry) entry);
            }
        }
        return sources.toArray(new ICSourceEntry[sources.size()]);
    }

    /**
     * Only null, "", "." and "./" count as empty; "a/." or ".." do not.
     */
    public static boolean isEmptyPath(String relativePath) {
        if (relativePath == null || relativePath.isEmpty() || relativePath.equals(".") || relativePath.equals("./")) {
            return true;
        }
        return false;
    }
    /**
     * Generate folders by path
     * @param container
     * @param targetPath
     * @return target folder
     * @throws CoreException
     *
     */
    public static IFolder generateFolders(IContainer container, final String targetPath) throws CoreException {
        // Both slash kinds separate segments, so "src\\gen/out" gives src, gen and out. Blank
        // segments from leading or doubled separators, and "." segments, are skipped below.
        String[] folders = targetPath.split("[\\\\/]");
        IContainer parent = container;
        // A missing folder container is created first; a missing project is not.
        if (!parent.exists() && parent instanceof IFolder) {
            ((IFolder)parent).create(true, true, null);
        }
        boolean isWindows = Utils.isWindows();

        for (String entry: folders) {
            String folder = entry.trim();

            if (isEmptyPath(folder)) {
                continue;
            }

            IFolder item = null;

            // Reuses an existing child folder found by name, ignoring case on Windows so that
            // "Src" reuses "src", and matching exactly elsewhere.
            for (IResource res: parent.members()) {
                if (res instanceof IFolder) {
                    if (isWindows) {
                        if (res.getName().equalsIgnoreCase(folder)) {
                            item = (IFolder) res;
                            break;
                        }
                    } else {
                        if (res.getName().equals(folder)) {
                            item = (IFolder) res;
                            break;
                        }
                    }
                }
            }

            if (item == null) {
                item = parent.getFolder(new Path(folder));
                item.create(true, true, null);
            }

            parent = item;
        }

        // Gives null when no segment was used and the container is not a folder, for example the
        // project with targetPath "./".
        if (parent instanceof IFolder) {
            return (IFolder) parent;
        }
        return null;
    }
    /**
     * Removes, in every configuration, the include paths and source entries whose full path string
     * ends with destFolder's project-relative path, then saves. The test works on strings, so a
     * folder "inc" also removes an entry "/p/myinc".
     */
    public static void updateEntries(IContainer destFolder, IProject project) throws CoreException {
        ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        ICProjectDescription des = mngr.createProjectDescription(project, true);

        for (ICConfigurationDescription configDescription : des.getConfigurations()) {
            List<ICSourceEntry> sourceEntries = new ArrayList<>();
            ICFolderDescription projectRoot = configDescription.getRootFolderDescription();
            for (ICLanguageSetting setting : projectRoot.getLanguageSettings()) {
                List<ICLanguageSettingEntry> includeEntries = new ArrayList<>();
                for (ICLanguageSettingEntry entry: setting.getSettingEntries(ICSettingEntry.INCLUDE_PATH)) {
                    if (entry instanceof ICIncludePathEntry) {
                        ICIncludePathEntry path = (ICIncludePathEntry) entry;
                        // With destFolder "lib/inc", the entry "/p/lib/inc" is dropped and
                        // "/p/lib" is kept. Include entries with no full path are always kept.
                        if (path.getFullPath() != null && !path.getFullPath().toPortableString().endsWith(destFolder.getProjectRelativePath().toPortableString())) {
                            includeEntries.add(entry);
                        } else if (path.getFullPath() == null) {
                            includeEntries.add(entry);
                        }
                    }
                }
                setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH, includeEntries.toArray(new ICLanguageSettingEntry[includeEntries.size()]));
            }

            CConfigurationData data = configDescription.getConfigurationData();
            for (ICSourceEntry entry : data.getSourceEntries()) {
                // Source entries with a null full path are dropped, and the contains check drops
                // duplicates.
                if (!sourceEntries.contains(entry) && entry.getFullPath() != null && !entry.getFullPath().toPortableString().endsWith(destFolder.getProjectRelativePath().toPortableString())) {
                    sourceEntries.add(entry);
                }
            }
            data.setSourceEntries(sourceEntries.toArray(new ICSourceEntry[sourceEntries.size()]));
        }
        // Nothing changed above takes effect until this call saves the description.
        CoreModel.getDefault().setProjectDescription(project, des);
    }

    /**
     * Writes every language setting's include entries back unchanged, then saves the description
     * so the same entries are applied again.
     */
    public static void refreshIncludes(IProject project) throws CoreException {
        ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
        ICProjectDescription des = mngr.createProjectDescription(project, true);

        for (ICConfigurationDescription configDescription : des.getConfigurations()) {
            ICFolderDescription projectRoot = configDescription.getRootFolderDescription();
            for (ICLanguageSetting setting : projectRoot.getLanguageSettings()) {
                ICLanguageSettingEntry[] entries = setting.getSettingEntries(ICSettingEntry.INCLUDE_PATH);
                setting.setSettingEntries(ICSettingEntry.INCLUDE_PATH, entries);
            }
        }
        CoreModel.getDefault().setProjectDescription(project, des);
    }

    /**
     * Returns the top-level folder under the project that holds parent, for example /p/src/a/b
     * gives /p/src. A project is returned as it is.
     */
    public static IContainer getBaseParent(IContainer parent) {
        if (parent instanceof IProject) {
            return parent;
        }
        IProject project = parent.getProject();

        IContainer folder = parent;
        while (folder.getParent() != project) {
            folder = folder.getParent();
        }

        return folder;

    }

    /**
     * Matches by the name of the top-level folder, so /p/src/a finds the first source-path entry
     * named "src". It returns null when none matches.
     */
    public static ICSourceEntry containsSourceEntry(ICSettingEntry[] icSettingEntries, IContainer folder) {
        String baseParent = getBaseParent(folder).getName();
        for (ICSettingEntry entry : icSettingEntries) {
            if (entry.getKind() == ICSettingEntry.SOURCE_PATH && entry.getName().equals(baseParent)) {
                return (ICSourceEntry) entry;
            }
        }
        return null;
    }

    /**
     * Returns the first tool in the toolchain whose ID starts with the C++ or the C executable
     * linker prefix, chosen by the project's C++ nature. It returns null if none matches.
     */
    public static ITool getLinker(IConfiguration buildConfig, IProject project) throws CoreException {
        boolean isCpp = project.hasNature("org.eclipse.cdt.core.ccnature"); //$NON-NLS-1$
        IToolChain toolchain = buildConfig.getToolChain();
        for (ITool tool : toolchain.getTools()) {
            if (isCpp && tool.getId().startsWith("com.fenvavio.advproject.link.cpp")) {
                return tool;
            } else if (!isCpp && tool.getId().startsWith("com.fenvavio.advproject.link.exe")) {
                return tool;
            }
        }
        return null;
    }

    /**
     * Creates each missing ancestor as a virtual folder, so "a/b/c" may create a, a/b and a/b/c in
     * turn. An empty string does nothing, and an absolute path throws a CoreException.
     */
    public static void createVirtualFolder(IProject project, String projectFolder, IProgressMonitor monitor) throws CoreException {
        if (projectFolder.isEmpty()) {
            return;
        }

        IPath path = new Path(projectFolder);

        if (path.isAbsolute()) {
            Status status = new Status(IStatus.ERROR, ProjectUtils.ID_PLUGIN, Messages.getString("ProjectUtils")); //$NON-NLS-1$
            throw new CoreException(status);
        }

        /* Create Nested Virtual Folders */
        for (int i = 1; i <= path.segmentCount(); i++) {
            IFolder subfolder = project.getFolder(path.uptoSegment(i));
            if (!subfolder.exists()) {
                subfolder.create(IResource.VIRTUAL, false, null);
            }
        }
    }

    /**
     * Creates the parent folders of dstFile as virtual folders, then links the file to srcFile,
     * and REPLACE lets an existing link be overwritten. For "ext/x.c" only "ext" is made; a bare
     * file name gives an empty folder string, which createVirtualFolder ignores.
     */
    public static void createLink(IProject project, String srcFile, String dstFile, IProgressMonitor monitor) throws CoreException {

        String folder = new Path(dstFile).removeLastSegments(1).toString();
        createVirtualFolder(project, folder, monitor);

        IFile file = project.getFile(dstFile);
        IPath path = new Path(srcFile);
        file.createLink(path, IResource.REPLACE, monitor);
    }
}
