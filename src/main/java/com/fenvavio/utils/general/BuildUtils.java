/*
 * Starts Eclipse builds of one project with the projects it references, or of the whole workspace,
 * and looks up managed-build configurations, artifact paths and C-model binaries for a project.
 * Build requests enter through the boolean buildProject overload, which either calls directly,
 * runs a UIJob that it joins, or runs a progress dialog, and each of these ends in
 * buildWithProgress. That method calls either buildAll or the Job-returning buildProject, which
 * orders the projects through pruneResources and hands them to buildProjects with workspace
 * auto-build switched off. Editors are saved through a SafeUIJob before any build starts.
 * Configuration, artifact and program-name lookups expand build macros through the managed build
 * macro provider.
 */
package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICOutputEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSettingObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.actions.BuildUtilities;
import org.eclipse.ui.progress.UIJob;

/**
 * Needed because the class uses the internal IDE classes IDEWorkbenchMessages and BuildUtilities,
 * which the platform marks as restricted.
 */
@SuppressWarnings("restriction")
public class BuildUtils {

	/**
	 * %1$s receives the project name, so a project named app gives the job title "Building app".
	 */
	private static final String BUILD_JOB_NAME = "Building %1$s";

	/** Incremental build */
	public static final int INCREMENTAL_BUILD = IncrementalProjectBuilder.INCREMENTAL_BUILD;
	/** Full build */
	public static final int FULL_BUILD = IncrementalProjectBuilder.FULL_BUILD;
	/** Auto build */
	public static final int AUTO_BUILD = IncrementalProjectBuilder.AUTO_BUILD;
	/** Clean build */
	public static final int CLEAN_BUILD = IncrementalProjectBuilder.CLEAN_BUILD;
	/** This is the string which signifies the project root directory */
	public static final String PROJ_DIR_PATH_VAR = "${ProjDirPath}";
	/** This is the name of the build config e.g. Debug, Release ..... */
	public static final String BUILD_CONFIG_NAME_VAR = "${ConfigName}";			

    
    /**
     * Depth-first walk that adds the project and then every accessible project it references,
     * recursively. The contains check stops cycles and skips projects already visited. If
     * getReferencedProjects throws a CoreException, the project stays in the set but its
     * references are not followed.
     */
    private static void addAllProjects(IProject project, HashSet<IProject> projects) {
        if (project == null || !project.isAccessible() || projects.contains(project)) {
            return;
        }

        projects.add(project);

        try {
            IProject[] preReqs = project.getReferencedProjects();
            for (IProject preReq : preReqs) {
                addAllProjects(preReq, projects);
            }
        }
        catch (CoreException ignored) {
        }
    }

    
    /**
     * Expands the requested projects with their transitive references and returns them in build
     * order. When the expanded set has fewer than two projects, the input list comes back
     * unchanged. If the workspace has an explicit build order, that order decides, and projects it
     * does not name are appended in hash order. Otherwise computeProjectOrder sorts the projects
     * by their references.
     */
    private static List<IProject> pruneResources(List<IProject> resources) {
        HashSet<IProject> buildList = new HashSet<IProject>();

        // Add all projects and any that they may depend on.
        for (IProject project : resources) {
            addAllProjects(project, buildList);
        }

        // optimization of one project.
        if (buildList.size() < 2)
            return resources;

        //check if there is a global build order
        String[] names = ResourcesPlugin.getWorkspace().getDescription().getBuildOrder();
        if (names != null) {
            List<IProject> projects = new ArrayList<IProject>(buildList.size());
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            for (String orderedName : names) {
                IProject handle = root.getProject(orderedName);
                // getProject returns a handle even for names with no project behind them, so the
                // membership test keeps only projects that are being built. Removing each match
                // leaves buildList holding just the unordered leftovers.
                if (buildList.contains(handle)) {
                    projects.add(handle);
                    buildList.remove(handle);
                }
            }

            // order of buildList is random because it's a HashSet.
            // Any projects that are missing in the project order get
            // appended to the end.
            projects.addAll(buildList);
            return projects;
        }

        // the build list is random, sort them orderly so order could be predictable.
        IProject[] projects = buildList.toArray(new IProject[buildList.size()]);
        // computeProjectOrder places referenced projects ahead of the projects that reference
        // them, and order.projects holds them in that sequence.
        IWorkspace.ProjectOrder order = ResourcesPlugin.getWorkspace().computeProjectOrder(projects);
        ArrayList<IProject> projectList = new ArrayList<IProject>();
        projectList.addAll(Arrays.asList(order.projects));
        return projectList;
    }

	
    /**
     * With a null monitor, the build runs in a scheduled Job of LONG priority, and that Job is
     * returned so the caller can join or cancel it. With a monitor, the build runs synchronously
     * on the calling thread and the method returns null.
     */
    public static Job buildProject(final IProject project, String configName, final int buildType, IProgressMonitor monitor) {
    	List<IProject> projects = new ArrayList();
    	projects.add(project);
    	final List<IProject> buildProjects = pruneResources(projects);
    	
    	new SafeUIJob( 2 ) {
            @Override
            public int doUIBit() {
            	// Dirty editors for every project about to be built, including referenced ones,
            	// are saved before the build is scheduled or run, so the build compiles what is on
            	// screen.
            	BuildUtilities.saveEditors(buildProjects);
            	return 0;
            }
        } .run();
    	
    	if( monitor == null ) {    		
    		Job buildJob = new Job(String.format(BUILD_JOB_NAME, project.getName())) {
    			public IStatus run(IProgressMonitor monitor) {
    				// This monitor parameter shadows the outer null one, so progress goes to the
    				// Job's own reporting.
    				return buildProjects( buildType, buildProjects, monitor );   
    			}
    		}; 
    		buildJob.setPriority(Job.LONG);
    		buildJob.schedule();    		
    		return buildJob;
    	}
    	else {
    		buildProjects( buildType, buildProjects, monitor );
    	}
    	return null;    	
    }
	
