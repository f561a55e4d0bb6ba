/*
 * Tests the licence facade, the support report, the licence types, the feature rules and two
 * dialogs. The licence types are throwables: a handler reports its licence by throwing it, and
 * getLicense reaches callers as an exception. Reporting stands in for a licence plug-in's handler
 * by throwing whatever licence a test puts in its field. Dialog tests run on the display thread
 * through HostTest.ui and use linksThenClose, which arms a timer before a modal dialog opens so
 * that the dialog's own event loop finds, reads and closes it.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.dialogs.LicenseExpiredDialog;
import com.fenvavio.utils.license.LicenseManager;
import com.fenvavio.utils.license.LicenseSupportInfo;
import com.fenvavio.utils.license.extension.AbstractUpgradeCheck;
import com.fenvavio.utils.license.extension.ILicenseHandler;
import com.fenvavio.utils.license.extension.LicenseInfo;
import com.fenvavio.utils.license.types.AbstractLicense;
import com.fenvavio.utils.license.types.EVALUATION;
import com.fenvavio.utils.license.types.EVALUATION_Expired;
import com.fenvavio.utils.license.types.FULL;
import com.fenvavio.utils.license.types.UNREGISTERED;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The licence facade through the contributed handler (which always refuses), the support report,
 * the licence types' rules and texts, feature rules and the upgrade and licence-expired dialogs.
 * FULL and EVALUATION are constructed here and handed only to the code that reads them.
 */
public class LicenseTest {
	/** Reports the licence it is given, as a licence plug-in's handler reports its own. */
	static class Reporting implements ILicenseHandler {
		/**
		 * Null means no licence: getLicenseType then returns normally, which the support info
		 * reports as UNKNOWN and not entitled.
		 */
		AbstractLicense license;

		public void getLicenseType() throws AbstractLicense {
			if (license != null)
				throw license;
		}

		public void displayLicenseMessage(int severity, String title, AbstractLicense l) {
		}

		public boolean isSeriousError(int type) {
			return true;
		}

		public String getActivationCode() {
			return null;
		}

		/**
		 * This fixed 64 appears as "Download limit: 64 KB" in each licence text built with this
		 * handler.
		 */
		public int getDownloadLimitInK(AbstractLicense l) {
			return 64;
		}

		public String getLicenseMessage() {
			return "licence message";
		}

		public String getLicenseName() {
			return "reporting";
		}

		public String getActivationDate() {
			return "01/02/2020";
		}

		public String getExpiryDate() {
			return null;
		}
	}

	/**
	 * Subclasses the evaluation type only so the tests can reach its static convertDate.
	 */
	static class Dates extends EVALUATION {
		Dates() {
			super(null, 0, null);
		}

		static Calendar at(String date) {
			return convertDate(date);
		}
	}

	/**
	 * Builds an upgrade check whose allowed and disallowed lists are the given patterns, with
	 * fixed texts; either list may be null.
	 */
	static AbstractUpgradeCheck check(String[] allowed, String[] disallowed) {
		return new AbstractUpgradeCheck() {
			public String[] getAllowedFeatures() {
				return allowed;
			}

			public String[] getDisAllowedFeatures() {
				return disallowed;
			}

			public String getUpgradeMessage(boolean unregistered) {
				return "upgrade";
			}

			public URL getUpgradeURL() {
				return null;
			}

			public String getVendorName() {
				return "vendor";
			}
		};
	}

	/** Link texts of the shell with this caption, which is then closed (a modal dialog returns). */
	static List<String> linksThenClose(String caption) {
		List<String> links = new ArrayList<>();
		Display display = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		// Scans all shells for a visible one with the caption; if none is found, it schedules
		// itself again after 100 ms and keeps doing so until such a shell appears.
		poll[0] = () -> {
			for (Shell shell : display.getShells())
				if (caption.equals(shell.getText()) && shell.isVisible()) {
					collectLinks(shell, links);
					shell.close();
					return;
				}
			display.timerExec(100, poll[0]);
		};
		// Must be called on the display thread before the modal open: the timer fires inside the
		// dialog's event loop, and closing the shell lets open return, by which time the list is
		// filled.
		display.timerExec(100, poll[0]);
		return links;
	}

	/**
	 * Walks the control tree depth first, so link texts come in child order.
	 */
	static void collectLinks(Control c, List<String> links) {
		if (c instanceof Link)
			links.add(((Link) c).getText());
		if (c instanceof Composite)
			for (Control kid : ((Composite) c).getChildren())
				collectLinks(kid, links);
	}

