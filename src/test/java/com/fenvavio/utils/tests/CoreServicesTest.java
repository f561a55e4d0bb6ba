/*
 * JUnit tests that drive the plug-in's activator, Reporter, SafeUIJob, GenericNotifier, the
 * location query dialog and the workbench helpers of Utils inside a running workbench. Helper
 * methods capture platform log entries through a listener that waits for a closing marker, capture
 * standard output by swapping System.out, poll the UI thread until a probe yields a value, and
 * find a visible shell by title so its texts can be read and a labelled button pressed. Each
 * dialog test starts the blocking Reporter call on a pooled thread with CompletableFuture, answers
 * the dialog from the test thread and then checks the future's result. Preferences and static
 * modes that a test changes are restored in finally blocks, so later tests see the defaults.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.automation.AutomationPreferences;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.general.CRTQueryLocationDialog;
import com.fenvavio.utils.general.GenericNotifier;
import com.fenvavio.utils.general.Messages;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.SafeUIJob;
import com.fenvavio.utils.general.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/** The activator, Reporter (log, dialogs, status line, tracing), SafeUIJob and the workbench helpers of Utils. */
public class CoreServicesTest {
	/**
	 * A body that may throw checked exceptions, so test code can be passed to logged and stdout
	 * without wrapping.
	 */
	interface Code { void run() throws Exception; }

	/**
	 * View id used to find, hide and query the Project Explorer.
	 */
	static final String EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";
	/**
	 * Preference store shared with CoreUtilsTest; a test that sets a key resets it with
	 * setToDefault.
	 */
	static final IPreferenceStore STORE = Activator.getDefault().getPreferenceStore();

	/** "pluginId|message" of each log entry written while code runs (up to a marker logged after it). */
	static List<String> logged(Code code) throws Exception {
		// Copy-on-write, because the listener may add entries from another thread while the test
		// thread reads the list.
		List<String> seen = new CopyOnWriteArrayList<>();
		// nanoTime makes the marker unique, so a marker left over from an earlier call cannot end
		// this wait.
		String end = "end " + System.nanoTime();
		ILogListener listener = (s, p) -> seen.add(s.getPlugin() + "|" + s.getMessage());
		Platform.addLogListener(listener);
		try {
			code.run();
			// Log delivery may lag, so the marker is logged last and waited for: up to 100 polls
			// of 50 ms, about 5 s. If it never arrives, whatever was seen is returned.
			Reporter.log(end);
			for (int i = 0; i < 100 && !seen.contains("com.fenvavio.log|" + end); i++)
				Thread.sleep(50);
		} finally {
			// Removed in finally so that a failing body does not leave the listener collecting
			// entries for later tests.
			Platform.removeLogListener(listener);
		}
		// The marker is dropped, so callers compare only the entries written by code.
		seen.remove("com.fenvavio.log|" + end);
		return seen;
	}

