package com.fenvavio.utils.prefs;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;

import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.IValueVariableListener;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

public class PrefInitializer extends AbstractPreferenceInitializer {

	/** Set of location used for setting up the binaries search path */
	private final String bin;

	/** Set of location used for setting up the library search path */
	private final String lib;

	/**
	 * Placeholder tokens in the directory lists below, replaced by buildPaths with platform
	 * directories. Each must be distinct, and none may contain another, because buildPaths matches
	 * them with contains().
	 */
	private final String KEY_BIN = "@BIN@";
	private final String KEY_TOOLS = "@TOOLS@";
	private final String KEY_BUILD_TOOLS = "@BUIILD_TOOLS@";
	private final String KEY_LINKSERVER_BIN = "@LINKSERVER_BIN@";

	private IValueVariableListener linkServerPathChangeListener;

	/**
	 * Constructor - builds the platform specific directory lists
	 */
	public PrefInitializer() {

		// Entries are separated by ';'. Each one is either an absolute path starting with '/' or a
		// placeholder followed by an optional suffix such as "/bin".
		if (Utils.isWindows()) {
			bin = KEY_TOOLS + "/bin;" + KEY_BUILD_TOOLS + "/bin;" + KEY_BIN + ";" + KEY_LINKSERVER_BIN;
			// With lib null, P_LIB_DIRS gets no default on this platform.
			lib = null;
		} else if (Utils.isLinux()) {
			bin = KEY_BIN + ";" + KEY_LINKSERVER_BIN + ";" + KEY_TOOLS + "/bin;/bin;/usr/bin;/sbin";
			lib = KEY_BIN;
		} else if (Utils.isMacOSX()) {
			bin = KEY_BIN + ";" + KEY_LINKSERVER_BIN + ";" + KEY_TOOLS + "/bin;/bin;/usr/bin";
			lib = KEY_BIN;
		} else {
			bin = KEY_BIN + ";" + KEY_LINKSERVER_BIN + ";" + KEY_BUILD_TOOLS + "/bin;" + KEY_TOOLS + "/bin";
			lib = null;
		}

		linkServerPathChangeListener = new IValueVariableListener() {

			@Override
			public void variablesRemoved(IValueVariable[] variables) {
				variablesChanged(variables);
			}

			@Override
			public void variablesChanged(IValueVariable[] variables) {
				// Only a change to the variable named "linkserver_path" rebuilds the
				// bin-directory default. Added and removed variables take the same route.
				Stream.of(variables).filter(var -> "linkserver_path".equals(var.getName())).findAny().ifPresent(var -> {
					Activator.getDefault().getPreferenceStore().setDefault(IUtilsConstants.P_BIN_DIRS, buildPaths(bin, ";"));
				});
			}

			@Override
			public void variablesAdded(IValueVariable[] variables) {
				variablesChanged(variables);
			}
		};
		VariablesPlugin.getDefault().getStringVariableManager().addValueVariableListener(linkServerPathChangeListener);
	}

	/**
	 * Expands each entry of dirlist into an OS-specific path and joins them with sep. The result
	 * always ends with sep. An entry that matches no rule becomes an empty path. Absolute paths
	 * are checked first and kept as they are.
	 */
	private String buildPaths(final String dirlist, final String sep) {
		final String[] dirs = dirlist.split(sep);
		final StringBuilder paths = new StringBuilder();
		for (String dirText : dirs) {
			IPath dir = new Path("");
			if (dirText.startsWith("/")) {
				dir = new Path(dirText);
			} else if (dirText.contains(KEY_BIN)) {
				// Only the placeholder is removed; the rest (e.g. "/bin") is appended to the base
				// directory.
				dirText = dirText.replace(KEY_BIN, "");
				final IPath base = Utils.getBinariesHome();
				dir = base.append(dirText);
			} else if (dirText.contains(KEY_TOOLS)) {
				dirText = dirText.replace(KEY_TOOLS, "");
				final IPath base = Utils.getToolsHome();
				dir = base.append(dirText);
			} else if (dirText.contains(KEY_BUILD_TOOLS)) {
				dirText = dirText.replace(KEY_BUILD_TOOLS, "");
				final IPath base = Utils.getBuildToolsHome();
				dir = base.append(dirText);
			} else if (dirText.contains(KEY_LINKSERVER_BIN)) {
				dirText = dirText.replace(KEY_LINKSERVER_BIN, "");
				final IPath base = Utils.getLinkServerBinariesHome();
				dir = base.append(dirText);
			}
			// Ensure all paths are carved using the current platform separator
			paths.append(dir.toOSString());
			// The separator is also appended after the last entry.
			paths.append(sep);
		}
		return paths.toString();
	}

	@Override
	public void initializeDefaultPreferences() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// Initialize Utils plug-in directories:
		store.setDefault(IUtilsConstants.P_BIN_DIRS, buildPaths(bin, ";"));
		// P_LIB_DIRS gets a default only on platforms where lib is set.
		if (lib != null)
			store.setDefault(IUtilsConstants.P_LIB_DIRS, buildPaths(lib, ";")); //$NON-NLS-1$

		store.setDefault(IUtilsConstants.P_USE_XML_CACHE, true); //$NON-NLS-1$
		// default to link with the editor and navigator and have the navigator be enforced by default
		store.setDefault(IUtilsConstants.QUICKSTART_NAVIGATOR_LINK, true);
		store.setDefault(IUtilsConstants.QUICKSTART_NAVIGATOR_STATE, true);

		// Initialize to not show additional diagnostics
		store.setDefault(IUtilsConstants.ADDITIONAL_DIAGNOSTICS, false);

		// Initialize to show verbose errors
		store.setDefault(IUtilsConstants.P_SHOW_VERBOSE_ERRORS, true);

		// Initialize to auto-hide the debug view
		store.setDefault(IUtilsConstants.P_AUTO_HIDE_DEBUG_VIEW, true);

		//Initialize extra tool support to false
		store.setDefault(IUtilsConstants.P_EXTENDED_TOOLS_SUPPORT, false);
		
		//Initialize enable data collection to true
		store.setDefault(IUtilsConstants.P_ENABLE_DATA_COLLECTION, true);

		// Spawner timeout
		store.setDefault(IUtilsConstants.P_SPAWNER_TIMEOUT, 5000);
		
		store.setDefault(IUtilsConstants.WIZARD_HOME_DIR, "");
		
		if (Utils.isLinux()) {
			store.setDefault(IUtilsConstants.P_LINUX_WINDOW_MANAGER, Utils.getLinuxWindowManager());
			
			// Compared ignoring case; any window manager other than "kde" gets gnome-terminal.
			if (Utils.getLinuxWindowManager().equalsIgnoreCase("kde")) {
				store.setDefault(IUtilsConstants.P_COMMAND_PROMPT, "konsole");
			} else {
				store.setDefault(IUtilsConstants.P_COMMAND_PROMPT, "gnome-terminal");
			}
		} else if (Utils.isMacOSX()) {
			store.setDefault(IUtilsConstants.P_COMMAND_PROMPT, "open -n /Applications/Utilities/Terminal.app");
		} else {
			// Every platform that is not Linux or macOS gets the Windows command line.
			store.setDefault(IUtilsConstants.P_COMMAND_PROMPT, "cmd.exe /C start");
		}
		
		// Stored as the enum name, which must match a value column of the logger combo in
		// UtilsPrefPage.
		store.setDefault(IUtilsConstants.P_LOGGER_DEBUG_LEVEL, IUtilsConstants.DebugLevelPreference.ERROR.toString());
		
	}
}
