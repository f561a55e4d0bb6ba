/*
 * Checks the product-wide services that other plug-ins read: the product settings object, version
 * strings and how they compare, the per-plug-in XML settings file, the KS default prefix and the
 * analytics event. Some problems are only logged, never thrown, and the logged helper collects
 * those messages while a piece of code runs. The settings test writes an override file into the
 * install's Data folder and removes it in a finally block, so the install is left as it was.
 */
package com.fenvavio.utils.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.analytics.Analytics;
import com.fenvavio.utils.bfutils.KSElementManager;
import com.fenvavio.utils.config.CRTConfig;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.license.extension.AbstractUpgradeCheck;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/** Product identity, the XML settings file, the KS default prefix and analytics, as other plug-ins use them. */
public class ProductConfigTest {
	/**
	 * Gathers the message of every status the platform logs while code runs. Batch mode and the
	 * listener stay active only for that call. The finally block undoes both even when an
	 * assertion inside code fails, so later tests see neither the listener nor batch mode.
	 */
	static List<String> logged(Runnable code) {
		List<String> logged = new ArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		Reporter.setBatchMode(true);
		try {
			code.run();
		} finally {
			Reporter.setBatchMode(false);
			Platform.removeLogListener(listener);
		}
		return logged;
	}

	@Test
	void productIdentityComesFromTheSingleContribution() {
		// The settings object must be the product's own class, obtained through its contribution.
		assertEquals("com.fenvavio.product.ProductSettings", ProductConfiguration.getConfigurationSettings().getClass().getName());
		// about.mappings of the product: "Fenvavio IDE v1.0.0.1 [Build 1]"
		assertEquals("1.0.0 (1)", ProductConfiguration.getVersionString());
		assertFalse(ProductConfiguration.isHeadless());
		assertTrue(ProductConfiguration.getUpgradeCheck() instanceof AbstractUpgradeCheck);
		// Each segment is compared as a number. Since 10 > 9, 1.10.0 sorts after 1.9.0, the
		// opposite of a plain text comparison.
		assertTrue(ProductConfiguration.compareVersionStrings("1.10.0", "1.9.0") > 0);
		assertTrue(ProductConfiguration.compareVersionStrings("1.9.0", "1.10.0") < 0);
		// Missing trailing segments count as zero, so 1.0 equals 1.0.0.
		assertEquals(0, ProductConfiguration.compareVersionStrings("1.0", "1.0.0"));
		// A segment that is not a number makes the comparison return 0 and log a message that
		// names both inputs as (x,1).
		List<String> log = logged(() -> assertEquals(0, ProductConfiguration.compareVersionStrings("x", "1")));
		assertTrue(log.stream().anyMatch(s -> s.contains("(x,1)")), log::toString);
	}

	@Test
	void settingsFileGivesPerPluginValues() throws Exception {
		// the plug-in ships a plain file; one in the install's Data folder (read first) takes its place
		assertTrue(Activator.getDefault().getPluginDataFiles("utils_config.xml")[1].isFile());
		// The CRT_INSTALL environment variable must be set. The file must not exist yet, so the
		// test never overwrites a real override.
		Path file = Path.of(System.getenv("CRT_INSTALL"), "Data", "utils_config.xml");
		assertFalse(Files.exists(file));
		// Both tools_linux and tools are present, so the test can see the OS-suffixed attribute
		// win. dup appears twice to trigger the duplicate warning.
		Files.writeString(file, "<configuration><config plugin=\"com.x\"><paths tools_linux=\"/a\" tools=\"/b\" other=\"/c\"/>"
				+ "<dup k=\"1\"/><dup k=\"2\"/></config></configuration>");
		try {
			// On this Linux host, paths.tools resolves to the tools_linux value /a, not /b.
			assertEquals("/a", CRTConfig.getConfigProperty("com.x", "paths.tools"));
		} finally {
			Files.delete(file);
		}
		// The plug-in name is matched without regard to case.
		assertEquals("/c", CRTConfig.getConfigProperty("COM.X", "paths.other"));
		// a missing plug-in or section gives the plain name back, not the OS-suffixed one
		assertEquals("x", CRTConfig.getConfigProperty("com.none", "x"));
		assertEquals("nosection.k", CRTConfig.getConfigProperty("com.x", "nosection.k"));
		// getConfigProperties gives one Properties object per matching element, keyed by the raw
		// attribute names. That is why tools keeps its unsuffixed value /b here.
		Properties[] paths = CRTConfig.getConfigProperties("com.x", "paths");
		assertEquals(1, paths.length);
		assertEquals("/b", paths[0].getProperty("tools"));
		// An unknown plug-in gives an empty array, not null.
		assertEquals(0, CRTConfig.getConfigProperties("com.none", "paths").length);
		// Of the two dup elements, the first one's value 1 is returned, and a warning is logged.
		List<String> log = logged(() -> assertEquals("1", CRTConfig.getConfigProperty("com.x", "dup.k")));
		assertTrue(log.stream().anyMatch(s -> s.contains("dup is defined more than once")), log::toString);
		// a.b.c has two dots, which the section.key form cannot split, so only the logged message
		// is checked.
		log = logged(() -> CRTConfig.getConfigProperty("com.x", "a.b.c"));
		assertTrue(log.stream().anyMatch(s -> s.contains("a.b.c has more than one dot")), log::toString);
	}

	@Test
	void defaultPrefixComesFromKsExtensions() {
		KSElementManager ks = KSElementManager.getDefault();
		// The prefix depends on the first argument and an optional second one: P alone gives X_, P
		// with A gives Y_, and an unknown or null first argument gives null.
		assertEquals("X_", ks.getDefaultPrefix("P", null));
		assertEquals("Y_", ks.getDefaultPrefix("P", "A"));
		assertNull(ks.getDefaultPrefix("Q", null));
		assertNull(ks.getDefaultPrefix(null, null));
	}

	@Test
	void analyticsActionIsPublishedOnTheBroker() {
		IEventBroker broker = PlatformUI.getWorkbench().getService(IEventBroker.class);
		List<Event> events = new ArrayList<>();
		EventHandler handler = events::add;
		// The last argument true subscribes headless, so delivery is not handed to the UI thread
		// and the event can be seen as soon as actionSDKImport returns.
		assertTrue(broker.subscribe("com/nxp/swtools/analytics/v1/put", null, handler, true));
		try {
			Analytics.actionSDKImport("SDK_X", "2.9.0");
		} finally {
			// Unsubscribing in finally keeps this handler from collecting events in later tests.
			broker.unsubscribe(handler);
		}
		// A single event shows that the call publishes exactly once.
		assertEquals(1, events.size());
		Event e = events.get(0);
		assertEquals("action.sdk.import", e.getProperty("action"));
		// The data property is the toString form of a map holding the two SDK keys.
		assertEquals("{data.project.sdk=SDK_X, data.project.sdk.version=2.9.0}", e.getProperty("data"));
		assertEquals("3", e.getProperty("tool_id"));
		// target carries the full product name, while getVersionString gives the shortened form.
		assertEquals("Fenvavio IDE v1.0.0.1 [Build 1]", e.getProperty("target"));
	}
}
