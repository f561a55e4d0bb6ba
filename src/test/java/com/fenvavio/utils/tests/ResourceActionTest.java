/*
 * Checks the shared base for resource actions through PrintName, a small subclass whose runAction
 * runs one shell command per resource and records its exit code and output. selectionChanged
 * decides which resources the action covers and whether it is enabled, and run then calls
 * runAction for each of them. The test also covers opening files in an editor and building file
 * macros, and it reads the message reported after a failed command. Editors are opened on the UI
 * thread through HostTest.ui and closed again in finally.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.BuildProjectTest.delete;
import static com.fenvavio.utils.tests.BuildProjectTest.newCProject;
import static com.fenvavio.utils.tests.BuildProjectTest.write;
import static com.fenvavio.utils.tests.HostTest.ui;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.action.AbstractUtilsObjectActionDelegate;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.Reporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** The base of other plug-ins' resource actions: runAction per selected resource, exec, openFile, file macros. */
public class ResourceActionTest {
	/** An action that prints the name of each selected file and fails on a folder. */
	static class PrintName extends AbstractUtilsObjectActionDelegate {
		/**
		 * Holds one exitcode:output entry per runAction call, in selection order.
		 */
		final List<String> results = new ArrayList<>();

		@Override
		protected void runAction(IAction action, IProject project, IResource resource) {
			// A file runs printf with its name and a folder runs false, so the expected results
			// are 0 with the name, or 1 with empty output.
			results.add(exec("Print name", resource instanceof IFile ? "printf " + resource.getName() : "false") + ":" + getOutput());
		}

		boolean open(IProject project, String path) {
			return openFile(project, IPath.fromPortableString(path));
		}

		KeyValuePair[] macros(IProject project, IFile file) {
			return buildFileMacros(project, file);
		}

		/** The text a failure of the last command reports (its last output line or exception message). */
		String reportedAfter(String... commands) {
			// Runs the commands in order and keeps only the message left by the last one.
			for (String command : commands)
				exec("Run", command);
			return lastMessage;
		}
	}

	@Test
	void theActionRunsOnEachSelectedResource() throws Exception {
		IProject p = newCProject("Actions", false);
		Reporter.setBatchMode(true);
		try {
			IFile main = write(p, "src/main.c", "int main(void) { return 0; }\n");
			PrintName print = new PrintName();
			IAction action = new Action("Print") {
			};
			// The selection holds an IFile, a CDT model element for src and a plain string. The
			// string produces no result, and the model element is handled as its folder.
			print.selectionChanged(action, new StructuredSelection(new Object[] { main, CoreModel.getDefault().create(p.getFolder("src")), "text" }));
			print.run(action);
			assertEquals(List.of("0:main.c\n", "1:"), print.results);
			assertTrue(action.isEnabled());
			// A file that does not exist disables the action.
			print.selectionChanged(action, new StructuredSelection(p.getFile("gone.c")));
			assertFalse(action.isEnabled());

			// openFile returns true for a file and false for a folder.
			assertTrue(ui(() -> print.open(p, "src/main.c")));
			assertFalse(ui(() -> print.open(p, "src")));
			assertEquals("[FileName=" + main.getLocation().toOSString() + ", FileBaseName=" + main.getLocation().removeFileExtension().toOSString()
					+ ", FileExt=c]", text(print.macros(p, main)));
			// The editor opened by open above is now the active one.
			assertEquals("main.c", ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getTitle()));
		} finally {
			Reporter.setBatchMode(false);
			ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
			delete(p);
		}
	}

	@Test
	void aFailureWithNoOutputReportsNoLineOfAnEarlierCommand() {
		Reporter.setBatchMode(true);
		try {
			// echo earlier succeeds, then false fails with no output, and the reported message is
			// null.
			assertNull(new PrintName().reportedAfter("echo earlier", "false"));
		} finally {
			Reporter.setBatchMode(false);
		}
	}

	@Test
	void aLinkedFilesMacrosAllNameItsLocation() throws Exception {
		IProject p = newCProject("LinkedMacros", false);
		File outside = File.createTempFile("outside", ".c");
		try {
			IFile linked = p.getFile("src.c");
			// For a linked file, every macro uses the location of the link target outside the
			// project.
			linked.createLink(IPath.fromOSString(outside.getPath()), IResource.NONE, null);
			IPath at = IPath.fromOSString(outside.getPath());
			assertEquals("[FileName=" + at.toOSString() + ", FileBaseName=" + at.removeFileExtension().toOSString() + ", FileExt=c]",
					text(new PrintName().macros(p, linked)));
		} finally {
			outside.delete();
			delete(p);
		}
	}

	/**
	 * Formats the pairs as key=value strings inside a list's toString form, in array order.
	 */
	private static String text(KeyValuePair[] pairs) {
		List<String> text = new ArrayList<>();
		for (KeyValuePair pair : pairs)
			text.add(pair.getKey() + "=" + pair.getValue());
		return text.toString();
	}
}