	@Test
	void managerReportsTheRefusingHandlersLicence() {
		LicenseManager manager = new LicenseManager();
		// The manager passes on the contributed handler's refusal as a thrown UNREGISTERED
		// licence, whose download limit is 0.
		AbstractLicense thrown = assertThrows(AbstractLicense.class, manager::getLicense);
		assertTrue(thrown instanceof UNREGISTERED);
		assertEquals("UNREGISTERED", manager.getLicenseName());
		assertEquals(0, manager.getDownloadLimitInK());
		ProductConfigTest.logged(() -> manager.displayLicenseMessage(2, "Licence", thrown));
		LicenseInfo info = manager.getLicenseInfo();
		assertEquals("com.fenvavio.licensing.RefusingLicenseHandler", info.getLicenseHandler().getClass().getName());
		assertEquals("support@fenvavio.example", info.getEmail(false));
		assertEquals("premium-support@fenvavio.example", info.getEmail(true));
		assertEquals("https://www.fenvavio.example/ide/licence", info.getWebSite());
	}

	@Test
	void supportAddressAndEntitlementFollowTheLicenceType() {
		LicenseInfo info = new LicenseManager().getLicenseInfo();
		Reporting handler = new Reporting();
		LicenseSupportInfo support = new LicenseSupportInfo(handler, info);
		// The same support object is reused: it asks the handler again on each call, so changing
		// the field changes its answers.
		handler.license = new FULL(handler, 0, null);
		assertTrue(support.isEntitledToSupport());
		assertEquals("premium-support@fenvavio.example", support.getSupportEmail());
		assertEquals("FULL", support.getLicenseName());
		// An evaluation ending far in the future still entitles the user to support, while an
		// expired one does not and falls back to the ordinary address.
		handler.license = new EVALUATION(handler, 0, "12/31/2999");
		assertTrue(support.isEntitledToSupport());
		handler.license = new EVALUATION_Expired(handler, 0, "12/31/2020");
		assertFalse(support.isEntitledToSupport());
		assertEquals("support@fenvavio.example", support.getSupportEmail());
		handler.license = null;
		assertFalse(support.isEntitledToSupport());
		assertEquals("UNKNOWN", support.getLicenseName());
		LicenseSupportInfo refused = new LicenseSupportInfo(info.getLicenseHandler(), info);
		assertFalse(refused.isEntitledToSupport());
		assertEquals("UNREGISTERED", refused.getLicenseName());
		// Built with no handler or info, it falls back to a default address and the name UNKNOWN.
		LicenseSupportInfo none = new LicenseSupportInfo();
		assertFalse(none.isEntitledToSupport());
		assertEquals("support@vendor.example", none.getSupportEmail());
		assertEquals("UNKNOWN", none.getLicenseName());
	}

	@Test
	void supportReportListsProductLicenceInstallHistoryAndBundles() throws Exception {
		Path log = Path.of(System.getenv("CRT_INSTALL"), ".installlog");
		// The install log must not exist beforehand, since the test creates it; the finally block
		// removes it even if building a report fails.
		assertFalse(Files.exists(log));
		Files.writeString(log, "installed 1.0\nupdated 1.1\n");
		String report, bare;
		try {
			report = new LicenseSupportInfo(new Reporting(), new LicenseManager().getLicenseInfo()).getInfo();
			bare = new LicenseSupportInfo().getInfo();
		} finally {
			Files.delete(log);
		}
		assertTrue(report.startsWith("**Debugging**: true\n"), report);
		assertTrue(report.contains("licence message\n\nInstall path: " + System.getenv("CRT_INSTALL") + "\n"), report);
		assertTrue(report.contains("Product: " + ProductConfiguration.getProductName() + "\nActivation date: 01/02/2020\nVersion: "), report);
		assertTrue(report.contains("\nOperating system: " + System.getProperty("os.name") + "\n"), report);
		assertTrue(report.contains("\nAbout: "), report);
		assertTrue(report.contains("Install log:\n- installed 1.0\n- updated 1.1\n"), report);
		assertTrue(report.contains("Plugins and versions:\n") && report.contains("\n- com.fenvavio.utils (1.0.0)\n"), report);
		// The bare report, built with no handler, shows N/A for the activation date and has
		// neither the About line nor the handler's message.
		assertTrue(bare.contains("Activation date: N/A\n") && !bare.contains("About: ") && !bare.contains("licence message"), bare);
	}

