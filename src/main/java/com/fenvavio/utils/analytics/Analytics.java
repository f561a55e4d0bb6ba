/*
 * Builds analytics events as string maps and publishes them through the Eclipse event broker on a
 * single put topic. Each public action method fills an outer map with the action name and, in most
 * cases, a data entry holding the toString text of an inner LinkedHashMap of details. It then
 * hands the map to send, which stamps the project, tool and build-version keys and posts it.
 * Debug-session methods go through sessionSend instead, which uses the shared sessions map to post
 * each distinct event once per launch and first drops entries for terminated launches. All state
 * is static, and the broker is fetched from the workbench when the class is initialized.
 */
package com.fenvavio.utils.analytics;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;

/**
 * Suppresses Eclipse restricted-API warnings for the class; every method here is static except
 * error, so only that one needs an Analytics instance.
 */
@SuppressWarnings("restriction")
public class Analytics {

	/** Broker used to publish the analytics events. */
	final static IEventBroker broker = PlatformUI.getWorkbench().getService(IEventBroker.class);

	/**
	 * Per-launch record of event strings already posted: keys are launches, values are the
	 * map.toString() texts sessionSend has sent for them. Only sessionSend reads or changes it,
	 * and it also removes terminated launches.
	 */
	private static Map<ILaunch, List<String>> sessions = new HashMap<ILaunch, List<String>>();

	/**
	 * send joins this topic with ANALYTICS_COMMAND_PUT, giving the one topic every event is posted
	 * on.
	 */
	private static final String ANALYTICS_MAIN_TOPIC_V1 = "com/nxp/swtools/analytics/v1";
	private static final String ANALYTICS_COMMAND_PUT = "/put";
	/**
	 * Outer-map keys: every event carries ANALYTICS_ACTION with an action name, and most also
	 * carry ANALYTICS_DATA holding the inner map's text.
	 */
	private static final String ANALYTICS_ACTION = "action";
	private static final String ANALYTICS_DATA = "data";
	/**
	 * send writes these three keys on every outgoing map, replacing any value a caller put under
	 * the same key.
	 */
	public static final String ANALYTICS_KEY_PROJECT_ID = "project_id";
	public static final String ANALYTICS_KEY_TOOL_ID = "tool_id";
	public static final String ANALYTICS_KEY_TARGET = "target";