    /**
     * Builds each project in list order with workspace auto-build off, so builds triggered by
     * resource changes do not run during the loop. The value returned by setAutoBuild(false) is
     * passed back in finally, even if a build throws. The first CoreException ends the loop, is
     * logged and reported through the plugin activator, and the method still returns OK_STATUS.
     */
    private static IStatus buildProjects( int buildType, List<IProject>buildProjects, IProgressMonitor monitor ) {
    	WSBuildState wsBuild = new WSBuildState();
    	
    	boolean buildState = wsBuild.setAutoBuild(false);
    	
    	try {
    		for(IProject buildProject : buildProjects) {
    			buildProject.build(buildType, monitor);
    		}			    		
    	} catch (CoreException e) {
    		Reporter.log(e);
    		Activator.getDefault().reportError(e.getMessage());
    	} finally {
    		wsBuild.setAutoBuild(buildState);
    	}
    	return Status.OK_STATUS;
	}

	/**
	 * Instance form with no monitor, so the build goes through the workbench progress service.
	 */
	public void buildAll() {
		buildAll(null);		
	}
	
	/**
	 * Runs a FULL_BUILD of the whole workspace after saving editors. With a null monitor, it goes
	 * through the workbench progress service under the build rule, unforked and cancelable. With a
	 * monitor, it builds directly and a CoreException is logged.
	 */
	public static void buildAll(IProgressMonitor monitor) {
		new SafeUIJob(2) {
			@Override
			public int doUIBit() {
				BuildUtilities.saveEditors(null);
				return 0;
			}
		}.run();
				
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The operation holds the workspace build rule, so other jobs that need that rule wait
		// until it finishes.
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation(workspace
				.getRuleFactory().buildRule()) {
			
			protected void execute(IProgressMonitor monitor)
					throws CoreException, InvocationTargetException,
					InterruptedException {
				monitor.beginTask(IDEWorkbenchMessages.GlobalBuildAction_jobTitle, IProgressMonitor.UNKNOWN);
				monitor
						.setTaskName(IDEWorkbenchMessages.GlobalBuildAction_rebuildAllOperationTitle);
				try {
					// A CoreException is logged and ends the operation, and monitor.done in
					// finally still runs.
					ResourcesPlugin.getWorkspace()
							.build(FULL_BUILD,
									SubMonitor.convert(monitor, 100));
				} catch (CoreException e) {
					Reporter.log(e);
					return;
				} finally {
					monitor.done();
				}
			}
		};

		// Only the null-monitor path uses op. With a caller's monitor, the workspace build runs
		// directly, without the build rule and without the task names.
		if( monitor == null) {
			try {
				PlatformUI.getWorkbench().getProgressService().run(false, true, op);
			} catch (InvocationTargetException e) {
				Reporter.log( e );
			} catch (InterruptedException e) {
				Reporter.log( e );
			}		
		}
		else {
			try {
				ResourcesPlugin.getWorkspace().build(FULL_BUILD,
						SubMonitor.convert(monitor, 100));
			} catch (CoreException e) {
				Reporter.log(e);
			}
		}
	}		
	
	