	static String stdout(Code code) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so that printed lines reach the buffer before the stream is swapped
		// back.
		System.setOut(new PrintStream(out, true));
		try {
			code.run();
		} finally {
			// Restored even when code throws, otherwise later output would be lost into the
			// buffer.
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Polls the probe every 50 ms for up to 200 tries, about 10 s, and returns the first value
	 * that is neither null nor Boolean.FALSE, so a probe may be a finder or a boolean condition;
	 * it throws AssertionError on timeout.
	 */
	static <T> T await(Supplier<T> probe) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// The probe runs on the UI thread because SWT widgets and workbench state may be read
			// only there.
			T value = ui(probe::get);
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Waits up to 10 s for a visible shell whose title equals title exactly.
	 */
	static Shell shell(String title) throws InterruptedException {
		return await(() -> Arrays.stream(Display.getDefault().getShells())
				.filter(s -> s.isVisible() && title.equals(s.getText())).findFirst().orElse(null));
	}

	/** The texts a user sees in a control and its children. */
	static List<String> texts(Control c) {
		List<String> out = new ArrayList<>();
		if (c instanceof Label) out.add(((Label) c).getText());
		if (c instanceof CLabel) out.add(((CLabel) c).getText());
		if (c instanceof Link) out.add(((Link) c).getText());
		if (c instanceof Text) out.add(((Text) c).getText());
		// A disabled button is reported as its label plus " (disabled)", e.g. "OK (disabled)", so
		// tests can assert on enabled state.
		if (c instanceof Button) out.add(((Button) c).getText() + (c.isEnabled() ? "" : " (disabled)"));
		// Fully qualified because java.util.List is imported; each item of an SWT list counts as a
		// text.
		if (c instanceof org.eclipse.swt.widgets.List) out.addAll(Arrays.asList(((org.eclipse.swt.widgets.List) c).getItems()));
		// Depth first: a composite's own text comes before its children's.
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				out.addAll(texts(child));
		return out;
	}

	/**
	 * Returns the first control of type in depth-first order, c itself included, or null when none
	 * matches.
	 */
	static <T extends Control> T find(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Texts of the dialog titled title, which is then closed with the button labelled button. */
	static List<String> answer(String title, String button) throws InterruptedException {
		// The wait happens off the UI thread; reading and pressing then happen together on it.
		Shell shell = shell(title);
		return ui(() -> {
			// Texts are read before the button is pressed, because the press may close and dispose
			// the shell.
			List<String> texts = texts(shell);
			// Sending a Selection event stands in for a click; get() throws NoSuchElementException
			// when no button has that label.
			findAll(shell, Button.class).stream().filter(b -> b.getText().equals(button)).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			return texts;
		});
	}

	/**
	 * Collects every control of type in depth-first order, c itself included.
	 */
	static <T extends Control> List<T> findAll(Control c, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(c)) out.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				out.addAll(findAll(child, type));
		return out;
	}

	/**
	 * Needs an active workbench window, otherwise getActivePage is called on null.
	 */
	static IWorkbenchPage page() {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	@Test
	void activatorImagesResourcesAndStop() throws Exception {
		Activator activator = Activator.getDefault();
		assertEquals("com.fenvavio.utils", activator.getPluginID());
		// Image names are looked up without regard to case: both spellings yield the very same
		// Image.
		assertSame(ui(() -> activator.getImage("ICON_32X32.PNG")), ui(() -> activator.getImage("icon_32x32.png")));
		assertNotNull(activator.getImageDescriptor("Icon_64x64.png"));
		// A missing image yields a 16-pixel-wide image and a log entry under the plug-in id; the
		// test disposes the image it got.
		List<String> log = logged(() -> assertEquals(16, (int) ui(() -> {
			Image blank = activator.getImage("nope");
			int width = blank.getBounds().width;
			blank.dispose();
			return width;
		})));
		assertTrue(log.contains("com.fenvavio.utils|Image not found:nope"), log.toString());
		// A key with no resource string comes back unchanged.
		assertEquals("missing", activator.getResourceString("missing"));
		assertEquals("CRT_UTILS_HOME", activator.getResourceString("utils.home_env"));

		// A log call on a stopped activator writes nothing.
		Field instance = Activator.class.getDeclaredField("instance");
		// Setting instance after other is constructed keeps Activator.getDefault() returning the
		// running activator for the rest of the run.
		instance.setAccessible(true);
		Activator other = new Activator();
		instance.set(null, activator);
		log = logged(() -> {
			other.log(new Status(IStatus.INFO, "p4", "before stop"));
			other.stop(null);
			other.log(new Status(IStatus.INFO, "p4", "after stop"));
			other.log("after stop", null);
		});
		// Only the entry written before stop reaches the log; both log overloads are silent
		// afterwards.
		assertEquals(List.of("p4|before stop"), log);
	}

	@Test
	void pluginDataFileComesFromTheInstallDataFolder() throws Exception {
		// CRT_INSTALL must name a writable folder that has a Data subfolder, or the writes below
		// fail.
		Path crt = Path.of(System.getenv("CRT_INSTALL")), data = crt.resolve("Data/x4.xml"), top = crt.resolve("y4.xml");
		Files.writeString(data, "<x/>");
		Files.writeString(top, "<y/>");
		try {
			// A file in Data is found both by getPluginDataFile and by getConfigFile.
			assertEquals(data.toFile(), Activator.getDefault().getPluginDataFile("x4.xml"));
			assertEquals(data.toFile(), Utils.getConfigFile("x4.xml"));
			// Given the variable name, getPluginDataFile looks in the install folder itself;
			// getConfigFile also finds the top-level file when Data has no copy.
			assertEquals(top.toFile(), Activator.getDefault().getPluginDataFile("y4.xml", "CRT_INSTALL"));
			assertEquals(top.toFile(), Utils.getConfigFile("y4.xml"));
			// For a file found nowhere, getPluginDataFile still returns a File with that name,
			// while getConfigFile returns null.
			File missing = Activator.getDefault().getPluginDataFile("none4.xml");
			assertEquals("none4.xml", missing.getName());
			assertFalse(missing.exists());
			assertNull(Utils.getConfigFile("none4.xml"));
		} finally {
			Files.delete(data);
			Files.delete(top);
		}
	}

	@Test
	void logKeepsToTheConfiguredLevel() throws Exception {
		try {
			// At WARNING, debug and info are dropped, warning and error are kept with a "[LEVEL]
			// [plugin]" prefix, and the error text is the exception message. The plain log call is
			// kept with its own plug-in id.
			STORE.setValue("loggerDebugLevel", "WARNING");
			List<String> log = logged(() -> {
				Reporter.logDebug("p", "d4");
				Reporter.logInfo("p", "i4");
				Reporter.logWarning("p", "w4");
				Reporter.logError("p", new IOException("e4"));
				Reporter.log("p", "m4", null);
			});
			assertEquals(List.of("[WARNING] [p]|w4", "[ERROR] [p]|e4", "p|m4"), log);
			assertFalse(Reporter.isDebug());
			STORE.setValue("loggerDebugLevel", "DEBUG");
			assertTrue(Reporter.isDebug());
			// A null plug-in id is logged as "No pluginID info".
			assertEquals(List.of("[DEBUG] [No pluginID info]|d4"), logged(() -> Reporter.logDebug(null, "d4")));
		} finally {
			STORE.setToDefault("loggerDebugLevel");
		}
	}

	@Test
	void batchAndAutomatedModesOnlyLog() throws Exception {
		IStatus status = new Status(IStatus.ERROR, "p", "s4");
		try {
			// In batch mode, boxes return true and errorDialog returns OK at once, so nothing is
			// shown and the test does not block.
			Reporter.setBatchMode(true);
			assertTrue(Reporter.showMessageBox("t", "m", Reporter.iT_YESNO));
			assertTrue(Reporter.showMessageBoxWithLink("t", "m", Reporter.iT_YESNO));
			assertEquals(Window.OK, Reporter.errorDialog("t", "m", status));
		} finally {
			Reporter.setBatchMode(false);
		}
		try {
			// With ErrorDialog.AUTOMATED_MODE on, errorDialog logs the status and then the message
			// and returns OK; the second entry is matched by prefix only.
			ErrorDialog.AUTOMATED_MODE = true;
			List<String> log = logged(() -> assertEquals(Window.OK, Reporter.errorDialog("t", "m4", status)));
			assertEquals(2, log.size());
			assertTrue(log.get(0).equals("p|s4") && log.get(1).startsWith("com.fenvavio.log|m4"), log.toString());
		} finally {
			ErrorDialog.AUTOMATED_MODE = false;
		}
		// setDebugAutomated returns the previous value, which the finally block restores.
		boolean automated = AutomationPreferences.setDebugAutomated(true);
		try {
			// In automated mode, the query returns true without asking and logs the exception
			// message twice: under p with a trailing newline, and under the log id.
			List<String> log = logged(() -> assertTrue(Reporter.reportExceptionQuery("p", new IOException("a4"), "q")));
			assertTrue(log.contains("p|a4\n") && log.contains("com.fenvavio.log|a4"), log.toString());
		} finally {
			AutomationPreferences.setDebugAutomated(automated);
		}
	}

	@Test
	void messageBoxesAskTheUser() throws Exception {
		// showMessageBox waits for the answer, so it runs on a pool thread while the test presses
		// No; No yields false.
		CompletableFuture<Boolean> no = CompletableFuture.supplyAsync(() -> Reporter.showMessageBox("Q4", "Go on?", Reporter.iT_YESNO));
		assertTrue(answer("Q4", IDialogConstants.NO_LABEL).contains("Go on?"));
		assertFalse(no.get(10, TimeUnit.SECONDS));
		CompletableFuture<Boolean> ok = CompletableFuture.supplyAsync(() -> Reporter.showMessageBox("C4", "Sure?", Reporter.iT_CONFIRM));
		answer("C4", IDialogConstants.OK_LABEL);
		assertTrue(ok.get(10, TimeUnit.SECONDS));
		// An unknown type, 9, returns true at once, with no dialog to answer.
		assertTrue(Reporter.showMessageBox("U4", "unknown type", 9));

		// This overload returns before the dialog closes, so the test can answer it afterwards on
		// the same thread.
		Reporter.showMessageBox(1, "Later4", "later", Reporter.iT_WARN);
		answer("Later4", IDialogConstants.OK_LABEL);
		CompletableFuture.runAsync(() -> Reporter.reportInfo("p", "info4"));
		// The info box title is the product name followed by message Reporter.2.
		assertTrue(answer(ProductConfiguration.getProductName() + Messages.getString("Reporter.2"), IDialogConstants.OK_LABEL).contains("info4"));
		// a file no program opens: Utils.launch reports it with no plug-in id
		CompletableFuture<Void> launch = CompletableFuture.runAsync(() -> Utils.launch("/nonexistent4/file.nosuchtype4", true));
		// The launch failure shows a box titled with the product name and Reporter.0; the future
		// is joined to check that launch returns once the box is closed.
		assertTrue(answer(ProductConfiguration.getProductName() + Messages.getString("Reporter.0"), IDialogConstants.OK_LABEL).contains("Unable to launch command"));
		launch.get(10, TimeUnit.SECONDS);

		String link = "See <a>file:///nonexistent4.html</a> for more";
		// The link box is opened on the UI thread from a pool thread; its Link shows the message
		// verbatim, and Cancel yields false.
		CompletableFuture<Boolean> linked = CompletableFuture.supplyAsync(() -> ui(() -> Reporter.showMessageBoxWithLink("L4", link, Reporter.iT_CONFIRM)));
		Shell shell = shell("L4");
		assertEquals(link, ui(() -> find(shell, Link.class).getText()));
		answer("L4", IDialogConstants.CANCEL_LABEL);
		assertFalse(linked.get(10, TimeUnit.SECONDS));

		CompletableFuture<Void> text = CompletableFuture.runAsync(() -> Reporter.showMessageText("Hdr4", "Title4", "line one\nline two", Reporter.iT_WARN));
		// The header appears as its own text, and the body keeps its newline within one control.
		List<String> shown = answer("Hdr4", IDialogConstants.OK_LABEL);
		assertTrue(shown.contains("Hdr4") && shown.contains("line one\nline two"), shown.toString());
		text.get(10, TimeUnit.SECONDS);
	}

	@Test
	void exceptionsShowAnErrorDialogOrBox() throws Exception {
		// Title of the verbose exception dialog: product name followed by Reporter.1.
		String title = ProductConfiguration.getProductName() + Messages.getString("Reporter.1");
		CompletableFuture.runAsync(() -> Reporter.reportException("p", new IOException("disk full")));
		List<String> shown = answer(title, IDialogConstants.OK_LABEL);
		// The verbose dialog shows the exception's class name and a stack frame from this test
		// class.
		assertTrue(shown.stream().anyMatch(s -> s.startsWith("IOException")), shown.toString());
		assertTrue(shown.stream().anyMatch(s -> s.contains("at " + getClass().getName())), shown.toString());
		CompletableFuture<Boolean> query = CompletableFuture.supplyAsync(() -> Reporter.reportExceptionQuery("p", new IOException("q4"), "Go on?"));
		answer(title, IDialogConstants.OK_LABEL);
		assertTrue(query.get(10, TimeUnit.SECONDS));

		// With the extra argument 2, the dialog's OK button is disabled, and Cancel makes
		// errorDialog return Window.CANCEL.
		CompletableFuture<Integer> cancel = CompletableFuture.supplyAsync(() -> Reporter.errorDialog("E4", "m4",
				new Status(IStatus.ERROR, "p", "s4"), 2));
		shown = answer("E4", IDialogConstants.CANCEL_LABEL);
		assertTrue(shown.contains(IDialogConstants.OK_LABEL + " (disabled)"), shown.toString());
		assertEquals(Window.CANCEL, cancel.get(10, TimeUnit.SECONDS));

		boolean debugging = Activator.getDefault().isDebugging();
		try {
			// With verbose errors and debugging both off, reportException shows a plain box of the
			// message, a newline and the simple class name, e.g. "disk full\nIOException".
			STORE.setValue("showVerboseErrors", false);
			Activator.getDefault().setDebugging(false);
			CompletableFuture.runAsync(() -> Reporter.reportException("p", new IOException("disk full")));
			shown = answer(ProductConfiguration.getProductName() + Messages.getString("Reporter.0"), IDialogConstants.OK_LABEL);
			assertTrue(shown.contains("disk full\nIOException"), shown.toString());
		} finally {
			Activator.getDefault().setDebugging(debugging);
			STORE.setToDefault("showVerboseErrors");
		}
	}

	@Test
	void statusLineShowsMessages() throws Exception {
		// The first window's shell texts include the status line; the supplier is only called
		// inside await, so it runs on the UI thread.
		Supplier<List<String>> line = () -> texts(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
		Reporter.statusMessage("hello4", false);
		await(() -> line.get().contains("hello4"));
		// A blank message leaves "hello4" in place, as the later wait for "hello4" shows.
		Reporter.statusMessage("   ", false);
		Reporter.statusMessage("bad4", true);
		await(() -> line.get().contains("bad4"));
		// A null error message clears the error, so the normal message "hello4" shows again.
		Reporter.statusMessage(null, true);
		await(() -> line.get().contains("hello4"));
		// An unknown symbol is reported on the status line as "Symbol main4 not found".
		Utils.displaySymbolInSourceView(null, "main4");
		await(() -> line.get().contains("Symbol main4 not found"));
		// The error is cleared so later tests start with an empty status line.
		Reporter.statusMessage(null, true);
	}

	@Test
	void tracingFollowsTheDebugOptions() throws Exception {
		BundleContext context = Activator.getDefault().getBundle().getBundleContext();
		// Options are keyed by the bundle id, "/debug/" and the option name.
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		options.setOption("com.fenvavio.utils/debug/opt4", "true");
		try {
			assertTrue(Reporter.isTracing("opt4"));
			assertFalse(Reporter.isTracing("unset4"));
			Reporter.setTracing("x4", true);
			// When tracing is on, trace prints one line of a dotted caller name, a colon and the
			// message.
			assertTrue(stdout(() -> Reporter.trace("x4", "hi")).matches("(?s)\\S+\\.\\S+:hi\\R"));
			Reporter.setTracing("x4", false);
			// When tracing is off, nothing is printed.
			assertEquals("", stdout(() -> Reporter.trace("x4", "hi")));
			// traceMethod prints "Method:", this class's name, the method name, a colon and the
			// text.
			assertTrue(stdout(() -> Reporter.traceMethod("m")).matches("(?s)Method:" + getClass().getName() + "\\.\\S+:m\\R"));
		} finally {
			options.removeOption("com.fenvavio.utils/debug/opt4");
			Reporter.setTracing("opt4", false);
		}
	}

	@Test
	void safeUIJobRunsOnTheUIThread() throws Exception {
		// doUIBit yields 42 only on a thread with a current Display, which is the UI thread; the
		// timeout is 1 s.
		class Job42 extends SafeUIJob {
			@Override
			public int doUIBit() {
				return Display.getCurrent() != null ? 42 : 0;
			}

			@Override
			protected int getTimeoutInSeconds() {
				return 1;
			}
		}
		// The job gives 42 whether run from the test thread, from the UI thread itself (where
		// waiting would deadlock), or through waitForResult.
		assertEquals(42, new Job42().run());
		assertEquals(42, (int) ui(() -> new Job42().run()));
		assertEquals(42, new Job42().waitForResult());
		// A blocked UI thread: the job does not start in time, run() logs and gives 1.
		Display.getDefault().asyncExec(() -> {
			try {
				// Occupies the UI thread for 2.5 s, longer than the job's 1 s timeout.
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
		});
		List<String> log = logged(() -> assertEquals(1, new Job42().run()));
		// A timeout writes exactly one entry, "Exception", under the log id.
		assertEquals(List.of("com.fenvavio.log|Exception"), log);
		// doUIBit throws on the UI thread: the waiting caller gets 1 instead of waiting forever.
		SafeUIJob fails = new SafeUIJob() {
			@Override
			public int doUIBit() {
				throw new IllegalStateException("ui4");
			}
		};
		// Run on a pool thread with a 10 s limit, so a hang fails the test rather than blocking
		// it.
		assertEquals(1, (int) CompletableFuture.supplyAsync(fails::run).get(10, TimeUnit.SECONDS));
	}

	@Test
	void projectExplorerEditorAndConsole() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("core4");
		project.create(null);
		project.open(null);
		project.getFolder("src").create(true, true, null);
		IFile file = project.getFile("src/a.txt");
		// A 21-byte file, so that offset 10 and length 5 later select "abcde".
		file.create(new ByteArrayInputStream("0123456789abcdefghij\n".getBytes()), true, null);
		IWorkbenchPage page = page();
		try {
			assertEquals(project, Utils.getProjectByName("core4"));
			assertEquals(file, Utils.findInProject(project, "a.txt"));
			assertNull(Utils.findInProject(project, "b.txt"));
			// Each selected element is mapped to itself when it is a resource and to null
			// otherwise, keeping positions.
			assertArrayEquals(new Object[] { file, null }, Utils.getProjectResources(new StructuredSelection(new Object[] { file, "x" })));

			// Project Explorer closed: expanding opens it and reveals the file.
			ui(() -> { IViewPart v = page.findView(EXPLORER); if (v != null) page.hideView(v); return null; });
			ui(() -> { Utils.expandInProjectExplorer(new StructuredSelection(file)); return null; });
			assertEquals(file, ((IStructuredSelection) ui(() -> Utils.getProjectExplorerSelection(false))).getFirstElement());
			assertEquals(project, ui(Utils::getSelectedProject));
			ui(() -> { try { Utils.selectProjectInExplorer(project); } catch (Exception e) { throw new RuntimeException(e); } return null; });
			// With an empty fallback, getSelection returns the explorer's selection, here the
			// project; a non-empty fallback is returned as the same instance.
			assertEquals(project, ui(() -> Utils.getSelection(Utils.getStandardViewList(), StructuredSelection.EMPTY)).getFirstElement());
			IStructuredSelection given = new StructuredSelection(file);
			assertSame(given, ui(() -> Utils.getSelection(Utils.getStandardViewList(), given)));

			// The navstate preference decides whether setupExplorerLinks turns on the explorer's
			// linking; isLinkingEnabled is called by reflection because the view is only known as
			// IViewPart.
			for (boolean state : new boolean[] { false, true }) {
				STORE.setValue("quickstart.navstate", state);
				assertEquals(state, ui(() -> {
					Utils.setupExplorerLinks(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					IViewPart v = page.findView(EXPLORER);
					try { return v.getClass().getMethod("isLinkingEnabled").invoke(v); } catch (Exception e) { throw new RuntimeException(e); }
				}));
			}

			// The editor opens asynchronously, so the selection is awaited rather than read at
			// once.
			Utils.openFileInEditor(file, 10, 5);
			ISelection selected = await(() -> page.getActiveEditor() instanceof ITextEditor
					? ((ITextEditor) page.getActiveEditor()).getSelectionProvider().getSelection() : null);
			assertEquals(10, ((ITextSelection) selected).getOffset());
			assertEquals(5, ((ITextSelection) selected).getLength());
			// Opening at an offset leaves no text markers on the file.
			assertEquals(0, file.findMarkers(IMarker.TEXT, false, 0).length);

			assertTrue(Utils.displayConsoleView());
			await(() -> page.findView(IConsoleConstants.ID_CONSOLE_VIEW));
		} finally {
			STORE.setToDefault("quickstart.navstate");
			// Editors are closed without saving before the project and its contents are deleted.
			ui(() -> page.closeAllEditors(false));
			project.delete(true, null);
		}
	}

	@Test
	void notifierAndLocationQuery() throws Exception {
		GenericNotifier notifier = new GenericNotifier(null);
		CompletableFuture<List<Object>> heard = new CompletableFuture<>();
		// The listener records its flags and event, and whether it ran on the UI thread.
		notifier.addListener((flags, event) -> heard.complete(List.of(flags, event, Display.getCurrent() != null)));
		notifier.notifyEventHappened(7, "ev4");
		assertEquals(List.of(7, "ev4", true), heard.get(10, TimeUnit.SECONDS));
		// Two events before the UI jobs run: each reaches the listener once (the two jobs may run in either order).
		List<Object> events = new CopyOnWriteArrayList<>();
		GenericNotifier twice = new GenericNotifier(null);
		twice.addListener((flags, event) -> events.add(flags + ":" + event));
		// Both notifications are sent from the UI thread, so neither UI job can run until this
		// runnable returns.
		ui(() -> { twice.notifyEventHappened(1, "a4"); twice.notifyEventHappened(2, "b4"); return null; });
		await(() -> events.size() == 2);
		assertEquals(Set.of("1:a4", "2:b4"), Set.copyOf(events));

		List<Object> picked = ui(() -> {
			// With blocking off, open returns at once, and the test drives the dialog in the same
			// UI runnable.
			CRTQueryLocationDialog dialog = new CRTQueryLocationDialog(Reporter.getShell(), "main");
			dialog.setData(new String[] { "a.c", "b.c" });
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<String> shown = texts(dialog.getShell());
			org.eclipse.swt.widgets.List list = find(dialog.getShell(), org.eclipse.swt.widgets.List.class);
			list.select(1);
			// A DefaultSelection on the second item stands in for a double-click: it closes the
			// dialog with OK and "b.c" as the chosen file.
			list.notifyListeners(SWT.DefaultSelection, new Event());
			return List.of(dialog.getReturnCode(), String.valueOf(dialog.getSelectedFile()), shown.stream().anyMatch(t -> t.contains("Definition of main found in 2 files")));
		});
		assertEquals(List.of(Window.OK, "b.c", true), picked);
	}
}