	// Actions
	private static final String ANALYTICS_ACTION_SDK_IMPORTED = "action.sdk.import";
	private static final String ANALYTICS_ACTION_LPC_WIZARD = "action.lpc.wizard";
	private static final String ANALYTICS_ACTION_NPW = "action.npw";
	private static final String ANALYTICS_ACTION_EXAMPLE_IMPORT = "action.example.import";
	public static final String ANALYTICS_ACTION_DEBUG = "action.debug";
	public static final String ANALYTICS_ACTION_PERIPHERALS = "action.peripherals";
	public static final String ANALYTICS_ACTION_OFFLINE_PERIPHERALS = "action.offline.peripherals";
	public static final String ANALYTICS_ACTION_ITRACE = "action.intruction.trace";
	public static final String ANALYTICS_ACTION_SWO = "action.swo.trace";
	public static final String ANALYTICS_SWO_CONFIGURED_IDE = "action.swo.configured";
	private static final String ANALYTICS_ACTION_SDK_PART_SUPPORT = "action.manage.sdk.add.part.support";
	private static final String ANALYTICS_ACTION_SDK_COMPONENTS = "action.manage.sdk.components";
	public static final String ANALYTICS_ACTION_GUI_FLASH = "action.gui.flash";
	public static final String ANALYTICS_ACTION_GUI_FLASH_ADV = "action.gui.flash.advanced";
	public static final String ANALYTICS_ACTION_ENERGY_MEASUREMENT_OUT_OF_DEBUG = "action.energy.measurement.out.of.debug";
	public static final String ANALYTICS_ACTION_ENERGY_MEASUREMENT_OUT_OF_DEBUG_WITH_GPIO = "action.energy.measurement.out.of.debug.with.gpio";
	/**
	 * actionEnergyMeasurementDebugSession does not pick one of these debug-session names itself;
	 * it posts whatever action string its caller passes.
	 */
	public static final String ANALYTICS_ACTION_ENERGY_MEASUREMENT_DEBUG = "action.energy.measurement.debug";
	public static final String ANALYTICS_ACTION_ENERGY_MEASUREMENT_DEBUG_WITH_GPIO = "action.energy.measurement.debug.with.gpio";
	public static final String ANALYTICS_ACTION_GLOBAL = "action.global.vars";
	public static final String ANALYTICS_ACTION_GLOBAL_PANE = "action.global.vars.pane";
	public static final String ANALYTICS_ACTION_COMPLEX_DEPENDENCIES = "action.complex.dependencies";
	public static final String ANALYTICS_ACTION_PLUGIN_INSTALL = "action.plugin.install";
	public static final String ANALYTICS_ACTION_PLUGIN_UNINSTALL = "action.plugin.uninstall";
	public static final String ANALYTICS_ACTION_VIEW_ACTIVATED = "action.view.activated";
	public static final String ANALYTICS_ACTION_THREADX_TRACE_EXPORTED = "action.threadx.trace.exported";
	private static final String ANALYTICS_ACTION_SDK_GIT_LOCAL_IMPORT = "action.sdk.git.local.import";
	private static final String ANALYTICS_ACTION_SDK_GIT_REMOTE_IMPORT = "action.sdk.git.remote.import";
	private static final String ANALYTICS_ACTION_EXPORT_EXAMPLE_SDK_GIT_LOCAL = "action.export.example.sdk.git.local";
	public static final String ANALYTICS_ACTION_IMAGE_INFO_ARTIFACT_PARSED = "action.image.info.artifact.parsed";
	public static final String ANALYTICS_ACTION_IMAGE_INFO_TAB_USED = "action.image.info.tab.used";
	public static final String ANALYTICS_ACTION_NEW_SDK_WIZARD = "action.new.sdk.wizard";
	public static final String ANALYTICS_ACTION_BOARD_SDK_WIZARD = "action.board.sdk.wizard";
	public static final String ANALYTICS_ACTION_REPORT_LINKSERVER_PACK_TYPE = "action.linkserver.pack.type";
	public static final String ANALYTICS_ACTION_REPORT_LINKSERVER_INSTALLED = "action.linkserver.installed";
	private static final String ANALYTICS_ACTION_ACH_REPO_CLONE = "action.ach.clone";
	private static final String ANALYTICS_ACTION_ACH_APP_SW_PACK_IMPORT = "action.ach.import.appswpack";
	private static final String ANALYTICS_ACTION_ACH_EXAMPLE_PROJECTS_IMPORT = "action.ach.import.example.projects";

