/*
 * Creates throwaway C projects, writes sources into them, and checks that function names resolve
 * to their defining files and open in an editor with the name selected. CRTSourceFileLookup and
 * Utils.displaySymbolInSourceView open editors, while SourceFileLookup.findFile only reports a
 * location and gives null when no file or more than one file matches. When several files define
 * the name, a CRTQueryLocationDialog asks which to open, and choose() answers it from inside its
 * event loop. The last test shows that lookups fail while WSIndexerPause postpones indexing and
 * succeed once it is released.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.BuildProjectTest.delete;
import static com.fenvavio.utils.tests.BuildProjectTest.newCProject;
import static com.fenvavio.utils.tests.BuildProjectTest.write;
import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.general.CRTQueryLocationDialog;
import com.fenvavio.utils.general.CRTSourceFileLookup;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.SourceFileLookup;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.general.WSIndexerPause;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/** Finding a function's definition and opening it (CRTSourceFileLookup, SourceFileLookup, Utils), holding back the indexer. */
public class SourceLookupTest {
	/**
	 * Expected selections are built from MAIN.indexOf("main(") with length 4, the length of the
	 * name main.
	 */
	private static final String MAIN = "#include <stdio.h>\n\nint main(void)\n{\n\treturn 0;\n}\n";

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The file and selection of the active editor, once the editor queued to open has opened. */
	private static String selection() throws InterruptedException {
		// Polls for up to 5 s (100 × 50 ms) for an active editor, since opening may be queued; the
		// result has the form "main.c:18+4".
		for (int i = 0; i < 100 && ui(() -> page().getActiveEditor()) == null; i++)
			Thread.sleep(50);
		return ui(() -> {
			ITextEditor editor = (ITextEditor) page().getActiveEditor();
			ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
			return editor.getEditorInput().getName() + ":" + selection.getOffset() + "+" + selection.getLength();
		});
	}

	@Test
	void aFunctionsDefinitionIsFoundAndOpened() throws Exception {
		IProject p = newCProject("Lookup", false);
		try {
			IFile main = write(p, "src/main.c", MAIN);
			// openInEditor returns the workspace path of the file it opened.
			assertEquals("/Lookup/src/main.c", ui(() -> new CRTSourceFileLookup(page().getWorkbenchWindow().getShell()).openInEditor(p, "main")));
			assertEquals("main.c:" + MAIN.indexOf("main(") + "+4", selection());
			ICProject cp = CoreModel.getDefault().create(p);
			// The file name must match as well, so other.c gives null even though main exists.
			assertEquals(main.getLocation(), SourceFileLookup.findFile(cp, "main", "main.c"));
			assertNull(SourceFileLookup.findFile(cp, "main", "other.c"));
			assertNull(ui(() -> new CRTSourceFileLookup(page().getWorkbenchWindow().getShell()).openInEditor(p, "none")));
			// a C++ name: the parameter list is no part of the name
			assertEquals("/Lookup/src/main.c", ui(() -> new CRTSourceFileLookup(page().getWorkbenchWindow().getShell()).openInEditor(p, "main(void)")));

			// Closing every editor first makes selection() wait for the editor that
			// displaySymbolInSourceView opens, not an old one.
			ui(() -> page().closeAllEditors(false));
			ui(() -> {
				Utils.displaySymbolInSourceView(p, "main");
				return null;
			});
			assertEquals("main.c:" + MAIN.indexOf("main(") + "+4", selection());
			// An unknown symbol opens nothing and leaves "Symbol none not found" on the status
			// line.
			assertEquals("Symbol none not found", ui(() -> {
				Utils.displaySymbolInSourceView(p, "none");
				return statusLine(page().getWorkbenchWindow().getShell());
			}));
		} finally {
			// Clears the status message, so later tests do not see it.
			Reporter.statusMessage(null, true);
			ui(() -> page().closeAllEditors(false));
			delete(p);
		}
	}

