package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.config.ProductConfiguration;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.CElementGrouping;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.resources.ProjectExplorer;
import org.osgi.framework.Bundle;

public class Utils
{

    public static final String VAR_PROJECT_FLASH_DRIVER = "project.flashdriver.dir"; //$NON-NLS-1$
    private static final String ORG_ECLIPSE_JDT_UI_PACKAGE_EXPLORER = "org.eclipse.jdt.ui.PackageExplorer"; //$NON-NLS-1$
    private static final String CRT_XML_INSTALL = "CRT_XML_INSTALL"; //$NON-NLS-1$
    public static final int WORD_SIZE = 4;
    
    // Global Projects View list
    public static final String[] projectViewList = new String[] { 
            ProjectExplorer.VIEW_ID, 
            ORG_ECLIPSE_JDT_UI_PACKAGE_EXPLORER, 
            "org.eclipse.cdt.ui.CView", 
            "org.eclipse.ui.NavigateActionSet" };


    // environment var
    private static final String CRT_INSTALL = "CRT_INSTALL"; //$NON-NLS-1$
    
    public static final String DELIMITER = ";"; //$NON-NLS-1$
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final String SPACE = " "; //$NON-NLS-1$
    public static final String NEWLINE = "\n"; //$NON-NLS-1$
    public static final String ESCAPED_NEWLINE = "\\\\n"; // $NON-NLS-1$
	public static final String MULITPLE_WHITEPACE = "\\s{2,}"; // $NON-NLS-1$
    public static final String QUOTE = "\""; //$NON-NLS-1$
    public static final char DOUBLE_QUOTE = '"'; //$NON-NLS-1$
    public static final String COMMA = ","; //$NON-NLS-1$
    public static final String SLASH = "/"; //$NON-NLS-1$
    public static final String ASTERISK = "*"; //$NON-NLS-1$
    public static final String DOT = "."; //$NON-NLS-1$
    public static final String EQUALS = "="; //$NON-NLS-1$

    // Preference keys
	public static final String INCLUDE_DIRECTORIES = "directories.inc";
	public static final String LIBRARY_DIRECTORIES = "directories.lib";
    private static final String OPT_DELETE_LINE = "$del_line"; //$NON-NLS-1$
    private static final String OPT_NULL_VAR = "$null"; //$NON-NLS-1$
	public static final String OS_NAME = "os.name";
	public static final String OS_ARCH = "os.arch"; //$NON-NLS-1$
    public static final String PATH = "PATH";
	public static final String PATH_DIRECTORIES = "directories.bin";
    /**
     * These characters form the ${...} syntax that replaceVariables parses. Changing any of them
     * changes how existing scripts are read.
     */
    public static final String VAR_DEFAULT_VALUE_CHAR = ":"; //$NON-NLS-1$
    private static final String VAR_FINAL_CHAR = "}"; //$NON-NLS-1$
    private static final String MACRO_START = "${";
    private static final String VAR_FIRST_CHAR = "$"; //$NON-NLS-1$
    private static final String VAR_PREFIX_CHAR = "+"; //$NON-NLS-1$
    private static final String VAR_QUERY_CHAR = "?"; //$NON-NLS-1$
    private static final char VAR_SECOND_CHAR = '{'; //$NON-NLS-1$
    private static final String VAR_SUBSTRING_CHAR = "@"; //$NON-NLS-1$
	private static final String WINDOWS_EXE = ".exe";
    public static final String WINDOWS_VISTA = "Windows Vista";
    public static final String WINDOWS_7 = "Windows 7";
    public static final String WINDOWS_XP = "Windows XP";
    public static final String WINDOWS_8 = "Windows 8";
    public static final String WINDOWS_8_1 = "Windows 8.1";
    public static final String WINDOWS_10 = "Windows 10";
	public static final String WINDOWS_11 = "Windows 11";
	public static final String LINUX = "Linux";
    public static final String MAC_OS_X = "Mac OS X";

	public static final String[] X86_64 = { "amd64", "x86_64" }; //$NON-NLS-1$
	public static final String[] AARCH64 = { "arm64", "aarch64" }; //$NON-NLS-1$

	private static final String SPECIAL_CHARS = "[\\W]"; //$NON-NLS-1$
	public static final String UNDERSCORE = "_";
	public static final String MINUS = "-";
	
	// Check to set if the platform is 32 or 64bit
   	private final static boolean is64bit = (System.getProperty( "sun.arch.data.model" ).indexOf( "64" ) != -1);

	public static final String KDE = "kde"; //$NON-NLS-1$
	public static final String GNOME = "gnome"; //$NON-NLS-1$

    // Flash scripts
    public static final String SCRIPTS_DIRECTORY = "Scripts"; //$NON-NLS-1$
    public static final String FLASH_DIRECTORY = "Flash"; //$NON-NLS-1$
    public static final String LINKSERVER_PATH_ENV_VAR = "MCUXIDE_LINKSERVER_PATH";
    public static final String LINKSERVER_PATH_ECLIPSE_VAR = "${linkserver_path}";
    /**
     * Plugin ids get an OS suffix (win32, linux or macosx) when the class loads. Anything that is
     * not Linux or Mac OS X gets win32.
     */
    public static final String BIN_PLUGIN_ID = "com.nxp.mcuxpresso.tools.bin." + getOsVariant();
    public static final String BRAND_PLUGIN_ID = "com.nxp.mcuxpresso.ide";
    public static final String TOOLS_PLUGIN_ID = "com.nxp.mcuxpresso.tools." + getOsVariant();
    public static final String WIZARDS_PLUGIN_ID = "com.nxp.mcuxpresso.tools.wizards";
    public static final String DEV_BIN_FOLDER = "bin";
    public static final String DEV_BIN_DATA_FOLDER = "Data";
    public static final String DEV_TOOLS_FOLDER = "tools";
    public static final String DEV_BUILDTOOLS_FOLDER = "buildtools";
    public static final String DEV_WIZARDS_FOLDER = "Wizards";
    public static final String DEV_WIZARDS_EXAMPLES_FOLDER = "Examples";
    public static final String BIN_FOLDER = "binaries";
    public static final String BIN_DATA_FOLDER = "Data";
    public static final String TOOLS_FOLDER = "tools";
    public static final String BUILDTOOLS_FOLDER = "buildtools";
    public static final String WIZARDS_FOLDER = "Wizards";
    public static final String WIZARDS_EXAMPLES_FOLDER = "Examples";

    private static final String ORG_ECLIPSE_CDT_MANAGEDBUILDER_CORE_HEADLESSBUILD = "org.eclipse.cdt.managedbuilder.core.headlessbuild";
    private static final String MCUXPRESSO_HEADLESSBUILD = "com.nxp.mcuxpresso.headless.application";

    public static final String TAG_ANCHOR_END = "</a>";
    public static final String TAG_ANCHOR_START = "<a>";

    // File extensions
    public static final String CSV_EXTENSION = ".csv"; //$NON-NLS-1$
    public static final String PNG_EXTENSION = ".png"; //$NON-NLS-1$
    public static final String TRX_EXTENSION = ".trx"; //$NON-NLS-1$
    public static final String TSV_EXTENSION = ".tsv"; //$NON-NLS-1$
    public static final String TXT_EXTENSION = ".txt"; //$NON-NLS-1$
    public static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$
    public static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$
    public static final String ELF_EXTENSION = ".elf"; //$NON-NLS-1$

    /**
     * The SWTBot widget key can be overridden by a system property.
     */
    public static final String SWTBOT_KEY = System.getProperty("org.eclipse.swtbot.search.defaultKey","org.eclipse.swtbot.widget.key");

	private static IPath crtInstallPath;
	/**
	 * Captured when the class loads, so the Activator must already be started before Utils is
	 * first used.
	 */
	private static IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();