	// Data
	private static final String ANALYTICS_DATA_FLASH_ACTION = "data.flash.action";
	/**
	 * Inner data keys; each one becomes key=value text inside the single data entry of the outer
	 * map.
	 */
	private static final String ANALYTICS_DATA_NATURE = "data.project.cpp";
	private static final String ANALYTICS_DATA_LPCOPEN = "data.project.lpcopen";
	private static final String ANALYTICS_DATA_LIBRARY = "data.project.library";
	private static final String ANALYTICS_DATA_HOSTING = "data.project.hosting";
	/**
	 * Hosting values: the LPC wizard maps false to ANALYTICS_DATA_HOSTING_NONE, while the NPW and
	 * example-import events map false to ANALYTICS_DATA_HOSTING_UART; true is semihost in all
	 * three.
	 */
	private static final String ANALYTICS_DATA_HOSTING_SEMIHOST = "semihost";
	private static final String ANALYTICS_DATA_HOSTING_UART = "UART";
	private static final String ANALYTICS_DATA_HOSTING_NONE = "none";
	private static final String ANALYTICS_DATA_SWO_COMPONENT = "data.swo.component";
	private static final String ANALYTICS_DATA_SWO_CONFIGURED = "data.swo.configured.by.ide";
	private static final String ANALYTICS_DATA_PLUGIN_NAME = "data.plugin.name";
	private static final String ANALYTICS_DATA_PLUGIN_ID = "data.plugin.id";
	private static final String ANALYTICS_DATA_PLUGIN_VERSION = "data.plugin.version";
	private static final String ANALYTICS_DATA_PLUGIN_UPDATE = "data.plugin.update";
	private static final String ANALYTICS_DATA_SDK = "data.project.sdk";
	private static final String ANALYTICS_DATA_SDK_VERSION = "data.project.sdk.version";
	private static final String ANALYTICS_DATA_BOARD = "data.project.board";
	private static final String ANALYTICS_DATA_DEVICE = "data.project.device";
	private static final String ANALYTICS_DATA_COMPONENT = "data.project.board.component";
	private static final String ANALYTICS_DATA_EXAMPLE = "data.project.example";
	private static final String ANALYTICS_DATA_DEBUG_PROBE_NAME = "data.debug.probe.name";
	private static final String ANALYTICS_DATA_DEBUG_PROBE_VENDOR = "data.debug.probe.vendor";
	private static final String ANALYTICS_DATA_DEBUG_PROBE_TYPE = "data.debug.probe.type";
	private static final String ANALYTICS_DATA_ENERGY_MEASUREMENT_SOURCE = "data.energy.measurement.source";
	private static final String ANALYTICS_DATA_ENERGY_MEASUREMENT_PROBE_NAME = "data.energy.measurement.probe.name";
	private static final String ANALYTICS_DATA_ENERGY_MEASUREMENT_CIRCUIT = "data.energy.measurement.probe.circuit";
	/**
	 * The three energy-measurement GPIO keys are written into the outer map beside the action, not
	 * into the data string.
	 */
	private static final String ANALYTICS_DATA_ENERGY_MEASUREMENT_GPIO_SIGNAL = "data.energy.measurement.gpio.signal";
	private static final String ANALYTICS_DATA_ENERGY_MEASUREMENT_GPIO_TRIGGER_MODE = "data.energy.measurement.gpio.trigger.mode";
	private static final String ANALYTICS_DATA_ENERGY_MEASUREMENT_GPIO_SWITCH_FILTER_PRESSED = "data.energy.measurement.gpio.switch.filter.pressed";
	/**
	 * Unlike its neighbours, this is an action name, used by error, not a data key.
	 */
	private static final String ANALYTICS_ACTION_FATAL_ERROR = "fatal.error";
	private static final String ANALYTICS_DATA_ERROR = "data.error";
	private static final String ANALYTICS_DATA_VIEW = "data.view";
	private static final String ANALYTICS_DATA_SDK_GIT_REPOSITORY = "data.sdk.git.standard.repo";
	private static final String ANALYTICS_DATA_SDK_GIT_VERSION = "data.sdk.git.repo.version";
	private static final String ANALYTICS_DATA_IMAGE_INFO_ARTIFACT_TYPE = "data.image.info.artifact.type";
	private static final String ANALYTICS_DATA_IMAGE_INFO_TAB_USED = "data.image.info.tab.used";
	private static final String ANALYTICS_DATA_ACH_REPO_URL = "data.ach.repo.url";
	/**
	 * An action name listed among the data keys; the three power-profile GPIO keys below go inside
	 * the data string, and only when actionPowerProfile gets exactly three GPIO strings.
	 */
	public static final String ANALYTICS_POWER_PROFILE = "action.power.profile";
	private static final String ANALYTICS_POWER_PROFILE_GPIO_SIGNAL = "data.power.profile.gpio.signal";
	private static final String ANALYTICS_POWER_PROFILE_GPIO_TRIGGER_MODE = "data.power.profile.gpio.trigger.mode";
	private static final String ANALYTICS_POWER_PROFILE_GPIO_SWITCH_FILTER_PRESSED = "data.power.profile.gpio.switch.filter.pressed";
	private static final String ANALYTICS_DATA_REPORT_LINKSERVER_PACK_TYPE_DEFAULT = "data.linkserver.pack.type.default";
	private static final String ANALYTICS_DATA_REPORT_LINKSERVER_FACTORY_DEFAULT_RESTORED = "data.linkserver.factory.default.restored";
	private static final String ANALYTICS_DATA_REPORT_LINKSERVER_INSTALLED_VERSION = "data.linkserver.installed.version";