	/**
	 * Obtain the Build Information for the project that is used to generate the target
	 * @param project
	 * @return
	 */
	public static IManagedBuildInfo getBuildInfo(IProject project) {
		// Null in gives null out, without calling ManagedBuildManager.
		if(project == null) return null;
		return ManagedBuildManager.getBuildInfo(project) ;
	}

	/**
	 * Get the Build Config name.
	 * @param info
	 * @return
	 */
	public static String getConfigName(IManagedBuildInfo info) {
		if(info == null) return null;
		return info.getConfigurationName();
	}

	
	/**
	 * Shared body for the three paths of the boolean buildProject. It shows the console, runs the
	 * workspace or single-project build, then refreshes the project, or the whole workspace when
	 * project is null, so files written by the build appear in the resource tree. Because a
	 * non-null monitor is passed on, the single-project build then runs synchronously instead of
	 * as a scheduled Job. completed[0] is how the caller learns the outcome, and it stays false
	 * whenever monitor is null. The method returns OK_STATUS on every path.
	 */
	private static IStatus buildWithProgress(final int buildType, final boolean buildAll, final boolean[] completed, final IProject project, final IManagedBuildInfo info,
			IProgressMonitor monitor) {
			    		
		Utils.displayConsoleView();
		if(monitor != null) {
			// A project named app gives "Building app", and a null project gives "Building all
			// projects".
			monitor.beginTask(String.format("Building %s",project == null ? "all projects" : project.getName()),IProgressMonitor.UNKNOWN);
		}
		try {
			if (buildAll) {
				BuildUtils.buildAll(monitor);
			} else {
				BuildUtils.buildProject(project, BuildUtils.getConfigName(info), buildType, monitor);
			}
		}  finally {
			// Set in finally, so a build that throws still counts as completed unless the monitor
			// was cancelled.
			if(monitor != null && !monitor.isCanceled()) completed[0] = true;
			try {
				// The refresh runs even after a failed build, and a refresh failure is ignored so
				// it cannot mask the build result.
				if (project == null) {
					ResourcesPlugin.getWorkspace().getRoot()
							.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				} else {
					project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				}
			} catch (CoreException e) {
				// Failed to refresh database
			}
			if(monitor != null) monitor.done();
		}
	
		return Status.OK_STATUS;
	}
	
	
	@SuppressWarnings("unused")
	public static boolean buildProject(final IProject project, String title, final int buildType, final boolean buildAll, boolean waitForJob) {
		boolean status = false;
		
		if (project != null || buildAll) {
			// A one-element array lets the anonymous UIJob and runnable, which can only capture
			// effectively final locals, report completion back.
			final boolean[] completed = new boolean[1];
			final IManagedBuildInfo info = getBuildInfo(project);
			if (info != null || buildAll) {
					if(!waitForJob) {
						buildWithProgress(buildType, buildAll, completed, project, info, null);
					}
					else if( Display.getCurrent() == null ) {
						UIJob uiJob = new UIJob("Build") {
							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								return buildWithProgress(buildType, buildAll, completed, project, info, monitor);
							}
						};
						uiJob.setPriority(Job.LONG);
						uiJob.schedule();
						try {
							// join blocks this non-UI thread until the UIJob ends. An interrupt
							// ends the wait early, and completed[0] is read as it stands.
							uiJob.join(); // wait for the build to finish
						}
						catch (InterruptedException e1) {							
						}
					}
					else {
						ProgressMonitorDialog wait = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
						try {
							// fork true runs the build off the UI thread while the dialog keeps
							// the UI responsive. Any exception, including cancellation, leaves
							// completed[0] as buildWithProgress set it.
							wait.run(true, true, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) {
									buildWithProgress(buildType, buildAll, completed, project, info, monitor);
								}
							});
						} catch (Exception e1) {
							// Build failed
						}
					}
				}
			
			status = completed[0];
		}
		return status;
	}

	
	/**
	 * Returns true as soon as any tool derived from the debug tool class has its prevent-debug
	 * boolean option set. A null config, no matching tools, or any exception while reading the
	 * options gives false; exceptions are logged.
	 */
	public static boolean preventDebug( IConfiguration buildConfig ) {
		if (buildConfig != null) {
			try {
				ITool tools[] = buildConfig.getToolsBySuperClassId("com.fenvavio.advproject.tool.debug"); //$NON-NLS-1$
				for (ITool tool : tools) {
					IOption option = tool.getOptionBySuperClassId("com.fenvavio.advproject.linkserver.debug.prevent"); //$NON-NLS-1$
					if(option.getBooleanValue()) {
						return true;
					}
				}

			} catch (Exception e) {
				Reporter.log(e);
			}
			
		}
		return false;
	}
	
	/**
	 * This will return the active build configuration.
	 * @param project
	 * @return
	 */
	public static IConfiguration getActiveBuildConfig(IProject project)	{
		// Tries the selected configuration first. If there is none, it takes the id of the active
		// configuration from the read-only project description and looks that id up in the managed
		// project. A null at any step (no build info, no description, no active configuration,
		// unknown id) yields null.
		IConfiguration configuration = ManagedBuildManager.getSelectedConfiguration(project); 
		if(configuration == null) {	
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			if(buildInfo != null) {
				IManagedProject managedProject = buildInfo.getManagedProject();
				
				configuration = Optional.ofNullable(CoreModel.getDefault().getProjectDescription(project, false))		
				.map(ICProjectDescription::getActiveConfiguration)
				.map(ICSettingObject::getId)
				.map(activeBuildConfig -> managedProject.getConfiguration(activeBuildConfig))
				.orElse(null);
			}
		}	
		return configuration;
	}
	
	/**
	 * This will return the active build configurations of a project, excluding those that prevent debugging
	 * @param project
	 * @return
	 */
	public static IConfiguration[] getBuildConfigurations(IProject project) {
		ArrayList<IConfiguration> list = new ArrayList<IConfiguration>();

		// When the project has no C project description, the result is an empty array, not null.
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		if (projectDescription != null) {
			ICConfigurationDescription[] cfgDesc = projectDescription.getConfigurations();
			for (ICConfigurationDescription element : cfgDesc) {
				if(element.isActive()) {
					IConfiguration config = ManagedBuildManager.getConfigurationForDescription(element);
					// preventDebug returns false for null, so the null check after it still drops
					// descriptions that have no managed configuration.
					if(!BuildUtils.preventDebug(config) && config != null) {
						list.add(config);
					}
				}
			}
		}

		return list.toArray(new IConfiguration[list.size()]);
	}
	
	/**
	 * This will return all the build configurations of a project, this gets everything
	 * @param project
	 * @return
	 */
	public static IConfiguration[] getRawBuildConfigurations(IProject project) {
		// Unlike getBuildConfigurations, this keeps inactive and debug-preventing configurations.
		// Only descriptions with no managed IConfiguration are dropped, and the result is an empty
		// array when there is no description.
		List<IConfiguration> list = new ArrayList<IConfiguration>();

		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		if (projectDescription != null) {
			ICConfigurationDescription[] cfgDesc = projectDescription.getConfigurations();

			for (ICConfigurationDescription element : cfgDesc) {
				Optional.ofNullable(ManagedBuildManager.getConfigurationForDescription(element))				
				.ifPresent(config ->list.add(config));
			}
		}

		return list.toArray(new IConfiguration[list.size()]);
	}
	