	/** The text of the status line's message label. */
	private static String statusLine(Composite composite) {
		// Depth-first search for the first visible CLabel whose text starts with Symbol; returns
		// null when none is found.
		for (Control control : composite.getChildren()) {
			String text = control instanceof CLabel label && label.isVisible() && label.getText().startsWith("Symbol") ? label.getText()
					: control instanceof Composite c ? statusLine(c) : null;
			if (text != null)
				return text;
		}
		return null;
	}

	@Test
	void severalDefinitionsAskWhichToOpen() throws Exception {
		IProject p = newCProject("LookupTwice", false);
		try {
			String other = "int x;\n\nstatic void init(void) {}\n";
			write(p, "src/a.c", "static void init(void) {}\n");
			write(p, "lib/a.c", other);
			// init is defined in src/a.c and lib/a.c, both named a.c, so findFile cannot choose
			// and returns null.
			assertNull(SourceFileLookup.findFile(CoreModel.getDefault().create(p), "init", "a.c"));
			// two definitions in one file are one candidate
			IFile b = write(p, "src/b.c", "#ifdef X\nvoid twice(void) {}\n#else\nvoid twice(void) {}\n#endif\n");
			assertEquals(b.getLocation(), SourceFileLookup.findFile(CoreModel.getDefault().create(p), "twice", "b.c"));
			List<String> offered = new ArrayList<>();
			String opened = ui(() -> {
				// choose is queued before openInEditor opens its modal dialog, so it runs inside
				// that dialog's event loop and closes it by picking lib/a.c.
				Display.getCurrent().asyncExec(() -> choose(offered, "/LookupTwice/lib/a.c"));
				return new CRTSourceFileLookup(page().getWorkbenchWindow().getShell()).openInEditor(p, "init");
			});
			assertEquals(List.of("/LookupTwice/lib/a.c", "/LookupTwice/src/a.c"), offered.stream().sorted().toList());
			assertEquals("/LookupTwice/lib/a.c", opened);
			// The selection lands on init in lib/a.c, after the "int x;" line.
			assertEquals("a.c:" + other.indexOf("init(") + "+4", selection());
		} finally {
			ui(() -> page().closeAllEditors(false));
			delete(p);
		}
	}

	/** Picks a file in the open CRTQueryLocationDialog by double-clicking it. */
	private static void choose(List<String> offered, String file) {
		// For each open CRTQueryLocationDialog, records the offered paths, selects the wanted one
		// and sends DefaultSelection, as a double-click would.
		for (Shell shell : Display.getCurrent().getShells()) {
			if (shell.getData() instanceof CRTQueryLocationDialog) {
				org.eclipse.swt.widgets.List list = find(shell);
				offered.addAll(List.of(list.getItems()));
				list.setSelection(list.indexOf(file));
				list.notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
			}
		}
	}

	private static org.eclipse.swt.widgets.List find(Composite composite) {
		// Returns the first List found depth-first, or null.
		for (Control control : composite.getChildren()) {
			org.eclipse.swt.widgets.List list = control instanceof org.eclipse.swt.widgets.List l ? l
					: control instanceof Composite c ? find(c) : null;
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	void indexerSetUpWaitsWhilePaused() throws Exception {
		// Created with postponing on, so the indexer waits and findFile finds nothing for the new
		// project.
		WSIndexerPause pause = new WSIndexerPause(true);
		IProject p = newCProject("Paused", false);
		try {
			IFile main = write(p, "main.c", MAIN);
			ICProject cp = CoreModel.getDefault().create(p);
			assertNull(SourceFileLookup.findFile(cp, "main", "main.c"));
			// Setting the project up alone is not enough while postponing is on.
			pause.notifyIndexerSetup(p);
			assertNull(SourceFileLookup.findFile(cp, "main", "main.c"));
			pause.setPostponeIndexer(false);
			assertEquals(main.getLocation(), SourceFileLookup.findFile(cp, "main", "main.c"));
		} finally {
			// Postponing is switched off again in finally, so later tests get an index.
			pause.setPostponeIndexer(false);
			delete(p);
		}
	}
}