	// ****** MAIN SEND METHOD
	private static void send(Map<String, String> map) {
		// Any Exception raised while stamping or posting is caught and logged, so a failed post
		// does not reach the action method or its caller.
		try {
			// The assert only runs with assertions enabled; otherwise a null broker fails at
			// broker.send, and the catch below logs that exception.
			assert broker != null;
			// The common keys are written into the caller's own map, changing it in place;
			// sessionSend takes its dedup text before this call so those keys never enter the
			// comparison.
			map.put(ANALYTICS_KEY_PROJECT_ID, "com.nxp.mcuxpresso.ide");
			map.put(ANALYTICS_KEY_TOOL_ID, "3");
			// The target is the version string from Utils, obtained through getBuildId.
			map.put(ANALYTICS_KEY_TARGET, getBuildId());

			// IEventBroker.send delivers the map as the event payload synchronously to subscribers
			// of the put topic.
			broker.send(ANALYTICS_MAIN_TOPIC_V1 + ANALYTICS_COMMAND_PUT, map);
			// The full map is echoed to the log only when Eclipse runs in development mode.
			if (Platform.inDevelopmentMode())
				Reporter.log("Analytics: " + map.toString());
		} catch (Exception e) {
			// Reporter receives the exception itself, so the failure is recorded rather than
			// thrown.
			Reporter.log(e);
		}
	}

	/**
	 * Single source for the target value stamped on every event.
	 */
	private static String getBuildId() {
		return Utils.getVersionString();
	}

	/**
	 * Posts map only if the same launch has not already posted identical content. It first removes
	 * every launch whose isTerminated is true, then finds or creates the list for launch and
	 * compares map.toString() against it. Example: two actionDebug calls with identical arguments
	 * on the same running launch give the same string, so only the first is sent; once that launch
	 * terminates, its entry is dropped on the next call.
	 */
	private static void sessionSend(Map<String, String> map, ILaunch launch) {
		List<String> list = null;
		// drop the sessions of launches that have already terminated
		List<ILaunch> toRemove = new ArrayList<>();
		// Terminated launches are collected first and removed in a second loop, because removing
		// keys from the HashMap while iterating its key set would throw
		// ConcurrentModificationException.
		for (ILaunch l : sessions.keySet())
			if (l.isTerminated())
				toRemove.add(l);
		for (ILaunch r : toRemove)
			sessions.remove(r);
		// each distinct event is sent only once per launch
		if (sessions.containsKey(launch)) {
			list = sessions.get(launch);
		} else {
			// A launch seen for the first time gets an empty list, stored straight away, so its
			// first event always passes the check below.
			list = new ArrayList<>();
			sessions.put(launch, list);
		}
		// The text is taken before send adds the common keys, so every comparison uses the same
		// shape; LinkedHashMap keeps insertion order, so equal arguments always give equal text.
		if (!list.contains(map.toString())) {
			// The text is recorded before sending, and send swallows its own failures, so an event
			// whose post failed is still treated as already sent for this launch.
			list.add(map.toString());
			send(map);
		}
	}

	// ****** GROUP ACTION PLUGIN

	public static void actionPluginInstall(String name, String id, String version, Boolean isUpdate) {
		// isUpdate must be non-null because toString is called on it. The data text keeps
		// insertion order, reading {data.plugin.name=..., data.plugin.id=...,
		// data.plugin.version=..., data.plugin.update=true} for an update.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_PLUGIN_INSTALL);
		dataMap.put(ANALYTICS_DATA_PLUGIN_NAME, name);
		dataMap.put(ANALYTICS_DATA_PLUGIN_ID, id);
		dataMap.put(ANALYTICS_DATA_PLUGIN_VERSION, version);
		dataMap.put(ANALYTICS_DATA_PLUGIN_UPDATE, isUpdate.toString());
		// The inner map is flattened to its toString text because the payload map holds only
		// strings.
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Same data as the install event, minus the update flag, posted through send on every call.
	 */
	public static void actionPluginUninstall(String name, String id, String version) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_PLUGIN_UNINSTALL);
		dataMap.put(ANALYTICS_DATA_PLUGIN_NAME, name);
		dataMap.put(ANALYTICS_DATA_PLUGIN_ID, id);
		dataMap.put(ANALYTICS_DATA_PLUGIN_VERSION, version);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION SDK