// find path to the built target given a project, via its build configuration

	@SuppressWarnings("unused")
	public static IPath getBuildArtifactFromProject(final IProject project) {
	// Chain: accessible project, then managed build info, then the configuration whose name
	// matches the build info's current one, then the artifact path. The configuration is searched
	// only among active configurations that do not prevent debugging, so a debug-preventing
	// configuration gives null, as does any empty step.
	return Optional.ofNullable(project)
			.filter(proj -> proj.isAccessible())
			.map(proj -> ManagedBuildManager.getBuildInfo(project))
			.map(buildInfo -> getBuildConfiguration(project, buildInfo.getConfigurationName()))
			.map(buildConfig -> getBuildArtifactFromBuildConfig(project, buildConfig))
			.orElse(null);
		}
	
	@SuppressWarnings("unused")
	public static IPath getBuildArtifactFromBuildConfig(final IProject project, final IConfiguration buildConfig) {
		// Appends the portable string of the build path to the project's filesystem location.
		// Returns null when getBuildPath finds no usable output directory.
		return Optional.ofNullable(getBuildPath(buildConfig))
	             .map(IPath::toPortableString)
			     .map(artifactName -> project.getLocation().append(artifactName))	
			     .orElse(null);
	}
	
	/**
	 * Forms output directory / prefix+name . extension, with each piece macro-expanded for this
	 * configuration. For example, output directory Debug, prefix lib, name foo and extension a
	 * give Debug/libfoo.a. With several output directories the last one wins. An empty output path
	 * returns null at once, and having no output directories also gives null.
	 */
	public static IPath getBuildPath(IConfiguration buildConfig) {
		IPath buildPath = null;	
		
		// The extension is expanded first because getOutputPrefix takes it to choose the prefix.
		String ext = expandBuildMacros(buildConfig, buildConfig.getArtifactExtension());
		String name = expandBuildMacros(buildConfig, buildConfig.getOutputPrefix(ext))
				+
				expandBuildMacros(buildConfig, buildConfig.getArtifactName());
		
		ICOutputEntry[] outputEntries = buildConfig.getBuildData().getOutputDirectories();
		for (ICOutputEntry icOutputEntry : outputEntries) {
			IPath path = icOutputEntry.getFullPath();
			if(path.isEmpty()) {
				return null;
			}
			path = path.append(name).addFileExtension(ext);
			buildPath = path;
		}
		return buildPath;
	}
	
	/**
	 * Because getOutputPrefix(ext) return a string containing unexpanded build
	 * macros that are specific to a particular config, we must expand them
	 * 
	 * @param buildConfig
	 * @param string
	 * @return
	 */
	private static String expandBuildMacros(IConfiguration buildConfig, String string) {
		try {
			// Undefined macros resolve to the empty string, list-valued macros are joined with a
			// single space, and the values are taken from the given configuration's context. If
			// resolution throws, the input comes back unexpanded.
			return ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(
					string, 
					"", //$NON-NLS-1$ 
					" ", //$NON-NLS-1$
					IBuildMacroProvider.CONTEXT_CONFIGURATION, 
					buildConfig); 
		} catch (BuildMacroException e) {
			return string;
		}		

	}
	
	public static ICConfigurationDescription[] getConfigDescriptions(IProject project) {
		ICProjectDescription projDes; 
		ICConfigurationDescription[] cfgdescs = {};
		
		// Reads the description through CDTPropertyManager instead of CoreModel. Returns an empty
		// array, not null, when the project has none.
		if ((projDes = CDTPropertyManager.getProjectDescription(project)) != null) {	 	
			cfgdescs = projDes.getConfigurations();
		}		
		return cfgdescs;
	}

	/**
	 * Linear search by id that returns the matching configuration's display name, or null when
	 * nothing matches. cfgId must be non-null because equals is called on it.
	 */
	public static String getBuildConfigurationName(IProject project, String cfgId) {
		ICConfigurationDescription[] cfgdescs = getConfigDescriptions(project);
		
		for(ICConfigurationDescription cfgdesc : cfgdescs) { 	 		
		   if(cfgId.equals(cfgdesc.getId())){
			   return cfgdesc.getName(); 			
		   }
	    }
		return null;
	}

	/**
	 * Matches by name only among active configurations that do not prevent debugging, and returns
	 * the first match or null.
	 */
	public static IConfiguration getBuildConfiguration(IProject project, String name) {
		return Stream.of(getBuildConfigurations(project))
		.filter(buildConfig -> buildConfig.getName().equals(name))
		.findFirst()
		.orElse(null);
	}
	
	/**
	 * Same name match as getBuildConfiguration, but over every managed configuration of the
	 * project.
	 */
	public static IConfiguration getRawBuildConfiguration(IProject project, String name) {
		return Stream.of(getRawBuildConfigurations(project))
		.filter(buildConfig -> buildConfig.getName().equals(name))
		.findFirst()
		.orElse(null);
	}

	/**
	 * Reads the current configuration name from the project's managed build info, so the project
	 * must have build info.
	 */
	public static String getConfigurationName(IProject project) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);

		return info.getConfigurationName();
	}
	
	/**
	 * Expands the build macros in the program name of the launch configuration.
	 * @param buildConfig
	 * @param launchConfig
	 * @return
	 */
	public static String getProgramName(IConfiguration buildConfig, ILaunchConfiguration launchConfig) {
		try {
			// Reads the CDT launch attribute for the program name, defaulting to empty, and
			// expands its macros against buildConfig. If the attribute cannot be read, the result
			// is an empty string.
			return expandBuildMacros(buildConfig, launchConfig.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));		
		} catch (CoreException e) { return "";  }
		
	}

	/**
	 * Expands the build macros in the application path.
	 * @param buildConfig, points at the built apps configuration.
	 * @param applicationPath path which may contain build macros
	 * @return
	 */
	public static String getProgramName(IConfiguration buildConfig, IPath applicationPath) {
		// Uses the OS-specific string form, so separators in the expanded result are native.
		return	expandBuildMacros(buildConfig, applicationPath.toOSString());
		
	}
	
	
	/**
	 * Obtain all the binaries as can be found in the CModel for the input project<br>
	 * @param project
	 * @return
	 */
	public static IBinary[] getProjectBinaries(IProject project) {
		// The created C element is cast to ICProject. A missing or non-existent C project gives
		// null, and an exception from the binary container is logged and also gives null.
		Object cm = CoreModel.getDefault().create((IResource) project);
		if (cm == null) {
			IProject pro = project.getProject();
			cm = CoreModel.getDefault().create(pro);
		}
		return getProjectBinaries((ICProject) cm);
	}

	private static IBinary[] getProjectBinaries(ICProject cproject) {
		if ((cproject == null) || !(cproject).exists()) {
			return null;
		}

		IBinary[] result = null;
		try {
			result = cproject.getBinaryContainer().getBinaries();
		} catch (Exception e) {
			Reporter.log( e );
		}

		return result;
	}

	/**
	 * Same lookup as getProjectBinaries, except that a CModelException is dropped without logging.
	 */
	public static IBinary[] getProjectBinariesNoMon(IProject project) {
		Object cm = CoreModel.getDefault().create((IResource) project);
		if (cm == null) {
			IProject pro = project.getProject();
			cm = CoreModel.getDefault().create(pro);
		}
		return getProjectBinariesNoMon((ICProject) cm);
	}

	/**
	 * Null when the C project is missing or does not exist, or when reading the binaries throws a
	 * CModelException.
	 */
	private static IBinary[] getProjectBinariesNoMon(ICProject cproject) {
		if ((cproject == null) || !(cproject).exists()) {
			return null;
		}

		final Object[] result = { null };
		try {
			result[0] = cproject.getBinaryContainer().getBinaries();
		} catch (CModelException e) {}

		return (IBinary[]) result[0];
	}
}
