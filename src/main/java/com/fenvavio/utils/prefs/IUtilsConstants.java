package com.fenvavio.utils.prefs;

/**
 * Constants class.
 */
public interface IUtilsConstants {
	/**
	 * These strings are the keys under which values are saved in the preference store. Changing
	 * one loses values already saved under the old key.
	 */
	String P_BIN_DIRS = "directories.bin";
	String P_INC_DIRS = "directories.inc";
	String P_LIB_DIRS = "directories.lib";
	
	/**
	 * License keys are declared here only. PrefInitializer gives them no default.
	 */
	String P_CFG_LICENSE_WEB_BASE = "license.web_base";
	String P_CFG_LICENSE_WEB_EMAIL = "license.email";
	String P_CFG_LICENSE_WEB_SITE = "license.web_site";
	String P_CFG_LICENSE_MAP = "license.map";

	/** Preference pref value to link with editor or not */
	String QUICKSTART_NAVIGATOR_LINK = "quickstart.navlink";

	/** Preference pref value if link with editor is to be enforced */
	String QUICKSTART_NAVIGATOR_STATE = "quickstart.navstate";
	
	/** Preference pref value to show diagnostics */
	String ADDITIONAL_DIAGNOSTICS = "crt.diagnostics";

	/** Preference pref value to show verbose errors */
	String P_SHOW_VERBOSE_ERRORS = "showVerboseErrors";

	/** Preference pref value to hide debug view */
	String P_AUTO_HIDE_DEBUG_VIEW = "hideDebugView";

	/** Preference pref value to enable extended tool support */
	String P_EXTENDED_TOOLS_SUPPORT = "extendedToolsSupport";
	
	/** Preference pref value to enable data collection */
	String P_ENABLE_DATA_COLLECTION = "enable.data.collection";

	/** Preference pref value to define command prompt program */
	String P_COMMAND_PROMPT = "commandPrompt";

	/** Preference pref value to define linux window manager */
	String P_LINUX_WINDOW_MANAGER = "linuxWindowManager";

	/** Preference pref value */
	String P_USE_XML_CACHE = "useXMLcache";

	/**
	 * Defaults to the empty string in PrefInitializer.
	 */
	String WIZARD_HOME_DIR = "wizardHome";

	/** Preference pref value for spawner timeout */
	String P_SPAWNER_TIMEOUT = "spawnerTimeout";

	/** Preference pref value for logger debug level */
	String P_LOGGER_DEBUG_LEVEL = "loggerDebugLevel";
	

	/**
	 * Values are saved as the enum constant names (toString()). The logger combo in UtilsPrefPage
	 * and the ERROR default depend on these names staying the same.
	 */
	public static enum DebugLevelPreference {
		DEBUG, INFO, WARNING, ERROR
	};
	
}