	public static void actionSDKImport(String sdk, String sdkVersion) {
		// Example: sdk A and version 1 give data {data.project.sdk=A, data.project.sdk.version=1};
		// a null argument shows up as the text null.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_SDK_IMPORTED);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION LPC WIZARD

	public static void actionLPCWizard(String board, String device, String library, Boolean hosting, Boolean isCpp,
			String lpcopenChip) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_LPC_WIZARD);
		dataMap.put(ANALYTICS_DATA_BOARD, board);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		// Boolean.parseBoolean on hosting.toString() yields the value of hosting itself, so
		// hosting must be non-null; false reports none here, unlike the NPW and example events.
		dataMap.put(ANALYTICS_DATA_HOSTING,
				Boolean.parseBoolean(hosting.toString()) ? ANALYTICS_DATA_HOSTING_SEMIHOST : ANALYTICS_DATA_HOSTING_NONE);
		dataMap.put(ANALYTICS_DATA_LIBRARY, library);
		dataMap.put(ANALYTICS_DATA_NATURE, isCpp.toString());
		// lpcopenChip is compared with the literal none: any other value reports true, and a null
		// chip throws before anything is sent, since this is outside send's try block.
		dataMap.put(ANALYTICS_DATA_LPCOPEN, (Boolean.toString(!lpcopenChip.equals("none"))));
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION NPW

	public static void actionNPW(String board, String device, Boolean hosting, String library, Boolean isCpp,
								 String sdk, String sdkVersion, Boolean boardComponent) {
		// hosting, isCpp and boardComponent must all be non-null, because each is converted with
		// toString before send is reached.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_NPW);
		dataMap.put(ANALYTICS_DATA_BOARD, board);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		// True reports semihost and false reports UART.
		dataMap.put(ANALYTICS_DATA_HOSTING,
				Boolean.parseBoolean(hosting.toString()) ? ANALYTICS_DATA_HOSTING_SEMIHOST : ANALYTICS_DATA_HOSTING_UART);
		dataMap.put(ANALYTICS_DATA_LIBRARY, library);
		dataMap.put(ANALYTICS_DATA_NATURE, isCpp.toString());
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_COMPONENT, boardComponent.toString());
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ANALYTICS EXAMPLE IMPORT
	public static void actionExampleImport(String example, String board, String device, Boolean hosting, String library,
			Boolean isCpp, String sdk, String sdkVersion) {
		// Builds the same data as actionNPW, with the example name first and no board-component
		// entry.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_EXAMPLE_IMPORT);
		dataMap.put(ANALYTICS_DATA_EXAMPLE, example);
		dataMap.put(ANALYTICS_DATA_BOARD, board);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_HOSTING,
				Boolean.parseBoolean(hosting.toString()) ? ANALYTICS_DATA_HOSTING_SEMIHOST : ANALYTICS_DATA_HOSTING_UART);
		dataMap.put(ANALYTICS_DATA_LIBRARY, library);
		dataMap.put(ANALYTICS_DATA_NATURE, isCpp.toString());
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION DEBUG

	public static void actionDebug(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch) {
		// Goes through sessionSend, so a repeat with identical details for the same running launch
		// is not posted again.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_DEBUG);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		// A new launch gets a fresh list in sessions, so the same details are reported again for
		// each new launch.
		sessionSend(map, launch);
	}

	// ****** GROUP ACTION PERIPHERALS

	public static void actionPeripherals(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch) {
		// Same fields as actionDebug under the peripherals action; the action name is part of the
		// dedup text, so a debug event never suppresses this one.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_PERIPHERALS);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map, launch);
	}

	// ****** GROUP ACTION OFFLINE PERIPHERALS