    /**
     * Shows the Console view. Callable from any thread: the view is opened later on the UI
     * thread, in the active window's page. False when there is no workbench (headless).
     */
    public static boolean displayConsoleView() {
		if (!PlatformUI.isWorkbenchRunning())
			return false;
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window == null ? null : window.getActivePage();
				if (page != null) {
					try {
						page.showView(IConsoleConstants.ID_CONSOLE_VIEW);
					} catch (PartInitException e) {
						Reporter.log(e);
					}
				}
			}
		});
		return true;
	}

    private static String getOsVariant() {
        String variant = "win32";
        if (isLinux())
            variant = "linux";
        else if (isMacOSX())
            variant = "macosx";
        return variant;
    }

	public static void expandInProjectExplorer(ISelection selection) {
		final IWorkbench workbench = PlatformUI.getWorkbench();

		try {
			final IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			final IWorkbenchPage page = workbenchWindow.getActivePage();
			if (page != null) {
				IViewPart part = page.findView(ProjectExplorer.VIEW_ID);
				// Activate the explorer view
				if (!page.isPartVisible(part)) {
					part = page.showView(ProjectExplorer.VIEW_ID);
				}
				if (part instanceof ProjectExplorer) {
					final ProjectExplorer explorer = (ProjectExplorer) part;
					explorer.selectReveal(selection);
					explorer.setFocus();
				}
			}
		} catch (final Exception e) {
			Activator.getDefault().log("expandInProjectExplorer", e);
		}
	}

	/**
	 * Return the File array found in the Preference directories.bin for
	 * a given full file name.
	 * @param file file with complete name
	 * @param trySytemPath if true will check using CDT VariableManager
	 * @return  the File array found or an empty array
	 */
	public static File[] findFilesInDirs(final String file, boolean trySytemPath) {
		String[] dirs = getDirectoriesFromPref(Utils.PATH_DIRECTORIES);
		return findFilesInDirs(dirs, file, trySytemPath);
	}

	/**
	 * Find a file using a Java reg ex in the list of directories. For windows, will use
	 * Java regEx case insensitive mechanism. 
	 * @param dirs an array containing all the path where to look for the file
	 * @param fileRegEx the reg ex string
	 * @param trySystemPath if true use CDT functionality to look for the file in the environment
	 * @return the File array or empty array if not found
	 */
	public static File[] findFilesInDirs(String[] dirs,
			final String fileRegEx, boolean trySystemPath) {
		// On Windows the "(?i)" prefix makes the match case-insensitive. String.matches must match
		// the whole file name, not just part of it.
		ArrayList<File> found = new ArrayList<File>();
		final String file = isWindows() ? "(?i)" + fileRegEx: fileRegEx;
		
		for (String dirName : dirs) {
			final File dir = new File(dirName);
			File [] files = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.matches(file);
				}});
			// listFiles returns null for a missing or unreadable directory, and that directory is
			// skipped.
			if (files != null) {
				found.addAll(Arrays.asList(files));
			}
		}

		// The fallback asks the system_path variable to resolve the name, and adds the result
		// without checking that it exists. So the array is never empty when trySystemPath is true.
		if (found.isEmpty() && trySystemPath) {
			String fileName = MACRO_START + "system_path" + VAR_DEFAULT_VALUE_CHAR + fileRegEx + VAR_FINAL_CHAR;
			String fullFile = replaceSystemVariables(fileName);
			found.add(new File(fullFile));
		}
		return found.toArray(new File[found.size()]);
	}


	public static File findInDirs(String file, boolean trySytemPath) {
		String[] dirs = getDirectoriesFromPref(Utils.PATH_DIRECTORIES);
		return findInDirs(dirs, file, trySytemPath);
	}

	public static File findInDirs(String[] dirs, String file, boolean trySystemPath) {
		File findFile = null;

		// Directories are tried in the order given, and the first one holding the file wins.
		for (String dir : dirs) {
			IPath dirPath = new Path(dir);
			IPath exePath = dirPath.append(file);
			File find = exePath.toFile();
			if (find.exists()) {
				findFile = find;
				break;
			}
		}
		// The fallback File may not exist. null is returned only when trySystemPath is false and
		// no directory holds the file.
		if (findFile == null && trySystemPath) {
			String fileName = MACRO_START + "system_path" + VAR_DEFAULT_VALUE_CHAR + file + VAR_FINAL_CHAR;
			String fullFile = replaceSystemVariables(fileName);
			findFile = new File(fullFile);
		}
		return findFile;
	}

	
	/**
	 * Find if the searched file is part of the project folder
	 * @param projectFolder the project folder where to search
	 * @param searchedFile the name of the searched file
	 * @return the IResource 
	 * @throws CoreException
	 */
	public static IResource findInProject(IContainer projectFolder, String searchedFile)
			throws CoreException {
		// Searches depth first in members() order and returns the first file whose name matches
		// exactly (case-sensitive). Inaccessible resources and their children are skipped.
		for (IResource item : projectFolder.members()) {
			if (item.isAccessible()) {
				if ((item instanceof IFile) && item.getName().equals(searchedFile)) {
					return item;
				}
				if (item instanceof IFolder) {
					IResource found = findInProject((IFolder) item, searchedFile);
					if (found != null) 
						return found;
				}
			}
		}
	
		return null;
	}

	public static String generateVar(String varName, String value) {
		IStringVariableManager manager;
		manager = VariablesPlugin.getDefault().getStringVariableManager();
		// Produces the "${varName:value}" form that replaceSystemVariables can expand.
		return manager.generateVariableExpression(varName, value);
	}

	/**
	 * Returns whether debug view shall be cleared automatically.
	 */
	public static boolean getAutoHideDebugView() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getBoolean("hideDebugView");
	}

	
	/**
	 * Returns whether extended tools are shown in the UI
	 */
	public static boolean getExtendedToolsSupport() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getBoolean("extendedToolsSupport");
	}

	public static File getConfigFile(final String filename) {
		File realFile = null;
		
		String directoryEnv = CRT_XML_INSTALL;
		// CRT_XML_INSTALL is tried first, then CRT_INSTALL. null is returned when neither gives an
		// existing file.
		File dirFile = Activator.getDefault().getPluginDataFile(filename, directoryEnv);
		if (dirFile == null || !dirFile.exists()) {
			directoryEnv = CRT_INSTALL;
			dirFile = Activator.getDefault().getPluginDataFile(filename, directoryEnv);
			if (dirFile != null && dirFile.exists())
				realFile = dirFile;
		} else {
			realFile = dirFile;
		}
		return realFile;
	}

	public static String[] getDirectoriesFromPref(String prefName) {
		String dirs = prefStore.getString(prefName);
		// String.split drops trailing empty entries, so "a;b;" gives [a, b]. An empty preference
		// gives one empty entry.
		return dirs.split(DELIMITER);
	}

	public static String getExeExtension() {
		if (isWindows()) {
			return WINDOWS_EXE;
		}
		return EMPTY_STRING;
	}

	public static String getLinuxWindowManager() {
		String dm = GNOME;

		String wm = System.getenv("WINDOWMANAGER");
		// Either variable containing lower-case "kde" selects KDE. Otherwise GNOME is the default.
		if (wm != null && wm.contains(KDE)) {
			dm = KDE;
		}
		wm = System.getenv("DESKTOP_SESSION");
		if (wm != null && wm.contains(KDE)) {
			dm = KDE;
		}
		return dm;
	}

	public static boolean isProjectExplorerPart(IWorkbenchPart part) {
		return part instanceof ProjectExplorer;
	}

	public static ISelection getProjectExplorerSelection(){
		return getProjectExplorerSelection(true);
	}

	/**
	 * Return the current selected object in the Project view 
	 * @return the current selection 
	 */
	public static ISelection getProjectExplorerSelection(boolean showView) {
        ISelection selection = null;

        try {
        	final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			final IWorkbenchPage page = workbenchWindow.getActivePage();
			if (page != null) {
				final IViewPart part = page.findView(ProjectExplorer.VIEW_ID);
				// Activate the explorer view
				if (showView && !page.isPartVisible(part)) {
					page.showView(ProjectExplorer.VIEW_ID);
				}
				if (part instanceof ProjectExplorer) {
					final ProjectExplorer explorer = (ProjectExplorer) part;
					selection = explorer.getCommonViewer().getSelection();
					}
				}
			} catch (final Exception e) {
			Activator.getDefault().log("getProjectExplorerSelection", e);
        }
        
        return selection;
    }

	public static IProject getSelectedProject() {
        IResource resource = null;
        // false keeps the explorer from being opened just to read its selection. Only the first
        // selected element is used.
        ISelection selection = getProjectExplorerSelection(false);

        IStructuredSelection ss = null;
        Object obj = null;

        if (selection instanceof IStructuredSelection) {
            ss = (IStructuredSelection) selection;
            if (!ss.isEmpty()) {
                obj = ss.getFirstElement();
            }
        }

        resource = getProjectResource(obj);
        if (resource != null) {
            return resource.getProject();
        }

        return null;
    }
	
	/**
	 * Check if the workspace contains a project named projectName
	 * @param projectName
	 * @return the corresponding project resource or null if not found
	 */
	public static IProject getProjectByName(final String projectName) {
		// getProject returns a handle even for a name with no such project, so null comes only
		// from a missing workspace. Callers should check exists().
		return Optional
				.ofNullable(ResourcesPlugin.getWorkspace())
				.map(workspace -> workspace.getRoot())
				.map(root -> root.getProject(projectName))
				.orElse(null);
	}

	/**
	 * Return the IResource of an IStructuredSelection
	 * 
	 * @param ssel
	 *            The Element from which the IResource is extracted.
	 * 
	 * @return IResource for the element
	 */
    public static IResource getProjectResource(IStructuredSelection ssel) {
        // Can't handle multi IResources
        if (ssel != null && ssel.size() <= 1) {
            // An empty selection has no first element, so the result is null. Selections of more
            // than one element also give null.
            Object obj = ssel.getFirstElement();
			return getProjectResource(obj);
        }
        return null;
    }

	public static IResource getProjectResource(Object obj) {
		IResource resource = null;
		
        // The specific CDT element types must be tested before ICElement, and IAdaptable must come
        // last, because most of these objects are also adaptable.
        if (obj instanceof IResource) {
            resource = (IResource) obj;
        } else if (obj instanceof ICContainer) {
            resource = ((ICContainer) obj).getUnderlyingResource();
        } else if (obj instanceof IBinaryContainer) {
            resource = ((IBinaryContainer) obj).getUnderlyingResource();
        } else if (obj instanceof ITranslationUnit) {
            resource = ((ITranslationUnit) obj).getUnderlyingResource();
        } else if (obj instanceof IDeclaration) {
            resource = ((IDeclaration) obj).getUnderlyingResource();
        } else if (obj instanceof ICElement) {
            resource = ((ICElement) obj).getUnderlyingResource();
        } else if (obj instanceof CElementGrouping) {
			CElementGrouping container = (CElementGrouping) obj;
			// An include reference resolves to the resource of the project that owns it, not to
			// the included path.
			if (obj instanceof IncludeReferenceProxy) {
				IncludeRefContainer refCont = ((IncludeReferenceProxy) obj).getIncludeRefContainer();
				resource = refCont.getCProject().getResource();
			} else {
				final ICProject icproject = container.getAdapter (ICProject.class);
	            if (icproject != null)
	                resource = icproject.getResource();
			}
        } else if (obj instanceof IAdaptable) {
              resource = ((IAdaptable) obj).getAdapter(IResource.class);
        }
		return resource;
	}

	public static IResource[] getProjectResources(final IStructuredSelection ssel) {
		final List<?> list = ssel.toList();
		// The result has one entry per selected element, in order. Entries that cannot be resolved
		// are null.
		final IResource[] projects = new IResource[list.size()];
		for (int i = 0; i < list.size(); i++) {
			projects[i] = getProjectResource(list.get(i));
		}
		return projects;
	}

    // Find IDE home directory, from CRT_INSTALL if it is set, otherwise from the Eclipse
    //  install location.
	public static IPath getInstallHome() {
		// The result is cached in a static field for the session, so environment changes after the
		// first call have no effect.
		if (crtInstallPath == null) {

			String crtInstallBase = System.getenv(CRT_INSTALL);
			if (crtInstallBase != null) {
				File crtInstallDir = new File(crtInstallBase);
				// "prompt", an empty value or a missing directory makes the user pick the base
				// directory. This creates an SWT dialog, so it must run on the UI thread.
				if (crtInstallBase.equalsIgnoreCase("prompt") || crtInstallBase.isEmpty() || !crtInstallDir.exists()) {
					DirectoryDialog fd = new DirectoryDialog(Reporter.getShell());
					fd.setText("Select base directory");
					fd.setMessage("For an existing install, use the 'mcuxpressoide' directory");
					fd.setFilterPath("c:\\nxp");
					crtInstallBase = fd.open();
					// Cancelling the dialog ends the whole JVM with status 1.
					if (crtInstallBase == null)
						System.exit(1);
					crtInstallDir = new File(crtInstallBase);
				}
				// A chosen path that is not a directory falls through to the Eclipse install
				// location below.
				if (crtInstallDir.isDirectory()) {
					crtInstallPath = new Path(crtInstallDir.getAbsolutePath());
				}
			}
			
			if (crtInstallPath == null) {
				// Path of Eclipse's executable
				Location eclipseLoc = Platform.getInstallLocation();
				URL eclipseBase = eclipseLoc.getURL();
				String eclipseBaseFile = eclipseBase.getFile();
				Path base = new Path(eclipseBaseFile);

				// Remove the last segment for non helios
				try {
					// If CRTVersion fails to initialize, the install location itself is used.
					if (!CRTVersion.isHelios()) {
						crtInstallPath = base.removeLastSegments(1);
					}
				} catch (ExceptionInInitializerError e) {
					// Ignored, the Eclipse install location is used
				}
				
				if (crtInstallPath == null)
					crtInstallPath = base;
			}
		}
		return crtInstallPath;
	}

	private static IPath getPathFromURL(URL url) {
		try {
			// FileLocator.resolve turns a bundle entry URL into a file or jar URL. If that fails
			// the unresolved URL is kept and the error is logged.
			url = FileLocator.resolve(url);
		} catch (IOException e) {
			Reporter.log(e);
		}
		
		if (url != null) {
			String file = url.getFile();

			return new Path(file);
		} else {
			return null;
		}
	}
	
	public static IPath getBinariesHome() {
        // When CRT_INSTALL is set, every *Home method uses that directory's layout (the DEV_*
        // folder names) instead of the installed bundles.
        final String crtInstallBase = System.getenv(CRT_INSTALL);
        if (crtInstallBase != null)
            return new Path(crtInstallBase + File.separator + DEV_BIN_FOLDER);

		Bundle bundle = Platform.getBundle(BIN_PLUGIN_ID);
		URL url = bundle.getEntry(BIN_FOLDER);
		return getPathFromURL(url);
	}

    public static IPath getBuildToolsHome() {
        final String crtInstallBase = System.getenv(CRT_INSTALL);
        if (crtInstallBase != null)
            return new Path(crtInstallBase + File.separator + DEV_BUILDTOOLS_FOLDER);

		Bundle bundle = Platform.getBundle(TOOLS_PLUGIN_ID);
		URL url = bundle.getEntry(BUILDTOOLS_FOLDER);
		return getPathFromURL(url);
	}

    public static IPath getToolsHome() {
        final String crtInstallBase = System.getenv(CRT_INSTALL);
        if (crtInstallBase != null)
            return new Path(crtInstallBase + File.separator + DEV_TOOLS_FOLDER);

		Bundle bundle = Platform.getBundle(TOOLS_PLUGIN_ID);
		URL url = bundle.getEntry(TOOLS_FOLDER);
		return getPathFromURL(url);
	}

    public static IPath getDataHome() {
        final String crtInstallBase = System.getenv(CRT_INSTALL);
        if (crtInstallBase != null)
            return new Path(crtInstallBase + File.separator + DEV_BIN_DATA_FOLDER);

		Bundle bundle = Platform.getBundle(BIN_PLUGIN_ID);
		URL url = bundle.getEntry(BIN_DATA_FOLDER);
		return getPathFromURL(url);
	}

    public static IPath getExamplesHome() {
        final String crtInstallBase = System.getenv(CRT_INSTALL);
        if (crtInstallBase != null)
            return new Path(crtInstallBase + File.separator + DEV_WIZARDS_EXAMPLES_FOLDER);

		Bundle bundle = Platform.getBundle(WIZARDS_PLUGIN_ID);
		URL url = bundle.getEntry(WIZARDS_EXAMPLES_FOLDER);
		return getPathFromURL(url);
	}

    public static IPath getWizardsHome() {
        final String crtInstallBase = System.getenv(CRT_INSTALL);
        if (crtInstallBase != null)
            return new Path(crtInstallBase + File.separator + DEV_WIZARDS_FOLDER);

		Bundle bundle = Platform.getBundle(WIZARDS_PLUGIN_ID);
		URL url = bundle.getEntry(WIZARDS_FOLDER);
		return getPathFromURL(url);
	}

    public static IPath getWizardHome() {
        String wizhome = Activator.getDefault().getPreferenceStore().getString("wizardHome");
        // A non-blank "wizardHome" preference overrides the wizards location that ships with the
        // installation.
        if (wizhome == null || wizhome.trim().isEmpty()) {
            IPath home = getWizardsHome();
            wizhome = home.toPortableString();
        }
        return new Path(wizhome);
    }

	public static IPath getLinkServerBinariesHome() {
		final IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			// If the linkserver_path variable cannot be substituted, the binaries home is used
			// instead.
			return new Path(manager.performStringSubstitution(LINKSERVER_PATH_ECLIPSE_VAR)).append("binaries");
		} catch (CoreException e) {
			Reporter.log(e);
		}
		return getBinariesHome();
	}

	public static String getLinkServerBinariesHomeStr() {
		final IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			return manager.performStringSubstitution(LINKSERVER_PATH_ECLIPSE_VAR) + File.separator + "binaries";
		} catch (CoreException e) {
			Reporter.log(e);
		}
		return getBinariesHome().toOSString();
	}

	public static IPath getLinkServerScriptsHome() {
		return getLinkServerBinariesHome().append(SCRIPTS_DIRECTORY);
	}

	public static IPath getLinkServerFlashHome() {
		return getLinkServerBinariesHome().append(FLASH_DIRECTORY);
	}

	/**
	 * Return the selection from the selection list.
	 * @param list Array of strings representing view part ids
	 * @param selection Default selection from the workbench page active selection
	 * @return If the default selection is valid will return it, otherwise 
	 * return the selected project from the active view
	 */
	public static IStructuredSelection getSelection(final String[] list, IStructuredSelection selection) {
        // A non-empty selection passed in wins. Otherwise the first view in list with a non-null
        // selection is used, so the order of list matters. null is returned when there is no
        // active window or the found selection is not structured.
        IStructuredSelection ssel = null;

		// Try to retrieve expected selection & active ssel
		if ((selection != null) && !selection.isEmpty()
				&& (selection instanceof IStructuredSelection)) {
            ssel = selection;
        } else {
        	IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (activeWindow != null) {
               ISelection sel = null;
               for(String element : list) {
					sel = activeWindow.getSelectionService().getSelection(element);
					if (sel != null)
						break;
				}
                if (sel instanceof IStructuredSelection) {
                    ssel = (IStructuredSelection) sel;
                }
				return ssel;
            }
		}
		return ssel;
	}

	public static String[] getStandardViewList() {
		return projectViewList;
	}

	/**
	 * Get variable value from the given variables
	 * 
	 * @param id
	 *            The variable id
	 * @param vars
	 *            the list of key-value pairs or properties
	 * @return the prefixed and postfixed value of the variable, emptyValue
	 *         used as value if it does not exist, or an empty string if the
	 *         value is nullified
	 */
	private static String getVariableValue(String id, Object vars,
			String prefixString, String postfixString, String valueList, boolean interpretValue, String emptyValue) {
		
		// A name starting with '$' escapes a reference: "${$foo}" is emitted as the literal
		// "${foo}". It is not expanded again, because scanning resumes after the '}'.
		if (id.startsWith(VAR_FIRST_CHAR)) {
			// Not a real variable (escaped variable?)
			return VAR_FIRST_CHAR + Character.toString(VAR_SECOND_CHAR) + id.substring(1) + VAR_FINAL_CHAR;
		}
		
		boolean nullify = false;
		
		String varValue = getVarValue(id, vars);
		String listValue = null;
		// The value list is split on ':' with empty entries kept. A numeric value selects by
		// position ("2" with "a:b:c" gives "c"). Other text counts as a boolean, where "true"
		// selects entry 0 and anything else selects entry 1. An unset variable also selects entry
		// 1.
		if (valueList != null) {
			// Check for the value to return instead of varValue
			String[] values = valueList.split(VAR_DEFAULT_VALUE_CHAR, -1);
			int index = 0;
			if (varValue != null) {
				try {
					index = Integer.decode(varValue);
				} catch (NumberFormatException e) {
					boolean bValue = Boolean.parseBoolean(varValue);
					index = bValue ? 0 : 1;
				}
			} else {
				index = 1;
			}
			// An index past the end selects the last entry. So for a single-entry list (a plain
			// default) that entry is always the one chosen.
			index = Math.min(index, values.length-1);
			listValue = values[index];
		}
		
		// For '?' the selected list entry always replaces the value. For ':' or '@' the list entry
		// is used only when the variable is unset.
		if (interpretValue || varValue == null) {
			varValue = listValue; // Value to return
		}

		// OPT_NULL_VAR means nullified value
		if (OPT_NULL_VAR.equalsIgnoreCase(varValue))
			nullify = true;

		// A value of "$null" (any case) yields an empty string with no prefix, postfix or default,
		// even when keepIfNull is set.
		if (nullify) {
			varValue = EMPTY_STRING;
		} else {
			if (varValue == null) {
				varValue = emptyValue;
			}
			varValue = prefixString + varValue + postfixString;
		}
		return varValue;
	}

	/**
	 * Utility function to get variable expansion.
	 * 
	 * @param id
	 *            The variable of interest
	 * @param vars
	 *            the list of key-value pairs or properties
	 * @return the value in case a corresponding variable is found
	 */
	private static String getVarValue(String id, Object vars) {
		// Properties keys match case-insensitively, and the last matching key in the enumeration
		// wins. KeyValuePair arrays also match case-insensitively, but the first match wins. Any
		// other type, or null, finds nothing.
		String value = null;

		if (vars instanceof Properties) {
			final Properties variables = (Properties) vars;
			// Walk the variables to check for list of variables
			Enumeration<?> allKeys = variables.propertyNames();
			while (allKeys.hasMoreElements()) {
				final String key = (String) allKeys.nextElement();
				if (id.equalsIgnoreCase(key)) {
					value = variables.getProperty(key);
				}
			}
		}
		if (vars instanceof KeyValuePair[]) {
            for (KeyValuePair variable : (KeyValuePair[]) vars) {
				final String param = variable.getKey();
				if (id.equalsIgnoreCase(param)) {
					value = variable.getValue();
					break;
				}
			}
        }
        return value;
    }
    
    public static String getVersionString() {
		return new CRTVersion().getVersion();
    }



    /**
     * @return the product build according to the version string.
	 * If the build number cannot be retrieved, it is returning
	 * the default value 0
     */
    public static String getBuild() {
		// Takes the text up to the first ']' after "[Build". For example, "x [Build 42] [y]" gives
		// "42".
		Pattern p = Pattern.compile("\\[Build\\s*(.*?)\\]");
		Matcher m = p.matcher(getVersionString());

		// look for the Build tag and extract value from there
		if (m.find()) {
			return m.group(1);
		} else {
			return "0";
		}
	}

    /**
	 * @return the product version according to the ProductConfiguration
	 */
    public static String getProductVersion() {
		// Only the first whitespace-separated token of the product version string is kept.
		return ProductConfiguration.getVersionString().split("\\s")[0];
	}

	public static void hideShowProjectExplorer(IWorkbench workbench) {
	}
	

	/**
	 * Checks if a String is whitespace, empty ("") or null.
	 */
	private static boolean isBlank(String string) {
		return string == null || string.trim().length() == 0;
	}

	public static boolean isLinux() {
		return osIs(LINUX);
	}

	public static boolean isX86_64() {
		return archIs(X86_64);
	}
	public static boolean isAARCH64() {
		return archIs(AARCH64);
	}

	public static boolean isLinux(final String desktop) {
		if (isLinux() && desktop != null) {
			final String dm = Activator.getDefault().getPreferenceStore()
					.getString("linuxWindowManager");
			// Compares against the "linuxWindowManager" preference, not the current desktop
			// session.
			return desktop.equalsIgnoreCase(dm);
		}
		return false;
	}

	public static boolean isMacOSX() {
		return osIs(MAC_OS_X);
	}

	public static boolean is64bit() {
		return is64bit;
	}

	
	public static boolean isWindows() {
        // Decided by the file separator, not os.name, so every Windows version counts.
        if (File.separatorChar == '\\')
            return true;
        return false;
    }

    public static boolean isWindowsXP() {
       return osIs(WINDOWS_XP);
    }

    public static boolean isWindows8() {
       // The Windows checks mean "this version or later": Windows 8 includes 8.1, 10 and 11, and
       // Windows 10 includes 11.
       return osIs(WINDOWS_8) || osIs(WINDOWS_8_1) || isWindows10();
    }

    public static boolean isWindows8_1() {
       return osIs(WINDOWS_8_1) || isWindows10();
    }

    public static boolean isWindows10() {
		return osIs(WINDOWS_10) || osIs(WINDOWS_11);
	}

	public static boolean isWindows11() {
		return osIs(WINDOWS_11);
	}

	/**
	 * Open the default external program associated to the extension of the
	 * command.
	 * 
	 * @param command
	 *            File with the extension of an external program known to the
	 *            Operating System.
	 * @param reportError
	 *            true is an error should be reported, false is failure is
	 *            silent.
	 */
	public static void launch(final String command, boolean reportError) {
		// Program.launch returns false when no program is associated with the command's type. The
		// failure is reported only when reportError is set.
		if (!Program.launch(command)) {
			if (reportError)
				Reporter.reportError(null, "Unable to launch command");
		}
	}

	/**
	 * Converts a name to a generic format: trimmed, lower case and with all
	 * non-word characters converted to underscore ("_").
	 *
	 * @param name
	 *            The name to be mapped
	 * @return The converted name
	 */
	public static String mapName(String name) {
		// Every character outside [A-Za-z0-9_] becomes '_'. For example, " My Board-1 " becomes
		// "my_board_1".
		return name.trim().replaceAll(SPECIAL_CHARS, UNDERSCORE).toLowerCase().trim();
	}

	/**
	 * Tests if the os provided by parameter is the current os.
	 *
	 * @param osName
	 *            The name of the operating system to test
	 * @return True if the same false otherwise
	 */
	private static boolean osIs(String osName) {
		final String os = System.getProperty(OS_NAME);
		// os.name must equal the constant, ignoring case. Version names not listed above match
		// none of these checks.
		return osName.equalsIgnoreCase(os);
	}

	/**
	 * Tests if one of the archs provided by parameter is the current arch.
	 * 
	 * @param archNames The names of the arch to test
	 * @return True if the same false otherwise
	 */
	private static boolean archIs(String[] archNames) {
		final String osArch = System.getProperty(Utils.OS_ARCH);
		// os.arch must equal one of the names exactly, case-sensitive.
		if (osArch != null && Stream.of(archNames).anyMatch(arch -> arch.equals(osArch))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Write the key,value pair to the trace
	 * 
	 * @param vars
	 *            List of key-value pairs to be printed
	 */
	public static void printVars(Object vars) {
		if (vars instanceof Properties) {
			final Properties variables = (Properties) vars;
			// Walk the variables to check for list of variables
			Enumeration<?> allKeys = variables.propertyNames();
			while (allKeys.hasMoreElements()) {
				final String key = (String) allKeys.nextElement();
				if (key == null)
					continue;
				final String value = variables.getProperty(key);
				Activator.getDefault().trace(String.format("%s=%s", key, value));
			}
		}
		if (vars instanceof KeyValuePair[]) {
            for (KeyValuePair variable : (KeyValuePair[]) vars) {
				final String key = variable.getKey();
				if (key != null) {
					final String value = variable.getValue();
					Activator.getDefault().trace(String.format("%s=%s", key, value));
				}
			}
        }
	}

	/**
	 * Replace the eclipse System variable contained in the buffer parameter
	 * with the corresponding value.
	 * 
	 * @param buffer
	 *            String containing the internal eclipse variables to be
	 *            replaced
	 * @return String with all internal eclipse variables replaced with the
	 *         corresponding value
	 */
	public static String replaceSystemVariables(String buffer) {
		if (buffer == null)
			return buffer;
		String newBuffer; // output buffer
		try {
			// false leaves undefined variables in place as written. Any other failure returns the
			// input unchanged.
			newBuffer = VariablesPlugin.getDefault()
					.getStringVariableManager().performStringSubstitution(buffer, false);
		} catch (Exception exception) {
			newBuffer = buffer;
		}
		return newBuffer;
	}

	public static String replaceVariables(final String script, KeyValuePair[] variables,
			boolean replaceSystemVars) {
		return replaceVariables(script, variables, replaceSystemVars, false);
	}
	
	public static String replaceVariables(final String script, Properties variables,
			boolean replaceSystemVars) {
		return replaceVariables(script, variables, replaceSystemVars, false);
	}
	
	public static String replaceVariables(final String script, KeyValuePair[] variables,
			boolean replaceSystemVars, boolean keepIfNull) {
		return replaceVariables(replaceSystemVars, keepIfNull, script, variables);
	}

	public static String replaceVariables(final String script, Properties variables,
			boolean replaceSystemVars, boolean keepIfNull) {
		return replaceVariables(replaceSystemVars, keepIfNull, script, variables);
	}
	
	/**
	 * Expands ${...} references in script against variables (a Properties or a KeyValuePair[]).
	 * Inside the braces, '?' selects from a value list, ':' gives a default, '@' takes a
	 * substring, and '+' marks a prefix and a postfix. For example, "${pre+name+post:dflt}" gives
	 * "preXpost" when name is X and "predfltpost" when name is unset.
	 */
	private static String replaceVariables(boolean replaceSystemVars, boolean keepIfNull, String script,
			Object variables) {
		String returnValue = script;
		
		// Null, empty and a bare "${" come back as given, without system variable expansion.
		if (script == null || script.length() <= 0 || script.equals(MACRO_START)) 
			return returnValue;
		
		// Note: This also replace those contained in script
		if (replaceSystemVars) {
			// System variables are expanded first, so any ${...} they leave or produce is then
			// looked up in variables.
			script = replaceSystemVariables(script);
		}
		
		// With no variable table the input comes back exactly as it was passed in.
		if (variables == null) // no equality matching
			return returnValue;


		StringBuilder sb = new StringBuilder();
		int index = 0;
		int start = 0;
		int stop = 0;
		// stop always marks the first character of script not yet copied to sb, and index is where
		// the next '$' search starts.
		while ((start = script.indexOf(VAR_FIRST_CHAR, index)) >= 0) {
			// A '$' that is not followed by '{' is copied literally, and scanning resumes just
			// after it.
			if (start + 1 >= script.length() || script.charAt(start + 1) != VAR_SECOND_CHAR) {
				sb.append(script.substring(stop, start));
				sb.append(VAR_FIRST_CHAR);
				stop = ++start;
				index = start;
				continue;
			}
			
			// Contains ${
			if (start > stop) {
				sb.append(script.substring(stop, start));
			}
			
			// Looking for end substitution
			stop = script.indexOf(VAR_FINAL_CHAR, start + 1);
			// The reference ends at the first '}' after "${", so references cannot nest. In
			// "${a${b}}" the option is "a${b".
			if (stop > 0 && stop <= script.length()) {
				String completeOption = script.substring(start, stop + 1);
				// Spaces just inside the braces are ignored, so "${ name }" looks up "name".
				String option = script.substring(start + 2, stop).trim();
				
				String values = null;
				String varName = option;
				String prefixString = EMPTY_STRING;
				String postfixString = EMPTY_STRING;
				boolean subString = false;
				int pos = 0;
				// Is there any prefix
				int prefix = option.indexOf(VAR_PREFIX_CHAR);
				// The prefix is the text before the first '+'. The name itself starts after that
				// '+'.
				if (prefix >= 0) {
					prefixString = option.substring(pos, prefix);
					pos = prefix + 1;
				}

				boolean interpretValue = false;
				// Only one operator is used, checked in this order: '?' first, then ':', then '@'.
				// So "${n:a@b}" is a default of "a@b", not a substring.
				int opt = option.indexOf(VAR_QUERY_CHAR);
				if (opt < 0) {
					// Check if there is a default value
					opt = option.indexOf(VAR_DEFAULT_VALUE_CHAR);
					if (opt < 0) {
						// Check for substringing
						opt = option.indexOf(VAR_SUBSTRING_CHAR);
						subString = opt >= 0;
					}
				} else {
					interpretValue = true;
				}
				if (opt >= 0) {
					// The name runs from after the prefix up to the operator. A second '+' inside
					// it splits off the postfix: "a+b+c?x:y" gives prefix "a", name "b", postfix
					// "c" and values "x:y".
					varName = option.substring(pos, opt);
					// Is there any postfix?
					int postfix = varName.indexOf(VAR_PREFIX_CHAR);
					if (postfix >= 0) {
						postfixString = varName.substring(postfix + 1);
						varName = varName.substring(0, postfix);
					}
					values = option.substring(opt + 1);
					pos = opt + 1;
				}
				
				// With keepIfNull, an unresolved reference is written back as its original
				// "${...}" text, wrapped in any prefix and postfix. Otherwise it becomes empty.
				String replace = getVariableValue(varName, variables,
						prefixString, postfixString, values, 
						interpretValue, keepIfNull ? completeOption : EMPTY_STRING);
				
				// A value of "$del_line" (any case) discards the whole result, not just this
				// reference, and returns an empty string.
				if (OPT_DELETE_LINE.equalsIgnoreCase(replace)) {
					returnValue = EMPTY_STRING;
					return returnValue;
				}
				// A value of "$null_line" makes the whole call return null, so callers must handle
				// a null result.
				if ("$null_line".equalsIgnoreCase(replace)) {
					returnValue = null;
					return returnValue;
				}

				if (replace != null) {
					// The substring is taken from the value after the prefix and postfix are
					// added, so offsets count the prefix characters too.
					if (subString) {
						sb.append(subString(replace, values));
					} else {
						sb.append(replace);
					}
				} else {
					sb.append(MACRO_START + option + VAR_FINAL_CHAR);
				}
			} else {
				stop = start; // rewind
				sb.append(VAR_FIRST_CHAR);
			}
			// Scanning resumes just after the closing '}', so the replaced text is never scanned
			// again.
			start = index = ++stop;
		}
		// Copies whatever follows the last reference.
		sb.append(script.substring(stop));
		returnValue = sb.toString();
		return returnValue;
	}

	/**
	 * Looks up in the preferences the value to check if the diagnostics is to
	 * be reported
	 */
	public static boolean reportDiagnostics() {
		return prefStore.getBoolean("crt.diagnostics");
	}

	/**
	 * This functions accesses the project explorer and set the link to the
	 * editors to state as needed.
	 * 
	 * @param workbenchWindow
	 * @param state
	 */
	private static void setLinkingInProjectExplorer(
			IWorkbenchWindow workbenchWindow, boolean state) {

		try {
			final IWorkbenchPage page = workbenchWindow.getActivePage();
			if (page != null) {
				final CommonNavigator cn = (CommonNavigator) page
						.findView(ProjectExplorer.VIEW_ID);
				if (cn != null) {
					// The view is cast to CommonNavigator. Any failure here is logged rather than
					// thrown.
					cn.setLinkingEnabled(state);
				}
			}
		} catch (final Exception e) {
			Activator.getDefault().log("Exception in setLinkingInProjectExplorer", e);
		}
	}

	/**
	 * Look up the corresponding value of the preference
	 * "quickstart.navlink" in the preference store. In case the
	 * value is set to true, the project explorer link value to the editor is
	 * set to the "quickstart.navstate" preference. Otherwise it is left as
	 * defined in the project explorer of the current perspective.
	 * 
	 * @param workbenchWindow
	 */
	public static void setupExplorerLinks(IWorkbenchWindow workbenchWindow) {
		final boolean force = prefStore
				.getBoolean("quickstart.navlink");
		// Linking is changed only when "quickstart.navlink" is set. Otherwise the perspective's
		// own setting is kept.
		if (force) {
			final boolean state = prefStore
					.getBoolean("quickstart.navstate");
			setLinkingInProjectExplorer(workbenchWindow, state);
		}
	}

	public static void selectProjectInExplorer(IProject project) throws PartInitException {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final IViewPart view;

		// showView opens and activates the explorer before the project is selected.
		view = workbench.getActiveWorkbenchWindow().getActivePage()
				.showView(ProjectExplorer.VIEW_ID);
		if (view != null) {
			view.getSite().getSelectionProvider().setSelection(new StructuredSelection(project));
		} 
	}

	/**
	 * Split the splitString into a list of String, keeping groups of characters
	 * enclosed between single or double quotes together and removing the
	 * quotes.
	 * 
	 * @param splitString
	 *            String to split
	 * @return The array of splits
	 */
	public static String[] splitRemovingQuotes(final String splitString) {
		return splitRemovingQuotes(null, splitString);
	}

	/**
	 * Splits on whitespace, and quoted text stays one token without its quotes. For example, -f
	 * "my file" 'x y' z gives [-f, my file, x y, z]. A quote next to a word starts a new token:
	 * a"b c" gives [a, b c]. An empty pair of quotes gives an empty token, and an unmatched quote
	 * character is dropped.
	 */
	public static String[] splitRemovingQuotes(final String prepend, final String splitString) {
		List<String> matchList = new ArrayList<String>();
		Pattern regex = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'"); //$NON-NLS-1$
		final String strToSplit;

		if (prepend != null) {
			// prepend becomes the first token(s), separated from splitString by a space.
			strToSplit = prepend.concat(SPACE).concat(splitString);
		} else {
			strToSplit = splitString;
		}
		Matcher regexMatcher = regex.matcher(strToSplit);
		while (regexMatcher.find()) {
			String current;
			if (regexMatcher.group(1) != null) {
				// Add double-quoted string without the quotes
				current = regexMatcher.group(1);
			} else if (regexMatcher.group(2) != null) {
				// Add single-quoted string without the quotes
				current = regexMatcher.group(2);
			} else {
				// Add unquoted word
				current = regexMatcher.group();
			}
			matchList.add(current);
		}
		return matchList.toArray(new String[matchList.size()]);
	}
	
	/**
	 * info is "start", "start,end" or "start,end,tolower|toupper". For "abcdefg", "2,5" gives
	 * "cde", "2" gives "cdefg", and "0,3,toupper" gives "ABC".
	 */
	private static String subString(String replace, String info) {
		int start = 0;
		int end = 0;
		boolean tolower = false;
		boolean toupper = false;
		
		try {
			String[] vals = info.split(COMMA);
			if (vals.length == 1) {
				start = Integer.parseInt(vals[0]);
			} else if (vals.length > 1) {
				start = Integer.parseInt(vals[0]);
				end = Integer.parseInt(vals[1]);			
			}
			if (vals.length > 2) {
				// Can be tolower / toupper
				tolower = "tolower".equalsIgnoreCase(vals[2]);
				toupper = "toupper".equalsIgnoreCase(vals[2]);
			}
		} catch (NumberFormatException e) {
			// Keep the values parsed so far
		}
		
		String result = null;
		// When end is omitted, or is not greater than start, the result runs from start to the end
		// of the string. Otherwise both bounds are clamped to the string length.
		if (start >= end) {
			result = replace.substring(start);
		} else {
			if (start > replace.length()) start = replace.length();
			if (end > replace.length()) end = replace.length();
			result = replace.substring(start, end);
		}
		if (tolower) {
			result = result.toLowerCase();
		}
		if (toupper) {
			result = result.toUpperCase();
		}
		return result;
	}

	public static URL toURL(File file) throws MalformedURLException {
		 // toASCIIString percent-encodes spaces and non-ASCII characters. For example, "/a b"
		 // becomes "file:/a%20b".
		 return new URL(file.toURI().toASCIIString());
	}

	/**
	 * Joins escaped "\n" sequences and runs of whitespace into single spaces, then re-breaks at
	 * word boundaries. For example, "aaa bbb ccc" with wrapLength 8 becomes "aaa \nbbb ccc", with
	 * the break after the trailing space of the previous segment. wrapLength must be greater than
	 * zero whenever the text is longer than it, because it divides the buffer size estimate.
	 */
	public static String wrapText(String string, int wrapLength) {
		if (isBlank(string)) {
			return "";
		}
		final String lineSeparator = "\n";

		// Remove previous line separators
		string = string.replaceAll(ESCAPED_NEWLINE, SPACE);
		string = string.replaceAll(MULITPLE_WHITEPACE, SPACE);

		final int stringLength = string.length();
		if (stringLength > wrapLength) {
			StringBuilder sb = new StringBuilder(stringLength + ((stringLength / wrapLength) * 2) * lineSeparator.length());
			final BreakIterator lineIterator;
			lineIterator  = BreakIterator.getLineInstance();
			lineIterator.setText(string);
			// Find the next line-break index
	        int start = lineIterator.first();
	        int end;

	        int lineStart = start;
	        for (end = lineIterator.next(); end != BreakIterator.DONE; end = lineIterator.next()) {
	        	// lineStart is where the current output line began. A segment is added to the line
	        	// while the line stays shorter than wrapLength.
	        	if ((end - lineStart) < wrapLength) {
	        		sb.append(string.substring(start, end));
	            } else {
					if (start > lineStart) {
	            		sb.append(lineSeparator);
	            	}
	            	sb.append(string.substring(start, end));
					lineStart = start;
	            }
	        	start = end;
	        }
			string = sb.toString();
		}
		return string;
	}

	public static boolean isSpecialDebugMode() {
		// Both conditions are needed: one of the environment variables must be set, and "-wizard"
		// must be on the command line.
		if (System.getenv("CRT_SPECIAL_DEBUG") != null || (isMacOSX() && System.getenv("JENKINS_HOME") != null)) {
			// Check for the -wizard argument
			final String arguments[] = Platform.getCommandLineArgs();
			for(final String arg : arguments) {
				if ("-wizard".equalsIgnoreCase(arg)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void openFileInEditor(final IResource file) {
		openFileInEditor(file, 0, 0);
	}

	public static void openFileInEditor(final IResource file, final int offset, final int len) {
		final Display display = Reporter.getDisplay();
        if (display != null) {
            // This returns before the editor opens. The work runs later on the UI thread.
            display.asyncExec(new Runnable() {
                public void run() {
                    IWorkbenchPage page = PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow().getActivePage();
    	            try {
						HashMap<String, Integer> map = new HashMap<String, Integer>();
	            		map.put(IMarker.CHAR_START, offset);
						map.put(IMarker.CHAR_END, offset + len);
	            		// A temporary TEXT marker carries the character range so that openEditor
	            		// selects it. The marker is deleted afterwards so it does not stay on the
	            		// file.
	            		IMarker marker = file.createMarker(IMarker.TEXT);
	            		marker.setAttributes(map);
	            		IDE.openEditor(page, marker);
	            		marker.delete();
	    			} catch (CoreException e) {
	    				Reporter.log(e);
	    			}
                }
            });
        }
	}

	public static String replaceVariables(String command, IProject project) {
		String value = null;
		
		// Returns the resolved value of VAR_PROJECT_FLASH_DRIVER from the default configuration,
		// not command with variables substituted. command is returned only when the project has no
		// managed build info or the variable is missing or empty.
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		if (info != null) {
			ICdtVariableManager mngr = CCorePlugin.getDefault()
					.getCdtVariableManager();
			IConfiguration configuration = info.getDefaultConfiguration();
			ICConfigurationDescription cfg = ManagedBuildManager
					.getDescriptionForConfiguration(configuration);
			ICdtVariable[] buildVars = mngr.getVariables(cfg);
			for (ICdtVariable var : buildVars) {
				try {
					if (VAR_PROJECT_FLASH_DRIVER.equals(var.getName())) {
						// List values are joined with the platform path separator.
						value = mngr.resolveValue(var.getStringValue(),
								Utils.EMPTY_STRING, File.pathSeparator, cfg);
						break;
					}
				} catch (CdtVariableException e) {
					Reporter.log(e);
				}
			}
			if (value == null || value.isEmpty())
				return command;
			return value;
		}
		return command;
	}

	/**
	 * Check if the character can be displayed on a terminal.
	 * 
	 * @param ch
	 *            character be tested
	 * @return true is the char is available, false otherwise
	 * 
	 */
	public static boolean isPrintable(char ch) {
		// Only ASCII 32 to 126 counts as printable, so any non-ASCII character, such as an
		// accented letter, makes a string need quoting.
		if (ch < 32 || ch >= 127) {
			return false;
		}
		return true;
	}

	/**
	 * Check if str only contains printable char.
	 */
	public static boolean isPrintable(String str) {
		if (str == null) {
			return false;
		}
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			if (isPrintable(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Convert a windows path to a valid java format. i.e C:\projects\blinky ->
	 * C:/projects/blinky
	 * 
	 */
	public static String sanitize(String command) {
		// Every backslash ends up as one forward slash, and any "//" left in the input collapses
		// to "/". For example, "C:\projects\blinky" becomes "C:/projects/blinky".
		String string = command.replace("\\", "\\\\");
		return string.replace("\\", SLASH).replace(SLASH +SLASH, SLASH).trim();
	}

	/**
	 * Sanitizes a given parameter. Removes trailing and leading spaces, if
	 * necessary the parameter starts with a "-" then add the quote between
	 * param = <value> and the corresponding sanitize <value>
	 * 
	 * @param param
	 *            A String that represents a parameter to sanitize
	 * 
	 * @param quote
	 *            if true quote the parameter otherwise unquote it
	 * 
	 * @return The given param string trimmed and sanitized if necessary.
	 */
	public static String sanitizeAndXQuoteParam(String param, boolean quote) {
		// A parameter starting with '-' is split at its first whitespace or '='. Only the value
		// after it is quoted or unquoted, so with quote set, -Dx=a b becomes -Dx="a b". A dash
		// parameter with no separator is returned trimmed.
		String _param = param.trim();
		if (_param.startsWith("-")) {
			int separatorPos = -1;
			// find position of separator i.e ' ' or '='
			for (int pos = 0; pos < _param.length(); pos++) {
				if (Character.isWhitespace(_param.charAt(pos))
						|| _param.charAt(pos) == '=') {
					separatorPos = pos;
					break;
				}
			}
			if (separatorPos != -1) {
				String paramName = _param.substring(0, separatorPos);
				String paramValue = _param.substring(separatorPos + 1);

				if (quote && needsQuoting(paramValue) && !paramValue.startsWith(QUOTE)
						&& !paramValue.endsWith(QUOTE)) {
					// Quoting also passes the value through sanitize, so its backslashes become
					// forward slashes. Unquoting leaves the value as it is.
					_param = paramName + _param.charAt(separatorPos) + QUOTE + sanitize(paramValue)
							+ QUOTE;
				} else if (!quote && needsQuoting(paramValue) && paramValue.startsWith(QUOTE)
						&& paramValue.endsWith(QUOTE)) {
					_param = paramName + _param.charAt(separatorPos) + paramValue.substring(1, paramValue.length() - 1);
				}
			}
		} else {
			if (quote && needsQuoting(_param) && !_param.startsWith(QUOTE)
					&& !_param.endsWith(QUOTE)) {
				_param = QUOTE + sanitize(_param) + QUOTE;
			} 
		}

		// Outer quotes are stripped here only from a whole parameter that does not start with '-'.
		// Dash parameters were handled above.
		if (!quote && needsQuoting(_param) && _param.startsWith(QUOTE)
				&& _param.endsWith(QUOTE)) {
			_param = _param.substring(1, _param.length() - 1);
		} 

		return _param;
	}

	/**
	 * Returns true if the string needs quoting.
	 * 
	 * @param param
	 * 
	 * @return boolean value
	 */
	public static boolean needsQuoting(String param) {
		// Must be quoted if it contains spaces
		if (param.contains(SPACE))
			return true;
		// Must be quoted if it is empty
		if (param.isEmpty())
			return true;
		// Must be quoted if it contains non-printable characters
		if (!isPrintable(param))
			return true;
		return false;
	}

	/**
	 * Quotes a string if it needs quoting.
	 * 
	 * @param param
	 * @return the quoted string or the unquoted string if it does not need
	 *         quoting
	 */
	public static String quoteString(String param) {
		// Embedded quote characters are not escaped.
		return needsQuoting(param) ? QUOTE + param + QUOTE : param;
	}
	
	/**
	 * Swap all bytes of the bytesStream.
	 * 
	 * @param bytesStream
	 *            The byte array to be swapped.
	 */
	public static void swapBytesStreamInPlace(byte[] bytesStream) {
		// Reverses the array end to end. With an odd length the middle byte stays in place.
		for (int i = 0; i < bytesStream.length / 2; i++) {
			byte temp = bytesStream[i];
			bytesStream[i] = bytesStream[bytesStream.length - i - 1];
			bytesStream[bytesStream.length - i - 1] = temp;
		}
	}

	/**
	 * Creates a unsigned long from rawValue.
	 * 
	 * @param rawValue
	 *            The raw bytes to convert
	 * @return The result of the conversion
	 */
	public static long bytesToLong(byte[] rawValue) {
		// Reads big-endian from the start of the array, using the widest of 1, 2, 4 or 8 bytes
		// that fits. Extra bytes are ignored, so {0x12,0x34,0x56} gives 0x1234. An empty array
		// gives 0.
		ByteBuffer bb = ByteBuffer.wrap(rawValue);
		long value = 0;
		if (bb.capacity() == 1) 
			value = (short) (bb.get() & 0xFF);
		else if (bb.capacity() >= 2 && bb.capacity() < 4) 
			value = bb.getShort() & 0xFFFF;
		else if (bb.capacity() >= 4 && bb.capacity() < 8) 
			value = bb.getInt() & 0xFFFFFFFFL;
		else if (bb.capacity() >= 8)
			value = bb.getLong() & 0xFFFFFFFFFFFFFFFFL;
		return value;
	}

	/**
	 * Swap all bytes of the provided buffer.
	 * 
	 * @param result The byte array to be swapped.
	 */
	private static void swapBuffer(byte[] result) {
		byte temp;
		for (int i = 0; i < result.length / 2; i++) {
			temp = result[i];
			result[i] = result[result.length - i - 1];
			result[result.length - i - 1] = temp;
		}
	}

	/**
	 * Swap all bytes of the rawValue in place. Then
	 * converts the byte array into a unsigned long to be returned.
	 * 
	 * @param rawValue Byte array containing raw value to swap then convert
	 * @return The swapped rawValue converted into a long
	 */
	public static long swapBytesToLong(byte[] rawValue) {
		// Reverses the caller's array in place before reading it. For example,
		// {0x01,0x02,0x03,0x04} is read as 0x04030201.
		swapBuffer(rawValue);
		ByteBuffer bb = ByteBuffer.wrap(rawValue);
		long value = 0;
		if (bb.capacity() == 1) 
			value = (short) (bb.get() & 0xFF);
		else if (bb.capacity() >= 2 && bb.capacity() < 4) 
			value = bb.getShort() & 0xFFFF;
		else if (bb.capacity() >= 4 && bb.capacity() < 8) 
			value = bb.getInt() & 0xFFFFFFFFL;
		else if (bb.capacity() >= 8)
			value = bb.getLong() & 0xFFFFFFFFFFFFFFFFL;
		return value;
	}

	
	/**
	 * Check is the application is run in headless mode in mcuxpresso
	 */
	public static boolean isMCUXHeadless() {
		for(String arg : Platform.getCommandLineArgs()) {
			// This is a substring match, so the id can appear anywhere in any argument.
			if (arg.contains(MCUXPRESSO_HEADLESSBUILD)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check is the application is run in headless mode in CDT
	 */
	public static boolean isCDTHeadless() {
		for(String arg : Platform.getCommandLineArgs()) {
			if (arg.contains(ORG_ECLIPSE_CDT_MANAGEDBUILDER_CORE_HEADLESSBUILD)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Search for the symbolName within the project and display in the source
	 * view.
	 * @param project project where search will be focus (optional)
	 * @param symbolName the symbol displayed
	 */
	public static void displaySymbolInSourceView(IProject project, String symbolName) {
		String displayedFile = null;

		if (project != null) {
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

			if (workbenchWindow == null) {
				return;
			}
			Shell shell = workbenchWindow.getShell();
			if (shell == null) {
				return;
			}

			CRTSourceFileLookup sourceFileLookup = new CRTSourceFileLookup(shell);
			displayedFile = sourceFileLookup.openInEditor(project, symbolName);
		}
		
		// With a null project nothing is searched, and only the "not found" status message is
		// shown.
		if (displayedFile == null) {
			Reporter.statusMessage(String.format(Messages.getString("Utils.0"), symbolName), true);
		}
	}

	/**
	 * Evaluate if the given path contains any reference to environment variables. If there are, 
	 * they are substituted by their value.
	 * 
	 * @param path Full path with eclipse variables to be substituted
	 * @param project eclipse projects that contains possibly some replacing variables.
	 * @return The same path if no variables was replaced otherwise the new path is returned
	 */
	public static String substituteVariabile(String path, IProject project) {
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
		ICConfigurationDescription config = projectDescription.getActiveConfiguration();
		ICdtVariableManager varManager = CCorePlugin.getDefault().getCdtVariableManager();

		// replace system variables
		path = replaceSystemVariables(path);
		// substitute CDT variable
		try
		{
			path = varManager.resolveValue(path, EMPTY_STRING, null, config);
		} catch (Exception e1) {
			Activator.getDefault().reportException(e1);
		}
		return path;
	}

	/**
	 * Adds an extension if the original filename does not contain any yet.
	 * 
	 * @param filename Filename that should get an extension
	 * @param extension Extension to be added
	 * @return Filename with extension
	 */
	public static String addExtensionToFile(String filename,
			String extension) {
		if (filename != null) {
			// quoteReplacement escapes the Windows backslash separator, because a lone backslash
			// is not a valid regex.
			String[] splittedPath = filename.split(Matcher.quoteReplacement(System.getProperty("file.separator")));
			String[] splittedName = splittedPath[splittedPath.length - 1].split("\\.");
			// Any dot in the last path segment counts as an extension, so "a.b" is left unchanged.
			if (splittedName.length == 1) {
				filename = filename.concat(extension);
			}
		}
		return filename;
	}

	public static String getNXPInstallationPath() {
		// Get default NXP Installation Path depending on OS
		if (Utils.isWindows()) {
			return "C:\\NXP";
		} else if (Utils.isLinux()) {
			return "/usr/local";
		} else {
			return "/Applications";
		}
	}
	
	
	/**
	 * This method is used to remove from the input string, the trailing characters matching the character
	 * characterToRemove given as second parameter.
	 * If there is only trailing characters to remove, the result of this method is an empty string
	 *
	 * @param string
	 * 				String from which the trailing character are removed
	 * @param characterToRemove
	 * 				Character to remove
	 * @return The string without the trailing characters
	 */
	public static String removeTrailingCharacters(final String string, final char characterToRemove) {
		
		int index;
		// Scans back from the end. For example, "abc//" with '/' gives "abc", and "///" gives "".
		for (index = string.length() - 1; index >= 0 && string.charAt(index) == characterToRemove; index--);
		
		return string.substring(0, index + 1);
	}
	

	/**
	 * This method is used to delete the folder contained in folderPath:
	 * it deletes the folder itself and all its child files and folders recursively
	 * 
	 * @param folderPath
	 * 				folder path to be deleted
	 * @param followLinks
	 * 				true to follow symbolic links
	 */
	public static void deleteFolder(java.nio.file.Path folderPath, boolean followLinks) {
		// With FOLLOW_LINKS, the contents of linked directories are deleted too. Without it, a
		// link is visited as a file, and only the link itself is removed.
		final var visitOptions = followLinks ? EnumSet.of(FileVisitOption.FOLLOW_LINKS) : EnumSet.noneOf(FileVisitOption.class);
		try {
			Files.walkFileTree(folderPath, visitOptions, Integer.MAX_VALUE, new SimpleFileVisitor<java.nio.file.Path>() {
				@Override
				public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) throws IOException {
					// Files are deleted as they are visited. Each directory is deleted in
					// postVisitDirectory, after its contents, because Files.delete fails on a
					// non-empty directory.
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}
				
				@Override
				public FileVisitResult postVisitDirectory(java.nio.file.Path dir, IOException exc) throws IOException {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			// The first failed delete stops the walk and is logged, which can leave the folder
			// partly deleted.
			Reporter.log(e);
		}
	}
	
	public static void deleteFolder(java.nio.file.Path folderPath) {
		deleteFolder(folderPath, false);
	}
}
