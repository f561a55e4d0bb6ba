/*
 * Reads and changes the managed-build settings of one Eclipse CDT project: tool and toolchain
 * option values, source folders, excluded resources, environment variables, pre- and post-build
 * steps, artifact names and project references. An instance holds a project handle and a project
 * description loaded from CoreModel when it is built. Most edits act on configurations taken from
 * that cached description, and save() writes it back. New option values are combined with existing
 * ones according to a settings mode (replace, append, prepend, enum-override or delete). Static
 * helpers build linker-script names and, only when tracing is enabled, print option values.
 */
package com.fenvavio.utils.settings;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.RegexUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.general.WSBuildState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.model.ISourceEntry;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.WriteAccessException;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.core.templateengine.process.processes.Messages;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.dataprovider.BuildConfigurationData;
import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class MBSSettingsUtils {

	/**
	 * Read once when the class loads, so a later change to the tracing switch is not seen by the
	 * display methods.
	 */
	private static boolean isTracing = Activator.getDefault().isTracing();

	/**
	 * Mode codes used by mergeStringArray, uniqueJoin and the enumerated branch of setOption. The
	 * enum-override code is tested only for enumerated options; list and string merges match none
	 * of its branches and return the base value, deduplicated or trimmed.
	 */
	public static final int SETTINGS_REPLACE = 0; // Replace option setting with
													// value provided
	public static final int SETTINGS_APPEND = 1; // Append value provide to
													// setting
	public static final int SETTINGS_PREPEND = 2; // Prepend value to setting

	public static final int SETTINGS_ENUM_OVERIDE_DEFAULT = 3; // Enum keeps its
																// current value
																// if it differs
																// from the
																// default
	public static final int SETTINGS_DELETE = 4; // Delete the value from the
													// setting

	public static final String SCRIPT_EXTENSION = "ld";
	/**
	 * Regex for a run of one or more spaces; mapName collapses each run into one underscore.
	 */
	private static final String MANY_SPACES = " +";
	public static final String MACRO_INTERNAL_CONFIGURATION = "internal_configuration";
	private static final String NO_LIBS = "no_libs";
	private static final String NONE = "none";
	private static final String SPACE = " ";
	/**
	 * Character class whose members (space, underscore, parentheses, dot) mapName turns into
	 * spaces before collapsing them.
	 */
	private static final String SPECIAL_CHARS = "[ _().]";
	private static final String UNDERSCORE = "_";
	private static final String EMPTY_STRING = "";

	/**
	 * Null when the no-argument constructor is used; the public entry points that need it either
	 * test for null or report an error.
	 */
	private IProject projectHandle;

	/**
	 * Create Linker script name from information in parameters
	 * 
	 * @param project
	 * @param addQuotes
	 * @return
	 */

	public static String buildScriptName(String path, IProject project, String configName, boolean addQuotes) {
		// Uses only the project's name, so the project must not be null.
		return buildScriptName(path, project.getName(), configName, addQuotes);
	}

	/**
	 * Create Linker script name from information in parameters
	 * 
	 * @param project
	 * @param addQuotes
	 * @return
	 */

	public static String buildScriptName(String path, String project, String configName, boolean addQuotes) {
		// Result is path prefix, mapped name, a dot and "ld". Example: path "scripts/", project
		// "My App", config "Debug" gives mapName "My_App_Debug" and so "scripts/My_App_Debug.ld",
		// wrapped in double quotes when addQuotes is true.
		String formatString = addQuotes ? "\"%s%s.%s\"" : "%s%s.%s";

		// A null path means no prefix, not the text "null".
		if (path == null) {
			path = "";
		}
		return String.format(formatString, path, mapName(project, configName, true), SCRIPT_EXTENSION);
	}

	/**
	 * Join words together, mapping and removing special characers
	 * 
	 * @param one
	 * @param two
	 * @param addUnderscore
	 * @return
	 */
	public static String mapName(String one, String two, boolean addUnderscore) {

		// If either part is null, no underscore is inserted, so the result comes only from the
		// other part.
		if (one == null) {
			one = EMPTY_STRING;
			addUnderscore = false;
		}
		if (two == null) {
			two = EMPTY_STRING;
			addUnderscore = false;
		}

		String underscore = addUnderscore ? UNDERSCORE : EMPTY_STRING;

		String name = one + underscore + two;
		// Underscores are turned into spaces as well and then rebuilt, so mixed separators
		// collapse. Example: "a (b)" becomes "a  b " and then "a  b" after the trim, and the next
		// line turns that into "a_b". The inner trim drops spaces that come from leading or
		// trailing special characters.
		String newName = name.trim().replaceAll(SPECIAL_CHARS, SPACE).trim();

		newName = newName.replaceAll(MANY_SPACES, UNDERSCORE);

		// A result equal to "none" in any letter case is mapped to "no_libs"; for example,
		// mapName("None", null, true) returns "no_libs".
		if (newName.equalsIgnoreCase(NONE)) {
			newName = NO_LIBS;
		}
		return newName;
	}

	/**
	 * When tracing, emits one line of the form msg:[id/name] followed by the flag and the value.
	 * The value text depends on the option's basic value type; types that are not handled leave
	 * the value empty.
	 */
	public static void displayOption(String msg, IOption option) {

		if (isTracing) {
			String id = option.getId();
			String name = option.getName();
			String flag = option.getCommand();
			String value = EMPTY_STRING;
			try {
				switch (option.getBasicValueType()) {

				// Each list entry gets the command flag in front and a trailing space, so flag
				// "-I" with entries a and b gives "-Ia -Ib ". The flag is then cleared so it is
				// not printed a second time in front of the whole list.
				case IOption.STRING_LIST:
					StringBuilder sb = new StringBuilder();
					{
						String[] values = getStringListValue(option);
						for (String single : values) {
							sb.append(flag);
							sb.append(single);
							sb.append(' ');
						}
					}
					value = sb.toString();
					flag = EMPTY_STRING;
					break;

				case IOption.BOOLEAN:
					// A boolean is shown as its true command or its false command, never as the
					// word true or false.
					value = option.getBooleanValue() ? option.getCommand() : option.getCommandFalse();
					flag = EMPTY_STRING;
					break;

				// An enumerated value is shown as the selected entry's command, or as the entry's
				// name when that command is empty. The flag is kept in front of it.
				case IOption.ENUMERATED:
					String enm = option.getSelectedEnum();
					value = option.getEnumCommand(enm);
					if (value == null || value.isEmpty()) { // fallback to using
															// command names
						value = option.getEnumName(enm);
					}
					break;

				case IOption.STRING:
					value = option.getStringValue();
					break;
				}
				Activator.getDefault().trace(String.format("%s:[%s/%s]%s%s", msg, id, name, flag, value));
			} catch (BuildException e) {
				Activator.getDefault().trace(e);
			}
		}
	}

	/**
	 * Discover the settings for a given project
	 * 
	 * @param project
	 */
	public static void displayProject(IProject project) {

		// Walks every configuration from a freshly fetched project description, not the instance's
		// cached one, and prints all options of each filtered tool.
		if (isTracing) {
			Activator.getDefault().trace("Start of Settings for project:" + project.getName());

			IConfiguration[] configs = getConfigurations(project);
			for (IConfiguration config : configs) {
				ITool[] tools = getTools(config);
				for (ITool tool : tools) {
					MBSSettingsUtils.displayTool(tool, true);
				}
			}

			Activator.getDefault().trace("End of Settings for project:" + project.getName());
		}
	}

	public static void displayTool(ITool tool, boolean showOptions) {
		if (isTracing && showOptions) {
			IOption[] options = tool.getOptions();
			for (IOption option : options) {
				MBSSettingsUtils.displayOption(EMPTY_STRING, option);
			}
		}
	}

	/**
	 * A null project yields an empty array. Configurations are returned in the order the
	 * description lists them.
	 */
	private static IConfiguration[] getConfigurations(IProject project) {
		ArrayList<IConfiguration> list = new ArrayList<IConfiguration>();

		if (project != null) {
			ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();
			ICProjectDescription des = mngr.getProjectDescription(project);

			ICConfigurationDescription[] cfgDesc = des.getConfigurations();
			for (ICConfigurationDescription element : cfgDesc) {
				IConfiguration config = ManagedBuildManager.getConfigurationForDescription(element);
				list.add(config);
			}
		}
		return list.toArray(new IConfiguration[list.size()]);
	}

	private static String[] getStringListValue(IOption option) throws BuildException {
		// The raw list value is copied into a String array; a null value yields an empty array.
		ArrayList<Object> v = (ArrayList<Object>) option.getValue();
		if (v == null)
			return new String[0];
		v.trimToSize();
		return v.toArray(new String[v.size()]);
	}

	/**
	 * A null configuration yields no tools; otherwise it returns the configuration's filtered tool
	 * set.
	 */
	private static ITool[] getTools(IConfiguration config) {
		if (config != null) {
			return config.getFilteredTools();
		}
		return new ITool[0];
	}

	/**
	 * Created on first use by setAutoBuild and reused after that.
	 */
	private WSBuildState wsBuildState = null;
	/**
	 * Cached description that most edits change and that save() writes back;
	 * refreshProjectDescription replaces it.
	 */
	private ICProjectDescription projectDescription;

	/**
	 * Constructor - set to null
	 */
	public MBSSettingsUtils() {
	}

	/**
	 * 
	 * @param projectName
	 *            - name of project to modify settings for
	 */
	public MBSSettingsUtils(String projectName) {
		// The workspace root gives a handle whether or not a project with that name exists.
		this(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	/**
	 * 
	 * @param project
	 *            - handle to project to modify settings for
	 */
	public MBSSettingsUtils(IProject project) {
		projectHandle = project;
		// Loaded once here; edits made elsewhere after this point are not seen unless
		// refreshProjectDescription is called.
		projectDescription = CoreModel.getDefault().getProjectDescription(projectHandle);
	}

	/**
	 * Returns the input array itself when macros is null. Otherwise it builds a copy in which only
	 * entries containing the text "internal_configuration" go through Utils.replaceVariables; null
	 * entries and all other entries are copied unchanged.
	 */
	private String[] applyMacros(String[] values, Properties macros) {
		if (macros == null) {
			return values;
		}
		String[] newValues = new String[values.length];
		for (int i = 0; i < newValues.length; i++) {
			if (values[i] == null) {
				newValues[i] = null;
			} else {
				if (values[i].contains(MACRO_INTERNAL_CONFIGURATION)) {
					newValues[i] = Utils.replaceVariables(values[i], macros, false);
				} else {
					newValues[i] = values[i];
				}
			}
		}
		return newValues;
	}

	/**
	 * Registers a source folder in the older path-entry model. If an entry for the target path
	 * already exists, nothing is written. If the project root is itself an entry, it is replaced
	 * by the new source entry; otherwise the new entry is appended. The list is sized one larger
	 * than the raw entries to fit that append.
	 */
	private void buildFolder(String target, IProgressMonitor monitor, IPath projPath, ICProject handle)
			throws CModelException {
		int idx = -1;
		IPath path = projPath.append(target);
		IPathEntry[] rawEntries = handle.getRawPathEntries();
		List<IPathEntry> entries = new ArrayList<IPathEntry>(rawEntries.length + 1);
		for (int i = 0; i < rawEntries.length; i++) {
			IPathEntry item = rawEntries[i];
			// Target already registered: return without calling setRawPathEntries.
			if (path.equals(item.getPath())) {
				return;
			} else if (projPath.equals(item.getPath())) {
				idx = i;
			}
			entries.add(item);
		}

		ISourceEntry entry = CoreModel.newSourceEntry(path);
		if (idx != -1) {
			entries.set(idx, entry);
		} else {
			entries.add(CoreModel.newSourceEntry(path));
		}
		handle.setRawPathEntries(entries.toArray(new IPathEntry[entries.size()]), monitor);

	}

	private void createNewStyleProjectFolder(IProgressMonitor monitor, IProject projectHandle, IFolder folder)
			throws CoreException, WriteAccessException {
		// For each configuration, keeps only existing source entries whose path does not have
		// exactly one segment, so an entry such as "/proj" is dropped while "/proj/src" is kept.
		// It then adds the new folder entry unless an equal entry was kept. Because a HashSet
		// collects the entries, their order is not preserved.
		CSourceEntry entry = new CSourceEntry(folder, null, 0);

		ICConfigurationDescription[] configs = projectDescription.getConfigurations();
		for (ICConfigurationDescription config : configs) {
			ICSourceEntry[] entries = config.getSourceEntries();
			Set<ICSourceEntry> set = new HashSet<ICSourceEntry>();
			boolean addNew = true;
			for (ICSourceEntry existing : entries) {
				if (new Path(existing.getValue()).segmentCount() != 1) {
					set.add(existing);
					if (entry.equalsByContents(existing)) {
						addNew = false;
					}
				}
			}
			if (addNew) {
				set.add(entry);
			}
			config.setSourceEntries(set.toArray(new ICSourceEntry[set.size()]));
		}
	}

	/**
	 * A null or empty path does nothing. Otherwise the project must exist, "." changes nothing,
	 * and only the first segment of the path is created as a folder: "src/drivers" creates "src".
	 * The new-style model registers that folder, while the path-entry model registers the full
	 * path as given.
	 */
	public void createSourceFolder(String targetPath, IProgressMonitor monitor) throws BuildException {

		if (targetPath != null && targetPath.length() != 0) {
			if (projectHandle == null || !projectHandle.exists())
				throw new BuildException(Messages.getString("CreateSourceFolder.0") + getProjectName()); //$NON-NLS-1$

			IPath projPath = projectHandle.getFullPath();
			if (".".equals(targetPath)) {
				return;
			}
			IPath targetFolder = new Path(targetPath).uptoSegment(1);
			IFolder folder = projectHandle.getFolder(targetFolder);
			if (!folder.exists()) {
				try {
					// Force and local flags are both true for the creation.
					folder.create(true, true, monitor);
				} catch (CoreException e) {
					throw new BuildException(Messages.getString("CreateSourceFolder.1") + e.getMessage()); //$NON-NLS-1$
				}
			}

			try {
				ICProject cProject = CoreModel.getDefault().create(projectHandle);
				if (cProject != null) {
					// Chooses between the configuration source-entry model and the older raw
					// path-entry model.
					if (CCorePlugin.getDefault().isNewStyleProject(cProject.getProject())) {
						createNewStyleProjectFolder(monitor, projectHandle, folder);
					} else {
						buildFolder(targetPath, monitor, projPath, cProject);
					}

				}
			} catch (WriteAccessException e) {
				throw new BuildException(Messages.getString("CreateSourceFolder.2") + e.getMessage()); //$NON-NLS-1$
			} catch (CoreException e) {
				throw new BuildException(Messages.getString("CreateSourceFolder.2") + e.getMessage()); //$NON-NLS-1$
			}
		}
		
	}

	/**
	 * A null or blank build type returns every configuration of the cached description. Any other
	 * value keeps only configurations whose name equals it exactly, with case counted.
	 */
	private IConfiguration[] getConfigurations(String buildType) {
		ArrayList<IConfiguration> list = new ArrayList<IConfiguration>();

		ICConfigurationDescription[] cfgDesc = projectDescription.getConfigurations();
		for (ICConfigurationDescription element : cfgDesc) {
			IConfiguration config = ManagedBuildManager.getConfigurationForDescription(element);
			if (buildType != null && !buildType.trim().isEmpty()) {
				if (buildType.equals(config.getName())) {
					list.add(config);
				}
			} else {
				list.add(config);
			}
		}
		return list.toArray(new IConfiguration[list.size()]);
	}

	/**
	 * Find an {@link IOption} that matches the given string id within the list
	 * of options provided.
	 * 
	 * @param id
	 *            - string to match against option's ids
	 * @param options
	 *            - list of options to test
	 * @return null or matching option
	 * @throws BuildException
	 */
	private IOption getOption(String id, IOption[] options, IHoldsOptions holder) throws BuildException {
		// The id is lowercased and used as a regular expression against each lowercased option id,
		// so ".*link.*" matches any option id containing "link". The first match in array order
		// wins, and the method returns what holder.getOptionToSet gives for it. No match returns
		// null.
		String lowerId = id.toLowerCase();

		for (IOption option : options) {
			String matchId = option.getId().toLowerCase();
			if (matchId.matches(lowerId)) {
				return holder.getOptionToSet(option, false);
			}
		}
		return null;
	}

	/**
	 * Converts the matched option's value to a String array according to its value type. A boolean
	 * becomes "true" or "false", and an enumerated option returns getApplicableValues(). No match
	 * or an unlisted type yields an empty array.
	 */
	private String[] getOptionValue(String id, Object configObject, IOption[] options, IHoldsOptions optionHolder)
			throws BuildException {
		String[] value = new String[0];
		IOption option = getOption(id, options, optionHolder);
		if (option != null) {
			switch (option.getValueType()) {
			case IOption.UNDEF_PREPROCESSOR_SYMBOLS:
				List<?> list = (List<?>) option.getValue();
				value = list.toArray(new String[list.size()]);
				break;

			case IOption.BOOLEAN:
				value = new String[1];
				value[0] = ((Boolean) option.getValue()).toString();
				break;

			case IOption.ENUMERATED:
				value = option.getApplicableValues();
				break;

			case IOption.STRING:
				value = new String[1];
				value[0] = option.getStringValue();
				break;

			case IOption.STRING_LIST:
				value = option.getStringListValue();
				break;

			case IOption.INCLUDE_PATH:
				value = option.getIncludePaths();
				break;

			case IOption.PREPROCESSOR_SYMBOLS:
				value = option.getDefinedSymbols();
				break;

			case IOption.LIBRARIES:
				value = option.getLibraries();
				break;

			case IOption.OBJECTS:
				value = option.getUserObjects();
				break;

			case IOption.LIBRARY_PATHS:
				value = option.getBasicStringListValue();
				break;
			}
		}
		return value;
	}

	public String[] getConfigurationNames() throws BuildException {

		// Names come back in the order the cached description lists its configurations.
		IConfiguration[] projectConfigs = getConfigurations((String) null);
		String[] names = new String[projectConfigs.length];
		for (int i = 0; i < projectConfigs.length; i++) {
			names[i] = projectConfigs[i].getName();
		}
		return names;

	}

	/**
	 * Retrieve the option's current value
	 * 
	 * @param id
	 *            - option's id
	 * @return
	 * @throws BuildException
	 */
	public String[] getOptionValue(String id) throws BuildException {
		// Uses the first configuration's name and searches every tool (null tool name). If the
		// project has no configurations, it returns null rather than an empty array.
		String[] values = null;
		String[] buildTypes = getConfigurationNames();
		if (buildTypes.length > 0) {
			String buildType = buildTypes[0];
			values = getOptionValue(id, null, buildType, null);
		}
		return values;
	}

	/**
	 * Retrieve the option's current value
	 * 
	 * @param path
	 *            - null, empty or a filename for retrieving the file's settings
	 * @param buildType
	 *            - name of the build configuration to check
	 * @param toolName
	 *            - name of the tool to search for this option
	 * @param id
	 *            - option id
	 * @return
	 * @throws BuildException
	 */
	public String[] getOptionValue(String id, String path, String buildType, String toolName) throws BuildException {
		String[] values = new String[0];
		if (projectHandle == null) {
			throw new BuildException("Project not configured");
		}
		IConfiguration[] projectConfigs = getConfigurations(buildType);
		if (projectConfigs.length != 1) {
			throw new BuildException("One configuration must be selected");
		}
		boolean resource = (path != null && !path.equals("") && !path.equals("/"));

		IConfiguration config = projectConfigs[0];

		IResourceConfiguration resourceConfig = null;

		if (resource) {
			resourceConfig = config.getResourceConfiguration(path);
			if (resourceConfig == null) {
				IFile file = projectHandle.getFile(path);
				if (file == null) {
					throw new BuildException("No such file exists:" + path);
				}

				resourceConfig = config.createResourceConfiguration(file);
			}
			// Only a tool whose name equals toolName is searched; a null toolName matches no tool
			// here and yields an empty array.
			for (ITool tool : resourceConfig.getTools()) {
				if (tool.getName().equals(toolName)) {
					values = getOptionValue(id, resourceConfig, tool.getOptions(), tool);
					break;
				}
			}
		} else { // project
			ITool[] tools = config.getFilteredTools();
			for (ITool tool : tools) {
				// With no tool name, the first tool that gives a non-empty value wins. With a tool
				// name, the first tool of that name is used even if its value is empty.
				if (toolName == null) {
					values = getOptionValue(id, config, tool.getOptions(), tool);
					if (values != null && values.length > 0) {
						break;
					}
				} else {
					if (tool.getName().equals(toolName)) {
						values = getOptionValue(id, config, tool.getOptions(), tool);
						break;
					}
				}
			}
		}
		return values;
	}

	private String getProjectName() {
		// Placeholder used in error messages when no project handle is set.
		return (projectHandle == null) ? "<missing>" : projectHandle.getName();
	}

	public String[] getToolNames(String buildType) throws BuildException {
		ITool[] tools = getTools(buildType);
		String[] values = new String[tools.length];
		for (int i = 0; i < tools.length; i++) {
			values[i] = tools[i].getName();
		}
		return values;
	}

	/**
	 * Needs a project handle and exactly one configuration matching the build type; otherwise it
	 * throws a BuildException.
	 */
	private ITool[] getTools(String buildType) throws BuildException {
		if (projectHandle == null) {
			throw new BuildException("Project not configured");
		}
		IConfiguration[] projectConfigs = getConfigurations(buildType);
		if (projectConfigs.length != 1) {
			throw new BuildException("One configuration must be selected");
		}

		IConfiguration config = projectConfigs[0];

		return config.getFilteredTools();
	}

	/**
	 * Keeps every tool that has an option matching the regex id, in tool order.
	 */
	public ITool[] getToolsWithOption(String id, String buildType) throws BuildException {
		ArrayList<ITool> toolsWithOption = new ArrayList<ITool>();
		ITool[] tools = getTools(buildType);
		for (ITool tool : tools) {
			IOption option = getOption(id, tool.getOptions(), tool);
			if (option != null) {
				toolsWithOption.add(tool);
			}
		}
		return toolsWithOption.toArray(new ITool[toolsWithOption.size()]);
	}

	/**
	 * Appends each item not already present, so duplicates within items also collapse and the
	 * first occurrence keeps its position.
	 */
	private void mergeIntoList(ArrayList<String> merged, String[] items) {
		for (int i = 0; i < items.length; i++) {
			if (!merged.contains(items[i])) {
				merged.add(items[i]);
			}
		}
	}

	/**
	 * Removes one occurrence per item. The merged list holds no duplicates when built by
	 * mergeStringArray, so this removes the item entirely.
	 */
	private void removeFromList(ArrayList<String> merged, String[] items) {
		for (String item : items) {
			if (merged.contains(item)) {
				merged.remove(item);
			}
		}
	}

	private String mergeString(String base, String[] quoted, int settingsMode) {

		// An all-null or empty list leaves the base string untouched.
		if (onlyNullValues(quoted)) {
			return base;
		}

		if (settingsMode == SETTINGS_REPLACE) {
			// Replace mode joins the new items with single spaces on an empty base. Example:
			// ["-O2", "-g"] gives "-O2 -g"; empty-string items are skipped because "" contains
			// only "".
			return uniqueJoin(EMPTY_STRING, quoted, SETTINGS_PREPEND);
		}

		return uniqueJoin(base, quoted, settingsMode);
	}

	/**
	 * Replace mode returns newList itself. Other modes build a deduplicated list. Example with
	 * base [a, b] and new [b, c]: prepend gives [b, c, a], append gives [a, b, c], delete gives
	 * [a], and enum-override gives [a, b].
	 */
	public String[] mergeStringArray(String[] base, String[] newList, int settingsMode) {

		if (settingsMode == SETTINGS_REPLACE) {
			return newList;
		}

		ArrayList<String> merged = new ArrayList<String>();

		if (settingsMode == SETTINGS_PREPEND) {
			mergeIntoList(merged, newList);
		}

		mergeIntoList(merged, base);

		if (settingsMode == SETTINGS_APPEND) {
			mergeIntoList(merged, newList);
		}
		if (settingsMode == SETTINGS_DELETE) {
			removeFromList(merged, newList);
		}

		String[] list = new String[merged.size()];

		merged.toArray(list);
		return list;
	}

	/**
	 * Chooses a list merge or a string merge from the runtime type of base; any base that is not a
	 * String array is cast to String.
	 */
	private Object newMerge(Object base, String[] newList, int settingsMode) {

		if (base instanceof String[]) {
			return mergeStringArray((String[]) base, newList, settingsMode);
		} else {
			return mergeString((String) base, newList, settingsMode);
		}
	}

	/**
	 * Also true for an empty array.
	 */
	private boolean onlyNullValues(String[] quoted) {
		for (String element : quoted) {
			if (element != null) {
				return false;
			}
		}
		return true;
	}

	public void performRename(String oldName, String newName, String projName) {
		// The artifact name is updated for all configurations before, and whether or not, oldName
		// is given.
		setArtifact(newName, null);

		String newNameRegex = RegexUtils.replaceWildcards(newName);

		if (oldName != null) {
			try {
				// For each configuration, include and library paths have every literal occurrence
				// of oldName rewritten. String options whose value handler extra argument is
				// "script" get a regenerated script name when the tool's manage option is on. Any
				// exception is logged and ends the whole rename loop.
				IConfiguration[] configs = getConfigurations((String) null);
				for (IConfiguration config : configs) {
					String buildType = config.getName();
					ITool[] tools = getTools(buildType);
					for (ITool tool : tools) {
						IOption[] options = tool.getOptions();
						for (IOption opt : options) {
							IOption option = tool.getOptionToSet(opt, false);
							int type = option.getValueType();
							if (type == IOption.INCLUDE_PATH) {
								if (!oldName.isEmpty()) {
									String[] values = option.getIncludePaths();
									if (values.length > 0) {
										for (int v = 0; v < values.length; v++) {
											// oldName is matched literally, and newName is first
											// converted by RegexUtils.
											values[v] = values[v].replaceAll(Pattern.quote(oldName), newNameRegex);
										}
										// The value is set on the option object and also through
										// ManagedBuildManager, so the configuration records the
										// change.
										option.setValue(values);
										ManagedBuildManager.setOption(config, tool, option, values);
									}
								}
							} else if (type == IOption.LIBRARY_PATHS) {
								if (!oldName.isEmpty()) {
									String[] values = option.getLibraryPaths();
									if (values.length > 0) {
										for (int v = 0; v < values.length; v++) {
											values[v] = values[v].replaceAll(Pattern.quote(oldName), newNameRegex);
										}
										option.setValue(values);
										ManagedBuildManager.setOption(config, tool, option, values);
									}
								}

							} else if (type == IOption.STRING) {
								String extra = option.getValueHandlerExtraArgument();
								if ("script".equals(extra)) {
									IOption manage = null;

									// Find the manage-script option among the
									// tool's own options
									for (IOption candidate : options) {
										// Accepts either of two base ids; the first matching
										// option in the tool's array is used.
										if ("com.fenvavio.advproject.link.manage".equals(candidate.getBaseId())
												|| "com.fenvavio.advproject.link.cpp.manage".equals(candidate.getBaseId())) {
											manage = candidate;
											break;
										}
									}
									boolean managed = false;
									if (manage != null) {
										managed = manage.getBooleanValue();
									}
									if (managed) {
										// Unprefixed and quoted: project "Demo" and configuration
										// "Release" give "\"Demo_Release.ld\"".
										String name = MBSSettingsUtils.buildScriptName(null, projName, buildType, true);
										option.setValue(name);
										ManagedBuildManager.setOption(config, tool, option, name);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Activator.getDefault().log("Exception during rename", e);
			}
		}
	}

	/**
	 * Lists, for each tool, only options that have no default or whose value differs from it.
	 * Values that are not strings go through String.valueOf, so null prints as "null" and lists
	 * print in their toString form.
	 */
	public static String printInfo(IConfiguration cfg) {
		StringBuilder sb = new StringBuilder();
		for (ITool tool : cfg.getTools()) {
			sb.append(String.format("Tool: %s\n", tool.getName()));
			for (IOption element : tool.getOptions()) {
				String msg = "";
				Object value = element.getValue();
				Object def = element.getDefaultValue();
				if (def == null || !element.getDefaultValue().equals(value)) {
					if (value instanceof String) {
						msg = (String) value;
					} else {
						msg = String.valueOf(value);
					}

					sb.append(String.format("  Option: %s, Value %s\n", element.getName(), msg));
				}
			}
		}
		return sb.toString();
	}

	public void save() {
		try {
			if (projectHandle != null && projectDescription != null) {
				Activator.getDefault().trace("Saving settings for " + projectHandle.getName());
				// Writes the cached description with the force flag set and the default progress
				// monitor.
				CoreModel.getDefault().setProjectDescription(projectHandle, projectDescription, true,
						null /* use default IProgressMonitor */);
				// In special debug mode, and unless a particular environment variable is set, the
				// log gets the non-default options of every build configuration backed by
				// managed-build data. The thread then pauses for one second.
				if (Utils.isSpecialDebugMode()) {
					String msg = EMPTY_STRING;
					if (System.getenv("NXP_NO_EXTRA_INFO") == null && projectDescription instanceof CProjectDescription) {
						CProjectDescription cpd = (CProjectDescription) projectDescription;
						ICConfigurationDescription[] cfgs = cpd.getConfigurations();
						for (ICConfigurationDescription cfgDescription : cfgs) {
							CConfigurationData ccd = cfgDescription.getConfigurationData();
							if (ccd instanceof BuildConfigurationData) {
								BuildConfigurationData cfgd = ((BuildConfigurationData) ccd);
								IConfiguration cfg = cfgd.getConfiguration();
								msg += printInfo(cfg);
								msg += "\n";
							}
						}
					}
					Activator.getDefault()
							.log(String.format("Saved project description for %s\n%s", projectHandle.getName(), msg),
									null);
					Thread.sleep(1000);
				}
			} else {
				// With no handle or description, nothing is written and an error is reported
				// instead of thrown.
				Activator.getDefault().reportError("Settings not saved: project or desription=null" );
			}
		} catch (CoreException e) {
			// All exceptions are reported here and none reach the caller.
			Activator.getDefault().reportException(e);
		} catch (Exception ex) {
			Activator.getDefault().reportException(ex);
		}
	}

	/**
	 * A null artifact does nothing. For configurations matching the build type, an artifact name
	 * that contains a ${...} reference is kept; for example, "${ProjName}" stays while "app" is
	 * replaced.
	 */
	public void setArtifact(String artifact, String buildType) {
		if (artifact == null) {
			return;
		}

		IConfiguration[] projectConfigs = getConfigurations(buildType);
		for (IConfiguration config : projectConfigs) {
			String old = config.getArtifactName();
			if (!old.matches(".*\\$\\{.*\\}.*")) { // Don't change any references
													// to other variables only
													// hard coded names
				config.setArtifactName(artifact);
			}
		}
	}

	public void setBuilder(String builder, String buildArgs, String buildType) {

		// Build command and arguments are each set only when non-null, so either one can change
		// alone.
		if (builder == null && buildArgs == null) {
			return;
		}
		IConfiguration[] projectConfigs = getConfigurations(buildType);
		for (IConfiguration config : projectConfigs) {
			if (builder != null) {
				config.setBuildCommand(builder);
			}
			if (buildArgs != null) {
				config.setBuildArguments(buildArgs);
			}
		}
	}

	/**
	 * A null build type targets every configuration; an unknown name reports an error and adds
	 * nothing. Variables go into the contributed build environment with append semantics, using
	 * ";" as separator on Windows and ":" elsewhere. Errors are reported, not thrown.
	 */
	public void setEnviromentVars(String[] vars, String buildType) {
		try {
			IContributedEnvironment ice = CCorePlugin.getDefault().getBuildEnvironmentManager()
					.getContributedEnvironment();

			ICConfigurationDescription[] cfgds = null;
			if (buildType == null) {
				cfgds = projectDescription.getConfigurations();
			} else {
				ICConfigurationDescription mycfgd = projectDescription.getConfigurationByName(buildType);
				cfgds = mycfgd == null ? null : new ICConfigurationDescription[] { mycfgd };
			}
			if (cfgds == null || cfgds.length == 0) {
				throw new Exception(String.format("set environment var: Unknown build configuration %s",
						(buildType == null) ? "[all]" : buildType));
			}

			final String sep = Utils.isWindows() ? ";" : ":";
			for (String var : vars) {
				// Each entry must have the form NAME=VALUE; the value is all the text after the
				// first '='. "A" is rejected. A rejected entry stops the remaining ones, but
				// entries before it stay added.
				String[] pair = var.split("=", 2);
				if (pair.length > 1) {
					for (ICConfigurationDescription cfgd : cfgds) {
						ice.addVariable(pair[0], pair[1], IEnvironmentVariable.ENVVAR_APPEND, sep, cfgd);
						Activator.getDefault().trace(
								String.format("Adding %s=%s to Buildconfig %s", pair[0], pair[1], cfgd.getName()));
					}
				} else {
					throw new Exception(String.format("Invalid environment variable setting: %s", var));
				}
			}

		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}
	}

	/**
	 * Delegates to one WSBuildState kept for the life of this instance, so repeated calls share
	 * its state.
	 */
	public boolean setAutoBuild(boolean state) {
		if (wsBuildState == null) {
			wsBuildState = new WSBuildState();
		}
		return wsBuildState.setAutoBuild(state);
	}

	/**
	 * Chooses the ManagedBuildManager overload from the configuration kind and the runtime type of
	 * newValue: String arrays go to the list overload, Boolean to the boolean one, and anything
	 * else, including null, is cast to String. A configObject of any other kind changes nothing
	 * and returns null.
	 */
	private IOption setOption(Object configObject, IHoldsOptions optionHolder, IOption option, Object newValue) {

		IOption setOption = null;
		if (configObject instanceof IConfiguration) {
			IConfiguration config = (IConfiguration) configObject;
			if (newValue instanceof String[]) {
				setOption = ManagedBuildManager.setOption(config, optionHolder, option, (String[]) newValue);
			} else if (newValue instanceof Boolean) {
				setOption = ManagedBuildManager.setOption(config, optionHolder, option, ((Boolean) newValue).booleanValue());
			} else {
				setOption = ManagedBuildManager.setOption(config, optionHolder, option, (String) newValue);
			}
		} else if (configObject instanceof IResourceConfiguration) {
			IResourceConfiguration config = (IResourceConfiguration) configObject;
			if (newValue instanceof String[]) {
				setOption = ManagedBuildManager.setOption(config, optionHolder, option, (String[]) newValue);
			} else if (newValue instanceof Boolean) {
				setOption = ManagedBuildManager.setOption(config, optionHolder, option, ((Boolean) newValue).booleanValue());
			} else {
				setOption = ManagedBuildManager.setOption(config, optionHolder, option, (String) newValue);
			}
		}
		return setOption;
	}

	public void createBuildConfiguration(String newName, String newDescription, String copyFromName) throws Exception {

		// Both names are required. The parent is found by exact name in the cached description,
		// and the child id is derived from the parent's id. Nothing is created unless the managed
		// project is a ManagedProject instance.
		if (newName != null && copyFromName != null) {
			IConfiguration parentConfig = null;
			ICConfigurationDescription[] descs = projectDescription.getConfigurations();
			for (ICConfigurationDescription desc : descs) {
				IConfiguration config = ManagedBuildManager.getConfigurationForDescription(desc);
				if (config.getName().equals(copyFromName)) {
					parentConfig = config;
					break;
				}
			}

			if (parentConfig == null) {
				throw new Exception("Cannot find configuration:" + copyFromName);
			}
			String id = ManagedBuildManager.calculateChildId(parentConfig.getId(), null);

			IManagedProject imp = ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject();
			if (imp != null && imp instanceof ManagedProject) {
				ManagedProject mp = (ManagedProject) imp;

				ICConfigurationDescription cfgDescription = null;
				Configuration cfg = new Configuration(mp, (Configuration) parentConfig, id, false, false);

				ICConfigurationDescription base = ManagedBuildManager.getDescriptionForConfiguration(parentConfig);
				// The new configuration description is added to the cached project description and
				// based on the parent's description.
				cfgDescription = projectDescription.createConfiguration(id, newName, base);
				cfg.setConfigurationDescription(cfgDescription);
				cfg.setName(newName);
				if (newDescription == null) {
					// A missing description defaults to the name plus " build", for example
					// "Debug2 build".
					newDescription = newName + " build";
				}
				cfg.setDescription(newDescription);

				// Make sure the output name is set to the default
				String target = cfg.getArtifactName();
				if (target == null || target.length() == 0) {
					cfg.setArtifactName(mp.getDefaultArtifactName());
				}

				cfg.exportArtifactInfo();
				Activator.getDefault()
						.trace(String.format("Created build configuration %s, derived from %s", cfg.getName(), copyFromName));
			}
		} else {
			throw new Exception("Build configuration names cannot be null");
		}
	}

	/**
	 * Returns false without changes when value is null or empty, or when no option id matches.
	 * Otherwise it merges or converts the new value by option type, writes it and returns true.
	 */
	private boolean setOption(String id, String[] value, Object configObject, IOption[] options, IHoldsOptions optionHolder, int settingsMode)
			throws BuildException {
		boolean modified = false;
		if (value != null && value.length != 0) {
			IOption option = getOption(id, options, optionHolder);
			if (option != null) {
				Object newValue = null;
				switch (option.getValueType()) {
				case IOption.UNDEF_PREPROCESSOR_SYMBOLS: {
					List<?> oldList = (List<?>) option.getValue();
					String[] oldValue = oldList.toArray(new String[oldList.size()]);
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.BOOLEAN:
					// Only a first entry equal to "true" in any letter case gives TRUE; any other
					// text gives FALSE.
					newValue = (Boolean.valueOf(value[0]) ? Boolean.TRUE : Boolean.FALSE);
					break;

				case IOption.INCLUDE_PATH: {
					String[] oldValue = option.getIncludePaths();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.ENUMERATED: {
					String optionId = null;
					String[] enums = option.getApplicableValues();
					for (String enumName : enums) {
						String enumId = option.getEnumeratedId(enumName);
						String enumCmd = option.getEnumCommand(enumId);
						// The first entry is matched first against each entry's command, ignoring
						// case; then as an entry name turned into its id; and finally it is used
						// as the id itself.
						if (enumCmd.equalsIgnoreCase(value[0])) {
							optionId = enumId;
							break;
						}
					}
					if (optionId == null) {
						optionId = option.getEnumeratedId(value[0]);
						if (optionId == null) {
							optionId = value[0];
						}
					}
					if (settingsMode == SETTINGS_ENUM_OVERIDE_DEFAULT) {
						Object def = option.getDefaultValue();
						Object cur = option.getValue();
						// In enum-override mode, a current value that differs from the default
						// wins over the requested one.
						if (!cur.equals(def)) {
							optionId = (String) cur; // get current value
						}
					}
					newValue = optionId;
					break;
				}

				case IOption.STRING: {
					String oldValue = option.getStringValue();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.STRING_LIST: {
					String[] oldValue = option.getStringListValue();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.PREPROCESSOR_SYMBOLS: {
					String[] oldValue = option.getDefinedSymbols();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.LIBRARIES: {
					String[] oldValue = option.getLibraries();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.OBJECTS: {
					String[] oldValue = option.getUserObjects();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}

				case IOption.LIBRARY_PATHS: {
					String[] oldValue = option.getBasicStringListValue();
					newValue = newMerge(oldValue, value, settingsMode);
					break;
				}
				}

				// set our new settings
				IOption modOpt = setOption(configObject, optionHolder, option, newValue);

				// The trace names the configuration kind, for example Configuration or a resource
				// configuration class name.
				MBSSettingsUtils.displayOption(String.format("Modified:(%s):", configObject.getClass().getSimpleName()), modOpt);
				modified = true;
			}
		}
		return modified;
	}

	public void setOptionValue(String id, String[] rawValue, String buildType, ITool tool) {

		// Every matching configuration gets its own name bound to the internal configuration
		// macro. The value always replaces the old one, and a BuildException for one configuration
		// is logged without stopping the others.
		IConfiguration[] projectConfigs = getConfigurations(buildType);

		for (IConfiguration config : projectConfigs) {
			Properties macros = new Properties();
			macros.setProperty(MACRO_INTERNAL_CONFIGURATION, config.getName());
			String[] value = applyMacros(rawValue, macros);
			try {
				setOption(id, value, config, tool.getOptions(), tool, SETTINGS_REPLACE);
			} catch (BuildException e) {
				Reporter.log(e);
			}
		}
	}

	public void setOptionValue(String id, String[] rawValue, String path, String buildType, int settingsMode) throws BuildException {

		if (projectHandle == null) {
			throw new BuildException("Project not configured");
		}

		IConfiguration[] projectConfigs = getConfigurations(buildType);
		// One Properties object is reused, and its single key is overwritten with each
		// configuration's name before the values are expanded.
		Properties macros = new Properties();

		boolean resource = (path != null && !path.equals("") && !path.equals("/"));

		boolean modified = false;
		for (IConfiguration config : projectConfigs) { // Project configuration

			IResourceConfiguration resourceConfig = null;
			macros.setProperty(MACRO_INTERNAL_CONFIGURATION, config.getName());
			String value[] = applyMacros(rawValue, macros);
			if (resource) {
				resourceConfig = config.getResourceConfiguration(path);

				// A missing per-file configuration is created for the file. If the file does not
				// exist, the method returns at once, leaving later configurations untouched.
				if (resourceConfig == null) {
					IFile file = projectHandle.getFile(path);
					if (file == null) {
						throw new BuildException("No such file exists:" + path);
					}
					if (!file.exists()) {
						return;
					}
					resourceConfig = config.createResourceConfiguration(file);
				}

				for (ITool tool : resourceConfig.getTools()) {
					modified |= setOption(id, value, resourceConfig, tool.getOptions(), tool, settingsMode);
				}

			} else { // project
				// At project level, the option is set on the toolchain and on every filtered tool
				// whose option id matches, so one id can change several holders.
				IToolChain toolChain = config.getToolChain();
				modified |= setOption(id, value, config, toolChain.getOptions(), toolChain, settingsMode);

				ITool[] tools = config.getFilteredTools();
				for (ITool tool : tools) {
					modified |= setOption(id, value, config, tool.getOptions(), tool, settingsMode);
				}
			} // project
		} // For each configuration
	}

	/**
	 * A null step does nothing. The new step goes first, followed by ';' and any existing step.
	 * Example: "cp a b" with existing "size x" gives "cp a b;size x", and with an existing empty
	 * step it gives "cp a b;".
	 */
	public void setPostBuildStep(String postBuild, String buildType) {

		if (postBuild == null) {
			return;
		}

		IConfiguration[] projectConfigs = getConfigurations(buildType);
		for (IConfiguration config : projectConfigs) {
			StringBuilder sb = new StringBuilder();
			sb.append(postBuild);
			String existingStep = config.getPostbuildStep();
			if (existingStep != null) {
				sb.append(';');
				sb.append(existingStep);
			}
			config.setPostbuildStep(sb.toString());
		}
	}

	public void setPreBuildStep(String preBuild, String buildType) {
		if (preBuild == null) {
			return;
		}

		// Same ordering as the post-build step: the new command comes first, then ';' and the
		// existing command when it is not null.
		IConfiguration[] projectConfigs = getConfigurations(buildType);
		for (IConfiguration config : projectConfigs) {
			StringBuilder sb = new StringBuilder();
			sb.append(preBuild);
			String existingStep = config.getPrebuildStep();
			if (existingStep != null) {
				sb.append(';');
				sb.append(existingStep);
			}
			config.setPrebuildStep(sb.toString());
		}
	}

	/**
	 * Replaces every occurrence of from in place. Searching resumes after the inserted text, so a
	 * replacement that contains from is not matched again.
	 */
	private void replaceAll(StringBuilder builder, String from, String to) {
		int index = builder.indexOf(from);
		while (index != -1) {
			builder.replace(index, index + from.length(), to);
			index += to.length(); // Move to the end of the replacement
			index = builder.indexOf(from, index);
		}
	}

	/**
	 * Prepend and append add only items that are not already a substring of base; for example,
	 * base "-O2 -g" skips both "-g" and "-O". Delete removes every substring occurrence of each
	 * item. Example append: base "-Wall" with items ["-g", "-Wall"] gives "-Wall -g". Example
	 * delete: base "-O2 -g" with item "-g" gives "-O2" after the trim.
	 */
	private String uniqueJoin(String base, String[] items, int settingsMode) {
		StringBuilder sb = new StringBuilder();

		if (settingsMode == SETTINGS_PREPEND) {
			for (int i = 0; i < items.length; i++) {
				if (!base.contains(items[i])) {
					if (sb.length() > 0) {
						sb.append(' ');
					}
					sb.append(items[i]);
				}
			}
		}
		// A separator goes before the base only if something was prepended; an empty base leaves a
		// trailing space that the final trim removes.
		if (sb.length() > 0) {
			sb.append(' ');
		}
		sb.append(base);

		if (settingsMode == SETTINGS_APPEND) {
			for (int i = 0; i < items.length; i++) {
				if (!base.contains(items[i])) {
					if (sb.length() > 0) {
						sb.append(' ');
					}
					sb.append(items[i]);
				}
			}
		}

		if (settingsMode == SETTINGS_DELETE) {
			for (String element : items) {
				replaceAll(sb, element, EMPTY_STRING);
			}
		}

		return sb.toString().trim();
	}

	private void setExclude(IResource res, ICConfigurationDescription cfg, boolean exclude) {
		try {
			// CDataUtil computes the new entry list from the resource's full path, treating it as
			// a folder when it is an IFolder. A CoreException is logged and leaves the entries
			// unchanged.
			ICSourceEntry[] newEntries = CDataUtil.setExcluded(res.getFullPath(), res instanceof IFolder, exclude, cfg.getSourceEntries());
			cfg.setSourceEntries(newEntries);
		} catch (CoreException e) {
			CCorePlugin.log(e);
		}
	}

	public void setExcludes(String[] excludeFiles) {

		if (excludeFiles == null) {
			return;
		}

		// Each name is resolved against the project. A missing resource or a closed project skips
		// it; otherwise the resource is excluded in every configuration of the cached description
		// and the CDT views are refreshed for it.
		for (String excludeFile : excludeFiles) {

			IResource res = projectHandle.findMember(excludeFile);
			if (!projectHandle.isOpen() || res == null)
				continue;

			ICConfigurationDescription[] cfgds;
			cfgds = projectDescription.getConfigurations();

			for (ICConfigurationDescription cfgd : cfgds) {
				setExclude(res, cfgd, true);
			}
			AbstractPage.updateViews(res);
		}
	}

	IProject[] addProject(IProject[] oldList, IProject addProj) {
		// Returns a new array one longer, with addProj last; the old array is not changed.
		IProject[] newList = new IProject[oldList.length + 1];
		System.arraycopy(oldList, 0, newList, 0, oldList.length);
		newList[oldList.length] = addProj;
		return newList;
	}

	public void setDependencies(IProject[] dependsOn, IProgressMonitor monitor) {

		// The description is read and written once per referenced project, so each write includes
		// the earlier ones. This goes to the Eclipse project description directly, not the cached
		// CDT description, and a CoreException is swallowed before the loop goes on.
		for (IProject refProj : dependsOn) {
			try {
				IProjectDescription desc = projectHandle.getDescription();
				IProject[] newRefs = addProject(desc.getReferencedProjects(), refProj);
				desc.setReferencedProjects(newRefs);
				projectHandle.setDescription(desc, monitor);
			} catch (CoreException e) {
			}
		}
	}

	public void refreshProjectDescription() {
		Reporter.logDebug("com.fenvavio.utils.settings.MBSSettingsUtils", "Refresh project description");
		// Replaces the cached description, so changes made on the old object are no longer what
		// save() writes.
		projectDescription = CoreModel.getDefault().getProjectDescription(projectHandle);
	}

}