	public static void actionOfflinePeripherals(String device, String sdk, String sdkVersion) {
		// Posted through send rather than per launch, so every call is reported.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_OFFLINE_PERIPHERALS);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}
	
	// ****** GROUP ACTION OFFLINE PERIPHERALS IMPORTING FILE

	public static void actionOfflinePeripheralsFile() {
		// Reuses the offline peripherals action name with an empty data map, so its data entry is
		// the text {} and only that data tells it apart from actionOfflinePeripherals.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_OFFLINE_PERIPHERALS);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION GLOBALS

	public static void actionGlobals(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch) {
		// Same seven fields as actionDebug under the global variables action, deduplicated per
		// launch.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_GLOBAL);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map,launch);
	}

	// ****** GROUP ACTION COMPLEX DEPENDENCIES

	public static void actionComplexDependencies(String component) {
		// The component goes under the board-component key, the same key actionNPW uses for its
		// true/false flag.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_COMPLEX_DEPENDENCIES);
		dataMap.put(ANALYTICS_DATA_COMPONENT, component);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION GLOBALS PANE

	public static void actionGlobalsPlot(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch) {
		// Reports the pane action name; its fields and per-launch dedup match actionGlobals.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_GLOBAL_PANE);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map,launch);
	}

	// ****** GROUP ACTION SWO

	private static void addSwoDataToMap(Map<String, String> dataMap, String device, String sdk, String sdkVersion,
										String boardId, String probeName, String probeVendor, String probeType) {
		// Fills the seven shared device, board, SDK and probe entries in the same order the other
		// debug events use; actionSWOTrace and actionPowerProfile both build on it.
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
	}

	/**
	 * Posts the SWO trace action per launch with the shared fields plus data.toString() as the SWO
	 * component, so data must be non-null. Since the component is part of the dedup text, each
	 * distinct component is reported once per launch.
	 */
	public static void actionSWOTrace(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch, Object data, String... additionalData) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_SWO);
		Map<String, String> dataMap = new LinkedHashMap<>();
		addSwoDataToMap(dataMap, device, sdk, sdkVersion, boardId, probeName, probeVendor, probeType);
		dataMap.put(ANALYTICS_DATA_SWO_COMPONENT, data.toString());
		map.put(ANALYTICS_DATA, dataMap.toString());

		sessionSend(map,launch);
	}

	// ****** GROUP ACTION POWER PROFILER

	public static void actionPowerProfile(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch, Object data, String... gpioData) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_POWER_PROFILE);
		Map<String, String> dataMap = new LinkedHashMap<>();
		addSwoDataToMap(dataMap, device, sdk, sdkVersion, boardId, probeName, probeVendor, probeType);
		// GPIO entries are added only for exactly three strings, read as signal, trigger mode and
		// switch-filter flag; any other count, including none, sends the shared fields alone.
		if (gpioData.length == 3) {
			dataMap.put(ANALYTICS_POWER_PROFILE_GPIO_SIGNAL, gpioData[0]);
			dataMap.put(ANALYTICS_POWER_PROFILE_GPIO_TRIGGER_MODE, gpioData[1]);
			dataMap.put(ANALYTICS_POWER_PROFILE_GPIO_SWITCH_FILTER_PRESSED, gpioData[2]);
		}
		map.put(ANALYTICS_DATA, dataMap.toString());

