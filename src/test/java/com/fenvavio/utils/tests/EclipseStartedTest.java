/*
 * Checks, inside a running workbench, what the utilities plug-in provides once the platform has
 * started: preference defaults built from the install path and a string variable, its preference
 * pages, splash painting, browser support and welcome view, extra registry contributions, help
 * serving and context help, and the automation exit job. Shared helpers flatten a control tree
 * into a list, pick controls by type and button or label text, and open a preference dialog on one
 * page, apply a function to it and close it. Any test that changes shared preferences, browser
 * choice or variables restores them in a finally block, so later tests see the defaults.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.automation.AutomationExitHandler;
import com.fenvavio.utils.automation.AutomationPreferences;
import com.fenvavio.utils.browser.support.CustomBrowserSupport;
import com.fenvavio.utils.extensions.RegistryUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.WelcomeView;
import com.fenvavio.utils.help.AbstractCommonHelpProducer;
import com.fenvavio.utils.help.HelpContextHelper;
import com.fenvavio.utils.prefs.DirectoriesPrefPage;
import com.fenvavio.utils.splashhandler.CRTSplashHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.help.IContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.help.AbstractHelpUI;
import org.eclipse.ui.internal.browser.DefaultWebBrowser;
import org.eclipse.ui.internal.browser.WebBrowserEditorInput;
import org.eclipse.ui.internal.browser.WebBrowserPreference;
import org.junit.jupiter.api.Test;

/** What Eclipse starts: preference defaults and pages, splash, browser support, registry, help, automation, welcome page. */
public class EclipseStartedTest {
	/**
	 * Install root taken from the CRT_INSTALL environment variable; every expected path in these
	 * tests is built from it.
	 */
	static final String CRT = System.getenv("CRT_INSTALL");

	/** The help UI of the test run (org.eclipse.ui.helpSupport): keeps the last context shown. */
	public static class HelpUI extends AbstractHelpUI {
		/**
		 * Static so the test can read it after the help call returns; it holds the text of the
		 * last context passed to displayContext.
		 */
		static String shown;

		@Override
		public void displayHelp() {
		}

		@Override
		public void displayContext(IContext context, int x, int y) {
			shown = context.getText();
		}

		@Override
		public void displayHelpResource(String href) {
		}

		@Override
		public boolean isContextHelpDisplayed() {
			return false;
		}
	}

	/**
	 * Depth-first, with each parent added before its children, into the supplied list, which is
	 * returned. The order matters: the spawner-timeout Text is located as the control just after
	 * its Label.
	 */
	static List<Control> controls(Control control, List<Control> all) {
		all.add(control);
		if (control instanceof Composite c)
			for (Control child : c.getChildren())
				controls(child, all);
		return all;
	}

	/**
	 * Returns the first match in list order, or null if there is none. A null text matches any
	 * control of the type; a non-null text is compared with a Button's text and otherwise with the
	 * control cast to Label, so text searches only work for those two types.
	 */
	static <T extends Control> T find(List<Control> all, Class<T> type, String text) {
		for (Control c : all)
			if (type.isInstance(c) && (text == null || text.equals(c instanceof Button b ? b.getText() : ((Label) c).getText())))
				return type.cast(c);
		return null;
	}

