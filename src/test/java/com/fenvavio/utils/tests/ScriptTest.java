/*
 * Checks the Run Script feature from two sides: through the Window menu item and its native file
 * dialog, and directly through ScriptHub and ScriptRunner. The helpers work together: script()
 * writes a script to a temporary file, output() captures what a run prints, and
 * runScriptFromMenu() picks the menu item and types the path into the dialog until a caller's done
 * check holds. The menu test stops the workbench from shutting down when the script calls exit().
 * The direct test contributes the Boom handler to the extension registry for the duration of one
 * run, then compares variables, printed messages and the returned status.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.script.IScriptActionHandler;
import com.fenvavio.utils.script.IScriptHub;
import com.fenvavio.utils.script.ScriptHub;
import com.fenvavio.utils.script.ScriptRunner;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

/** Run Script: the Window menu item (-debug), its file dialog, ScriptRunner's job, ScriptHub and the scriptaction handlers. */
public class ScriptTest {
	/** A scriptaction handler whose boom() fails. */
	public static class Boom implements IScriptActionHandler {
		/**
		 * Claims only the action named boom, so every other call still finds no handler and prints
		 * the "No handler for" line that the tests expect.
		 */
		@Override
		public boolean canRunAction(IScriptHub hub, String name, String[] args) {
			return "boom".equals(name);
		}

		@Override
		public IStatus runAction(IScriptHub hub, String name, String[] args) {
			throw new IllegalStateException("boom failed");
		}
	}

	/**
	 * Files.writeString writes UTF-8, and deleteOnExit removes the file when the JVM ends, so each
	 * call leaves a new file until then.
	 */
	static File script(String text) throws IOException {
		File file = Files.createTempFile("script", ".txt").toFile();
		file.deleteOnExit();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** What the code prints on System.out while it runs. */
	static String output(Runnable code) {
		// Anything other threads print while System.out is swapped also lands in the buffer; the
		// old stream is put back in finally even when code throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			code.run();
		} finally {
			System.setOut(old);
		}
		// toString() decodes the bytes with the platform default charset.
		return out.toString();
	}