		sessionSend(map,launch);
	}

	// ****** GROUP ACTION SWO CONFIGURED

	public static void actionSWOConfigured(String device, String sdk, String sdkVersion, String boardId,
			String probeName, String probeVendor, String probeType, ILaunch launch, Object data) {
		// The data map holds the configured value from data.toString() followed by the three probe
		// entries, with no device, board or SDK entries; data must be non-null.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_SWO_CONFIGURED_IDE);
		dataMap.put(ANALYTICS_DATA_SWO_CONFIGURED, data.toString());
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map,launch);
	}

	// ****** GROUP ACTION INSTRUCTION TRACE

	public static void actionInstructionTrace(String device, String sdk, String sdkVersion, String boardId,
			String probeName, String probeVendor, String probeType, ILaunch launch) {
		// Same seven fields as actionDebug, posted per launch under the instruction-trace action.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_ITRACE);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map,launch);
	}

	// ****** GROUP ACTION ADD PART SUPPORT
	public static void actionAddPartSupport(String sdk, String sdkVersion) {
		// Sent through send on every call, with the SDK name and version as its data.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_SDK_PART_SUPPORT);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION MANAGE SDK COMPONENTS

	public static void actionManageSDKComponent(String sdk, String sdkVersion) {
		// Same data as actionAddPartSupport under the manage-components action.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_SDK_COMPONENTS);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	// ****** GROUP ACTION GUI FLASHING

	public static void actionGUIFlash(String device, String sdk, String sdkVersion, String boardId, String probeName,
			String probeVendor, String probeType, boolean advanced, String action) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		// The advanced flag only selects which of the two action names is used; the data is the
		// same either way, with the flash action first.
		if (advanced)
			map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_GUI_FLASH_ADV);
		else
			map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_GUI_FLASH);
		dataMap.put(ANALYTICS_DATA_FLASH_ACTION, action);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}
	
	/**
	 * Reports energy measurement outside a debug session through send. Exactly three gpioValues
	 * switch the action to the GPIO variant and add the signal, trigger-mode and switch-filter
	 * entries to the outer map beside the action, not inside the data text. Any other count sends
	 * the plain action. Example: two GPIO strings give the plain action and no GPIO keys.
	 * circuitName must be non-null.
	 */
	public static void actionEnergyMeasurementOutOfDebug(String probeName, String sourceNameFreqInfo, String circuitName, String... gpioValues) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		if (3 == gpioValues.length) {
			Map<String, String> gpioDataMap = createEnergyMeasurementGPIOEnabledMap(gpioValues);
			map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_ENERGY_MEASUREMENT_OUT_OF_DEBUG_WITH_GPIO);
	        map.putAll(gpioDataMap);
		} else {
			map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_ENERGY_MEASUREMENT_OUT_OF_DEBUG);
		}
		dataMap.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_PROBE_NAME, probeName);
        // An empty circuit name leaves the circuit key out entirely rather than sending an empty
        // value.
        if (!circuitName.isEmpty())
        	dataMap.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_CIRCUIT, circuitName);
        dataMap.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_SOURCE, sourceNameFreqInfo);
        map.put(ANALYTICS_DATA, dataMap.toString());
        send(map);
	}
	
	/**
	 * Posts an energy-measurement event under the action name the caller passes, through send, so
	 * every call is reported. GPIO entries join the outer map only when exactly three values are
	 * given, and unlike the out-of-debug method, they do not change the action name.
	 */
	public static void actionEnergyMeasurementDebugSession(String action, String device, String boardId, String probeName, String probeVendor,
			String probeType, ILaunch launch, String sourcesNameFreqInfo, String circuitName, String... gpioValues) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, action);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		if (!circuitName.isEmpty())
			dataMap.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_CIRCUIT, circuitName);
		dataMap.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_SOURCE, sourcesNameFreqInfo);
		// With any GPIO count other than three the helper returns an empty map, and putAll adds
		// nothing.
		Map<String, String> gpioDataMap = createEnergyMeasurementGPIOEnabledMap(gpioValues);
		map.putAll(gpioDataMap);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Returns a new map holding the three GPIO entries in signal, trigger-mode, switch-filter
	 * order when given exactly three values, and an empty map for any other count, so callers can
	 * putAll the result without checking.
	 */
	private static Map<String, String> createEnergyMeasurementGPIOEnabledMap(String... gpioValues) {
		Map<String, String> map = new LinkedHashMap<>();
		if (gpioValues.length != 3)
			return map;
		map.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_GPIO_SIGNAL, gpioValues[0]);
		map.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_GPIO_TRIGGER_MODE, gpioValues[1]);
		map.put(ANALYTICS_DATA_ENERGY_MEASUREMENT_GPIO_SWITCH_FILTER_PRESSED, gpioValues[2]);
		return map;
	}

	// ****** GROUP ACTION OPEN/ACTIVATE VIEW

	public static void actionViewActivated(String viewID, String device, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch) {
		// Reported per launch; the view id leads the data text and is part of the dedup key, so
		// each view is posted once per launch.
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_VIEW_ACTIVATED);
		dataMap.put(ANALYTICS_DATA_VIEW, viewID);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map,launch);
	}

	/**
	 * Posts the trace-export event per launch with device, board and probe entries but no SDK
	 * entries; a repeat with identical details on the same launch is not sent.
	 */
	public static void actionThreadXTraceExported(String device, String boardId, String probeName,
			String probeVendor, String probeType, ILaunch launch) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_THREADX_TRACE_EXPORTED);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_NAME, probeName);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_VENDOR, probeVendor);
		dataMap.put(ANALYTICS_DATA_DEBUG_PROBE_TYPE, probeType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		sessionSend(map,launch);
	}

	/**
	 * Posts the local repository import action with an empty data map, whose text is {}.
	 */
	public static void actionImportLocalSdkGitRepo() {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_SDK_GIT_LOCAL_IMPORT);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Reports a remote repository import; the version is blanked to an empty string when
	 * standardRepo is false, so only standard repositories carry their version. Example: false
	 * with version 2 gives {data.sdk.git.standard.repo=false, data.sdk.git.repo.version=}.
	 * standardRepo must be non-null.
	 */
	public static void actionImportRemoteSdkGitRepo(Boolean standardRepo, String version) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		if (!standardRepo)
			version = "";
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_SDK_GIT_REMOTE_IMPORT);
		dataMap.put(ANALYTICS_DATA_SDK_GIT_REPOSITORY, standardRepo.toString());
		dataMap.put(ANALYTICS_DATA_SDK_GIT_VERSION, version);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}
	
	/**
	 * isAppSWPack chooses between the app software pack and the example projects action names;
	 * both carry the repository URL as their only data.
	 */
	public static void actionImportAchProjectsOrAppSWPack(String repoURL, boolean isAppSWPack) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, isAppSWPack ? ANALYTICS_ACTION_ACH_APP_SW_PACK_IMPORT : ANALYTICS_ACTION_ACH_EXAMPLE_PROJECTS_IMPORT);
		dataMap.put(ANALYTICS_DATA_ACH_REPO_URL, repoURL);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Posts the clone action with the repository URL as its only data entry.
	 */
	public static void actionCloneAchRepo(String repoURL) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_ACH_REPO_CLONE);
		dataMap.put(ANALYTICS_DATA_ACH_REPO_URL, repoURL);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * manifestId is stored under the SDK key, so in the data text it sits where other events put
	 * the SDK name.
	 */
	public static void actionExportExampleTotLocalSdkGitRepo(String manifestId, String boardId) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_EXPORT_EXAMPLE_SDK_GIT_LOCAL);
		dataMap.put(ANALYTICS_DATA_SDK, manifestId);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);		
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Sends device, board and SDK details followed by the parsed artifact type, on every call.
	 */
	public static void actionImageInfoParseArtifact(String device, String boardId, String sdk, String sdkVersion,
			String artifactType) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_IMAGE_INFO_ARTIFACT_PARSED);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_IMAGE_INFO_ARTIFACT_TYPE, artifactType);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Same leading fields as actionImageInfoParseArtifact, ending with the tab that was used.
	 */
	public static void actionImageInfoTabUsed(String device, String boardId, String sdk, String sdkVersion,
			String tabUsed) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_IMAGE_INFO_TAB_USED);
		dataMap.put(ANALYTICS_DATA_DEVICE, device);
		dataMap.put(ANALYTICS_DATA_BOARD, boardId);
		dataMap.put(ANALYTICS_DATA_SDK, sdk);
		dataMap.put(ANALYTICS_DATA_SDK_VERSION, sdkVersion);
		dataMap.put(ANALYTICS_DATA_IMAGE_INFO_TAB_USED, tabUsed);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Posts only the action name with no data entry, so the outgoing map holds the action plus the
	 * three common keys from send.
	 */
	public static void actionNewSDKWizard() {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_NEW_SDK_WIZARD);
		send(map);
	}

	/**
	 * Same shape as actionNewSDKWizard under the board wizard action.
	 */
	public static void actionBoardSDKWizard() {
		Map<String, String> map = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_BOARD_SDK_WIZARD);
		send(map);
	}

	/**
	 * Reports the default pack-type flag as true or false text; the flag must be non-null.
	 */
	public static void actionReportLinkServerPackType(Boolean isDefaultLinkServer) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_REPORT_LINKSERVER_PACK_TYPE);
		dataMap.put(ANALYTICS_DATA_REPORT_LINKSERVER_PACK_TYPE_DEFAULT, isDefaultLinkServer.toString());
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * Sends the factory-default flag, then the installed version; restoreFactoryDefault must be
	 * non-null.
	 */
	public static void actionReportLinkServerInstalled(Boolean restoreFactoryDefault, String version) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_REPORT_LINKSERVER_INSTALLED);
		dataMap.put(ANALYTICS_DATA_REPORT_LINKSERVER_FACTORY_DEFAULT_RESTORED, restoreFactoryDefault.toString());
		dataMap.put(ANALYTICS_DATA_REPORT_LINKSERVER_INSTALLED_VERSION, version);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}

	/**
	 * The only instance method, so it is called on an Analytics object; it posts the error text
	 * under the fatal error action through send.
	 */
	public void error(String error) {
		Map<String, String> map = new LinkedHashMap<>();
		Map<String, String> dataMap = new LinkedHashMap<>();
		map.put(ANALYTICS_ACTION, ANALYTICS_ACTION_FATAL_ERROR);
		dataMap.put(ANALYTICS_DATA_ERROR, error);
		map.put(ANALYTICS_DATA, dataMap.toString());
		send(map);
	}
}