	/**
	 * Opens the preference dialog on page id without blocking, applies code to the selected page
	 * and returns its result. The dialog is closed in finally even if code throws, so controls
	 * must be read inside code.
	 */
	static <T> T onPage(String id, java.util.function.Function<PreferencePage, T> code) {
		return ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				return code.apply((PreferencePage) dialog.getSelectedPage());
			} finally {
				dialog.close();
			}
		});
	}

	@Test
	void linkserverPathVariableRebuildsTheBinDefault() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		IStringVariableManager variables = VariablesPlugin.getDefault().getStringVariableManager();
		// A fresh temporary directory becomes the value of linkserver_path.
		Path ls = Files.createTempDirectory("ls");
		IValueVariable variable = variables.newValueVariable("linkserver_path", null, false, ls.toString());
		variables.addVariables(new IValueVariable[] { variable });
		try {
			// While the variable is defined, the second bin entry is its value plus /binaries,
			// which shows that the default reflects the variable at the time it is read.
			assertEquals(CRT + "/bin;" + ls + "/binaries;" + CRT + "/tools/bin;/bin;/usr/bin;/sbin;", store.getDefaultString("directories.bin"));
		} finally {
			// Removed in finally so a failed assertion does not leave the variable defined for
			// other tests.
			variables.removeVariables(new IValueVariable[] { variable });
		}
		// Without the variable the second entry falls back to CRT/bin, which repeats the first
		// entry.
		assertEquals(CRT + "/bin;" + CRT + "/bin;" + CRT + "/tools/bin;/bin;/usr/bin;/sbin;", store.getDefaultString("directories.bin"));
		assertEquals(CRT + "/bin;", store.getDefaultString("directories.lib"));
	}

	@Test
	void utilitiesPageLinksNavstateAndStoresTheLoggerLevel() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try {
			List<Object> seen = onPage("com.fenvavio.utils.prefs.UtilsPrefPage", page -> {
				List<Control> all = controls(page.getControl(), new ArrayList<>());
				Button link = find(all, Button.class, "Control Project Explorer 'Link with Editor'");
				Button state = find(all, Button.class, "Link with Editor enabled");
				// Clearing the link checkbox and firing Selection must disable the dependent "Link
				// with Editor enabled" button; that enabled state is collected and returned.
				link.setSelection(false);
				link.notifyListeners(SWT.Selection, new Event());
				Combo level = find(all, Combo.class, null);
				// Selects Warning by its position in the items, so the selection does not depend
				// on an index; the item order itself is checked after onPage returns.
				level.select(Arrays.asList(level.getItems()).indexOf("Warning"));
				level.notifyListeners(SWT.Selection, new Event());
				// The timeout Text has no text to match on, so it is taken as the control that
				// follows its label in depth-first order.
				Text timeout = (Text) all.get(all.indexOf(find(all, Label.class, "Spawner timeout (ms):")) + 1);
				timeout.setText("-1");
				// KeyUp triggers validation: -1 must leave the page invalid, and 5000 must make it
				// valid again before performOk.
				timeout.notifyListeners(SWT.KeyUp, new Event());
				boolean refused = !page.isValid();
				timeout.setText("5000");
				timeout.notifyListeners(SWT.KeyUp, new Event());
				page.performOk();
				// Collected inside onPage because the dialog and its controls are gone once onPage
				// returns.
				return List.of(state.getEnabled(), Arrays.asList(level.getItems()), refused);
			});
			assertEquals(List.of(false, List.of("Debug", "Info", "Warning", "Error"), true), seen);
			// The combo's Warning is stored in upper case as WARNING.
			assertEquals("WARNING", store.getString("loggerDebugLevel"));
			assertFalse(store.getBoolean("quickstart.navlink"));
		} finally {
			// Reset so these changes do not leak into other tests that share the plug-in's store.
			store.setToDefault("loggerDebugLevel");
			store.setToDefault("quickstart.navlink");
		}
	}

	@Test
	void utilitiesPageStoresALinkChangeMadeAfterRestoreDefaults() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try {
			onPage("com.fenvavio.utils.prefs.UtilsPrefPage", page -> {
				List<Control> all = controls(page.getControl(), new ArrayList<>());
				// Restore Defaults, found by its JFace label, is pressed first; the checkbox
				// change made after it must still be saved by performOk.
				find(all, Button.class, JFaceResources.getString("defaults")).notifyListeners(SWT.Selection, new Event());
				Button link = find(all, Button.class, "Control Project Explorer 'Link with Editor'");
				link.setSelection(false);
				link.notifyListeners(SWT.Selection, new Event());
				return page.performOk();
			});
			assertFalse(store.getBoolean("quickstart.navlink"));
		} finally {
			store.setToDefault("quickstart.navlink");
		}
	}

	@Test
	void directoriesPageStoresItsListsSeparated() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try {
			List<String> shown = onPage(DirectoriesPrefPage.ID, page -> {
				List<Control> all = controls(page.getControl(), new ArrayList<>());
				// The first List on the page is the bin list.
				org.eclipse.swt.widgets.List bin = find(all, org.eclipse.swt.widgets.List.class, null);
				bin.add("/tmp", 0);
				page.performOk();
				return Arrays.asList(bin.getItems());
			});
			// Entries are saved in display order, each followed by a semicolon: /tmp first, then
			// the unchanged default.
			assertEquals("/tmp;" + CRT + "/bin;" + CRT + "/bin;" + CRT + "/tools/bin;/bin;/usr/bin;/sbin;", store.getString("directories.bin"));
			assertEquals("/tmp", shown.get(0));
		} finally {
			store.setToDefault("directories.bin");
		}
	}

	@Test
	void splashDrawsCopyrightVersionAndNameAtTheProductPoints() {
		String qualifier = Platform.getProduct().getDefiningBundle().getVersion().getQualifier();
		// Each row holds the text, its y position, font height and SWT style; a style of 0 is
		// drawn in white and the others in a pale blue.
		String[][] texts = { { "Copyright 2006-" + qualifier.substring(0, 4) + " Acme Systems", "280", "8", "0" },
				{ "Fenvavio IDE v1.0.0.1 [Build 1]", "250", "8", "" + SWT.BOLD },
				{ "Integrated Development Environment", "200", "14", "" + SWT.ITALIC } };
		ui(() -> {
			Display display = Display.getCurrent();
			Shell shell = new Shell(display);
			// Both images are 460 by 300 and are filled black first, so drawn and expected start
			// out identical.
			Image drawn = new Image(display, 460, 300), expected = new Image(display, 460, 300);
			GC gc = new GC(drawn), ref = new GC(expected);
			try {
				// After init, a Paint event carrying the test's own GC is sent to every control of
				// the shell, so the splash draws into drawn.
				new CRTSplashHandler().init(shell);
				for (GC g : List.of(gc, ref)) {
					g.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
					g.fillRectangle(0, 0, 460, 300);
				}
				Event paint = new Event();
				paint.gc = gc;
				paint.width = 460;
				paint.height = 300;
				for (Control c : controls(shell, new ArrayList<>()))
					c.notifyListeners(SWT.Paint, paint);
				// The reference keeps the reference GC's font and changes only its height and
				// style for each row.
				FontData[] data = ref.getFont().getFontData();
				for (String[] t : texts) {
					for (FontData d : data) {
						d.setHeight(Integer.parseInt(t[2]));
						d.setStyle(Integer.parseInt(t[3]));
					}
					Font font = new Font(display, data);
					ref.setFont(font);
					ref.setForeground(new org.eclipse.swt.graphics.Color(t[3].equals("0") ? new RGB(255, 255, 255) : new RGB(0xd2, 0xd7, 0xff)));
					Point extent = ref.textExtent(t[0]);
					// Centred on 230, half of 460: for example, a text 200 pixels wide starts at x
					// 130.
					ref.drawText(t[0], 230 - extent.x / 2, Integer.parseInt(t[1]), true);
					font.dispose();
				}
				ImageData a = drawn.getImageData(), b = expected.getImageData();
				// Equality for every pixel requires the position, font, style and colour of each
				// text to match exactly.
				for (int y = 0; y < 300; y++)
					for (int x = 0; x < 460; x++)
						assertEquals(b.getPixel(x, y), a.getPixel(x, y), "pixel " + x + "," + y);
			} finally {
				// All graphics resources and the shell are released in finally, whether or not the
				// comparison passed.
				gc.dispose();
				ref.dispose();
				drawn.dispose();
				expected.dispose();
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	void browserSupportKeepsTheDefaultBrowsersOffUbuntu2204() throws Exception {
		int choice = WebBrowserPreference.getBrowserChoice();
		// With the external choice forced, the custom support must not return the default browser
		// type; a PartInitException also counts as an acceptable outcome.
		WebBrowserPreference.setBrowserChoice(WebBrowserPreference.EXTERNAL);
		try {
			Object made;
			try {
				made = new CustomBrowserSupport().createBrowser("x");
				((IWebBrowser) made).close();
			} catch (PartInitException e) {
				made = e; // the default support's own answer when no external browser is configured
			}
			assertFalse(made instanceof DefaultWebBrowser, "the fallback is for Ubuntu 22.04 only");
		} finally {
			// The user's earlier browser choice is restored whatever happens.
			WebBrowserPreference.setBrowserChoice(choice);
		}
	}

	@Test
	void welcomePageOpensInAnEditorBrowser() throws Exception {
		int choice = WebBrowserPreference.getBrowserChoice();
		// The internal choice is what the test relies on for the page to open in an editor
		// browser.
		WebBrowserPreference.setBrowserChoice(WebBrowserPreference.INTERNAL);
		try {
			ui(() -> {
				new WelcomeView().show(true);
				return null;
			});
		} finally {
			WebBrowserPreference.setBrowserChoice(choice);
		}
		IEditorReference editor = null;
		// The editor appears after a delay, so the active page is polled every 100 ms for up to
		// 100 tries, about ten seconds.
		for (int i = 0; i < 100 && editor == null; i++) {
			Thread.sleep(100);
			editor = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getEditorReferences())
					.filter(e -> e.getId().equals("org.eclipse.ui.browser.editor")).findAny().orElse(null));
		}
		assertNotNull(editor);
		// A final copy so the lambdas below can use it.
		IEditorReference opened = editor;
		try {
			// The page opened from the install tree must be pages/registered.htm.
			assertEquals(CRT + "/pages/registered.htm", ((WebBrowserEditorInput) opened.getEditorInput()).getURL().getPath());
		} finally {
			ui(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
				// The editor is closed without saving so it does not stay open for later tests.
				return page.closeEditors(new IEditorReference[] { opened }, false);
			});
		}
	}

	@Test
	void registryUtilsAddsInstallBinPluginXmlsOnce() throws Exception {
		Path dir = Path.of(CRT, "bin", "regtest");
		// Template declaring an extension point regtest and one extension of it, whose id is
		// filled in by String.format.
		String xml = "<plugin><extension-point id=\"regtest\" name=\"t\"/><extension id=\"%s\" point=\"com.fenvavio.vendor.arm.generic.regtest\"/></plugin>";
		try {
			Files.createDirectories(dir.resolve("a"));
			Files.writeString(dir.resolve("a/plugin.xml"), String.format(xml, "one"));
			new RegistryUtils().getRegistry();
			Files.writeString(dir.resolve("later_plugin.xml"), String.format(xml, "two"));
			IExtension[] added = new RegistryUtils().getRegistry().getExtensionPoint("com.fenvavio.vendor.arm.generic.regtest").getExtensions();
			// Only one extension exists, so the second call did not add the later file and the
			// first was not added twice.
			assertEquals(1, added.length);
			assertEquals("com.fenvavio.vendor.arm.generic", added[0].getContributor().getName());
		} finally {
			// Files are deleted before their directories because deleteIfExists fails on a
			// non-empty directory.
			Files.deleteIfExists(dir.resolve("a/plugin.xml"));
			Files.deleteIfExists(dir.resolve("a"));
			Files.deleteIfExists(dir.resolve("later_plugin.xml"));
			Files.deleteIfExists(dir);
		}
	}

	@Test
	void helpServesFilesUnderItsRootAndOpensContexts() throws Exception {
		Path root = Files.createTempDirectory("docs");
		Files.createDirectories(root.resolve("a"));
		Files.writeString(root.resolve("a/p.html"), "page");
		// A sibling named after the root plus x.html lies outside the root; the producer must not
		// reach it through ../.
		Files.writeString(root.resolveSibling(root.getFileName() + "x.html"), "outside");
		AbstractCommonHelpProducer producer = new AbstractCommonHelpProducer() {
			@Override
			public IPath getDocRoot() {
				return IPath.fromOSString(root.toString());
			}
		};
		// The query after ? is ignored when the file is looked up.
		try (InputStream in = producer.getInputStream("p", "a/p.html?x=1", Locale.ROOT)) {
			assertEquals("page", new String(in.readAllBytes()));
		}
		assertNull(producer.getInputStream("p", "../" + root.getFileName() + "x.html", Locale.ROOT));
		// A missing file gives null rather than an exception.
		assertNull(producer.getInputStream("p", "a/none.html", Locale.ROOT));
		ui(() -> {
			// Context help for this id must reach HelpUI, which records the context text Demo
			// help.
			HelpContextHelper.displayHelp("com.fenvavio.utils.tests.demo");
			return null;
		});
		assertEquals("Demo help", HelpUI.shown);
	}

	@Test
	void automationSchedulesTheCloseAndKeepsReporterQuiet() throws IOException {
		// A delay of 0 is expected to schedule nothing, while 60 gives a single sleeping job named
		// AutoExit(60).
		new AutomationExitHandler(0);
		new AutomationExitHandler(60);
		List<Job> exits = Arrays.stream(Job.getJobManager().find(null)).filter(j -> j.getName().startsWith("AutoExit(")).toList();
		assertEquals(1, exits.size());
		assertEquals("AutoExit(60)", exits.get(0).getName());
		assertEquals(Job.SLEEPING, exits.get(0).getState());
		// Cancelled so the scheduled exit never closes the workbench during the run.
		assertTrue(exits.get(0).cancel());
		assertFalse(AutomationPreferences.setDebugAutomated(true));
		try {
			// While automated mode is on, the query must answer true by itself; the mode is
			// switched off in finally.
			assertTrue(Reporter.reportExceptionQuery("p", new IOException("disk full"), "Go on?"));
		} finally {
			assertTrue(AutomationPreferences.setDebugAutomated(false));
		}
	}
}