	/** Chooses Window > Run Script... and enters the path in its native file dialog (X test key events). */
	static void runScriptFromMenu(String path, BooleanSupplier done) throws Exception {
		// Matches the top-level menu with mnemonic ampersands stripped, so "&Window" counts as
		// Window; null comes back when no item starts with "Run Script...".
		MenuItem item = ui(() -> {
			Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
			shell.forceActive(); // the handler's shell: none is active after a dialog closes when no window manager runs
			for (MenuItem top : shell.getMenuBar().getItems()) {
				Menu menu = top.getMenu();
				if (top.getText().replace("&", "").equals("Window")) {
					// Sending SWT.Show first means items that are built when the menu shows are
					// present before getItems() is read.
					menu.notifyListeners(SWT.Show, new Event());
					for (MenuItem i : menu.getItems())
						if (i.getText().startsWith("Run Script..."))
							return i;
				}
			}
			return null;
		});
		assertNotNull(item, "Run Script... is shown in the Window menu with -debug");
		ui(() -> {
			// Puts the path on the clipboard, so the Ctrl+V typed below pastes it into the
			// dialog's location entry.
			new Clipboard(Display.getCurrent()).setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
			return null;
		});
		// Selecting the item opens a modal dialog, so it is queued with asyncExec and this thread
		// stays free to type into that dialog.
		Display.getDefault().asyncExec(() -> item.notifyListeners(SWT.Selection, new Event()));
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		// At most five rounds; each round waits 2 s, types the keys, then polls done for up to 5 s
		// (50 × 100 ms), so the whole run takes at most about 40 s.
		for (int attempt = 0; attempt < 5 && !done.getAsBoolean(); attempt++) { // again if the dialog was not up yet
			Thread.sleep(2000);
			robot.mouseMove(300, 300); // over the dialog: without a window manager, keys go to the window under the pointer
			// The 0 entry stands for Return: it is pressed alone, while the other two keys are
			// pressed with Control held.
			for (int key : new int[] { KeyEvent.VK_L, KeyEvent.VK_V, 0 }) { // Ctrl+L: location entry, Ctrl+V: the path, Return
				robot.keyPress(key == 0 ? KeyEvent.VK_ENTER : KeyEvent.VK_CONTROL);
				if (key != 0) {
					robot.keyPress(key);
					robot.keyRelease(key);
				}
				robot.keyRelease(key == 0 ? KeyEvent.VK_ENTER : KeyEvent.VK_CONTROL);
				Thread.sleep(500);
			}
			for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
				Thread.sleep(100);
		}
		// Fails when done still does not hold after every round.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Display.getCurrent() is null off the display thread, so this must run there; it returns the
	 * first visible shell whose data is a MessageDialog, or null.
	 */
	static MessageDialog messageBox() {
		for (Shell s : Display.getCurrent().getShells())
			if (s.getData() instanceof MessageDialog m && s.isVisible())
				return m;
		return null;
	}

	@Test
	void runScriptFromTheWindowMenu() throws Exception {
		// Assigns to Path but reads PATH; the expected output shows run() receiving c:/x, so the
		// name match ignores case. console() must have a handler, since its "No handler" line must
		// be absent.
		File file = script("// demo;\n Path = \"c:/x\" ;\nconsole();\nexit();\nrun(PATH);\n");
		CountDownLatch exit = new CountDownLatch(1);
		// Returning false from preShutdown refuses the shutdown that exit() asks for, and the
		// count-down serves as the done check below.
		IWorkbenchListener veto = new IWorkbenchListener() {
			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				exit.countDown();
				return false;
			}

			@Override
			public void postShutdown(IWorkbench workbench) {
			}
		};
		PlatformUI.getWorkbench().addWorkbenchListener(veto);
		StringBuilder printed = new StringBuilder();
		try {
			printed.append(output(() -> {
				try {
					runScriptFromMenu(file.getPath(), () -> exit.getCount() == 0); // exit() closes the workbench
					ui(() -> 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}));
		} finally {
			// Removed in finally, so later tests can still shut the workbench down.
			PlatformUI.getWorkbench().removeWorkbenchListener(veto);
		}
		assertTrue(printed.toString().contains("No handler for run([c:/x])"), printed.toString());
		assertFalse(printed.toString().contains("No handler for console"), printed.toString());
	}

	@Test
	void missingScriptIsReportedAsInformation() throws Exception {
		// With batch mode off, the missing file is expected to show up as a MessageDialog that the
		// done check can find.
		Reporter.setBatchMode(false);
		AtomicReference<MessageDialog> box = new AtomicReference<>();
		// A new empty temporary folder guarantees that nope.txt does not exist.
		runScriptFromMenu(new File(Files.createTempDirectory("gone").toFile(), "nope.txt").getPath(), () -> {
			Display.getDefault().asyncExec(() -> box.set(messageBox())); // not syncExec: the file dialog may still be up
			// Each call queues a new lookup and reports what an earlier queued lookup found, so
			// the box shows up one poll late.
			return box.get() != null;
		});
		MessageDialog shown = box.get();
		try {
			// The image identity tells an information dialog apart from an error dialog.
			assertTrue(ui(() -> shown.getImage() == shown.getInfoImage()), "an information box, not an error box");
		} finally {
			ui(shown::close);
		}
	}

	@Test
	void statementsVariablesAndErrors() throws Exception {
		ScriptHub hub = new ScriptHub(script("// demo;\n Path = \"c:/x\" ;\nq = \"a;b\";\nfoo bar\nrun(PATH, q);\nrun(nope);\n"
				+ "run(\"lit\");\nx = f(a);\nboom();\n"));
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// addContribution and removeExtension take this token as the key that allows changes to
		// the registry.
		Object token = ((ExtensionRegistry) registry).getTemporaryUserToken();
		// The extension id boom is qualified by the contributing bundle, which is why removal
		// looks up com.fenvavio.utils.tests.boom.
		String boom = "<plugin><extension id=\"boom\" point=\"com.fenvavio.utils.scriptaction\"><script handler=\"" + Boom.class.getName()
				+ "\"/></extension></plugin>";
		assertTrue(registry.addContribution(new ByteArrayInputStream(boom.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, null, null, token));
		IStatus[] result = new IStatus[1];
		String printed;
		try {
			printed = output(() -> result[0] = hub.runScript());
		} finally {
			// Removed in finally, so the Boom handler is gone for other tests even when the run
			// throws.
			registry.removeExtension(registry.getExtension("com.fenvavio.utils.tests.boom"), token);
		}
		assertEquals("c:/x", hub.getVariable("PATH"));
		assertEquals("a;b", hub.getVariable("q"));
		assertEquals("f(a)", hub.getVariable("x"));
		// Line numbers count from 1 and include the comment line; a quoted argument such as "lit"
		// is reported as an unknown variable, not taken as a literal.
		assertEquals(String.join("\n", "Near line 4: Unknown statement at line 4: foo bar", "No handler for run([c:/x, a;b])",
				"Near line 6: Unknown variable nope", "Near line 7: Unknown variable \"lit\"", "Near line 9: boom failed"), printed.strip());
		// The run status holds three children: the first is CANCEL and the last is the ERROR from
		// boom.
		IStatus[] children = result[0].getChildren();
		assertEquals(3, children.length);
		assertEquals(IStatus.CANCEL, children[0].getSeverity());
		assertEquals(IStatus.ERROR, children[2].getSeverity());
		assertEquals("boom failed", children[2].getMessage());

		File missing = new File(Files.createTempDirectory("gone").toFile(), "nope.txt");
		// A missing file does not make ScriptHub throw: it reports a child status. Constructing
		// ScriptRunner directly throws an IOException that names the absolute path.
		assertEquals("Problem reading script file", new ScriptHub(missing).runScript().getChildren()[0].getMessage());
		IOException e = assertThrows(IOException.class, () -> new ScriptRunner(missing, 0));
		assertEquals("Cannot find script file: " + missing.getAbsolutePath(), e.getMessage());
	}
}