	@Test
	void licenceTypesGiveTheirExpiryRulesAndTexts() {
		// Compared in whole seconds: a month/day/year string parses to 23:59:59 on that day, while
		// year-first forms or a missing day give null.
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 31, 23, 59, 59).getTimeInMillis() / 1000,
				Dates.at("12/31/2020").getTimeInMillis() / 1000);
		assertNull(Dates.at("2020-12-31"));
		assertNull(Dates.at("12//2020"));
		Reporting handler = new Reporting();
		EVALUATION past = new EVALUATION(handler, 3, "12/31/2020");
		assertTrue(past.hasExpired());
		// Once expired, daysToExpiry is 0, and the text gives the expiry date year first, followed
		// by the type, the limit and the activation code.
		assertEquals(0, past.daysToExpiry());
		assertEquals("License expired on 2020-12-31\nLicense: EVALUATION\nDownload limit: 64 KB\nActivation code: <none>", past.toString());
		EVALUATION future = new EVALUATION(handler, 3, "12/31/2999");
		assertFalse(future.hasExpired());
		assertTrue(future.daysToExpiry() > 300000);
		assertTrue(future.toString().startsWith("License expires on 2999-12-31\n"));
		// EVALUATION_Expired counts as expired even with a future date, and its text adds the
		// product name and the reason code.
		EVALUATION_Expired expired = new EVALUATION_Expired(handler, 7, "12/31/2999");
		assertTrue(expired.hasExpired());
		assertEquals(0, expired.daysToExpiry());
		assertTrue(expired.toString().contains("License: EXPIRED_EVALUATION\nDownload limit: 64 KB\nActivation code: <none>\nThe evaluation period of "
				+ ProductConfiguration.getProductName(true) + " has expired.\nReason code: 7"), expired.toString());
		FULL full = new FULL(handler, 0, null);
		assertFalse(full.hasExpired());
		// A full licence without a date is not reported to the user; with a past date it both
		// expires and is reported.
		assertFalse(full.reportStatusToUser());
		full.setWarning("mind the date");
		assertEquals("License: FULL\nDownload limit: 64 KB\nActivation code: <none>\nmind the date", full.toString());
		FULL lapsed = new FULL(handler, 0, "01/01/2000");
		assertTrue(lapsed.hasExpired() && lapsed.reportStatusToUser());
		// UNREGISTERED needs no handler: its limit is 0, it counts as expired, and its text has no
		// limit or activation code.
		UNREGISTERED unregistered = new UNREGISTERED(null, 255, null);
		assertEquals(0, unregistered.getDownloadLimitInK());
		assertTrue(unregistered.hasExpired());
		assertEquals("License: UNREGISTERED\nNo valid license is registered.", unregistered.toString());
	}

	@Test
	void featureRulesAndUpgradeDialog() {
		AbstractUpgradeCheck mem = check(new String[] { "mem.*" }, new String[] { "gen.*" });
		assertTrue(mem.isFeatureSupported("memconfigedit"));
		assertFalse(mem.isFeatureSupported("generic"));
		assertFalse(mem.isFeatureSupported(null));
		// Patterns must match the whole feature name, so "mem" does not admit "memconfigedit"; an
		// empty allowed list admits nothing, and a null one admits everything, even a null
		// feature.
		assertFalse(check(new String[] { "mem" }, null).isFeatureSupported("memconfigedit"));
		assertFalse(check(new String[0], null).isFeatureSupported("memconfigedit"));
		assertTrue(check(null, null).isFeatureSupported("anything"));
		assertTrue(check(null, null).isFeatureSupported(null));
		assertTrue(mem.isFeatureDisallowed("generic"));
		assertFalse(mem.isFeatureDisallowed("memconfigedit"));
		assertFalse(mem.isFeatureDisallowed(null));
		// A null disallowed list disallows nothing, and a null feature is never disallowed.
		assertFalse(check(null, null).isFeatureDisallowed("generic"));
		List<String> links = ui(() -> {
			// The watcher is armed before displayUpgradeMessage opens its dialog; the only link
			// expected is the URL passed in.
			List<String> found = linksThenClose("Upgrade needed");
			ProductConfiguration.getUpgradeCheck().displayUpgradeMessage(null, "Upgrade needed", "This feature needs an upgrade",
					"https://www.fenvavio.example/ide/upgrade");
			return found;
		});
		assertEquals(List.of("https://www.fenvavio.example/ide/upgrade"), links);
	}

	@Test
	void licenceExpiredDialogShowsProductAndUpgradeLinks() {
		String upgrade = ProductConfiguration.getUpgradeCheck().getUpgradeMessage(false);
		List<String> named = ui(() -> {
			List<String> found = linksThenClose("Licence");
			new LicenseExpiredDialog(null, "Licence", "Expired", "MyIDE").open();
			return found;
		});
		// With a product name, the dialog has two links: a text opening with that name, then the
		// upgrade message; with null, the first text opens with a generic phrase instead.
		assertEquals(2, named.size());
		assertTrue(named.get(0).startsWith("MyIDE and some functionality has been disabled.\n"), named.get(0));
		assertEquals(upgrade, named.get(1));
		List<String> unnamed = ui(() -> {
			List<String> found = linksThenClose("Licence");
			new LicenseExpiredDialog(null, "Licence", "Expired", null).open();
			return found;
		});
		assertTrue(unnamed.get(0).startsWith("Due to your current license"), unnamed.get(0));
		assertEquals(upgrade, unnamed.get(1));
	}
}
