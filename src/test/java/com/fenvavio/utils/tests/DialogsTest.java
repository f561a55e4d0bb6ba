/*
 * Exercises four dialog classes by opening each one non-blocking, finding its widgets by type,
 * text, tooltip or button id, and firing events straight at those widgets. Each test builds a
 * dialog, checks what it shows, drives it through its buttons, then checks the values, return code
 * or stored preference it leaves behind. Dialogs that another action opens are started from a
 * queued asyncExec and then looked up by their shell title. Tests that read a preference store
 * wait until the shell is disposed first.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static com.fenvavio.utils.tests.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.dialogs.CustomMessageDialogWithToggle;
import com.fenvavio.utils.dialogs.DisplayTextDialog;
import com.fenvavio.utils.dialogs.DisplayTextDialogStdImage;
import com.fenvavio.utils.dialogs.ListEditorDialog;
import com.fenvavio.utils.dialogs.UtilsSelectionDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** DisplayTextDialog (J4), CustomMessageDialogWithToggle (J5), ListEditorDialog (J6), UtilsSelectionDialog (J7). */
public class DialogsTest {
	@Test
	void displayTextDialogsShowReadOnlyTextWithTheirIconAndButtons() {
		ui(() -> {
			// With the final argument 2, the checks below expect the error system icon, both OK
			// and Cancel visible, and a shell of at least 600 by 400.
			DisplayTextDialog std = new DisplayTextDialogStdImage(null, "Hdr", "Title", "l1\nl2", 2);
			// In JFace a blocking open would not return until the dialog closed, so none of the
			// checks below could run while it is showing.
			std.setBlockOnOpen(false);
			std.open();
			Shell shell = std.getShell();
			assertEquals("Hdr", shell.getText());
			// The message widget is found by its leading text; the checks require it to hold the
			// message verbatim, newline included, and to be read-only.
			Text text = find(shell, Text.class, t -> t.getText().startsWith("l1"));
			assertEquals("l1\nl2", text.getText());
			assertFalse(text.getEditable());
			Label icon = find(shell, Label.class, l -> l.getImage() == Display.getDefault().getSystemImage(SWT.ICON_ERROR));
			assertNotNull(icon);
			assertTrue(button(shell, IDialogConstants.OK_ID).isVisible() && button(shell, IDialogConstants.CANCEL_ID).isVisible());
			// The size is passed as the assertion message so a failure reports the actual width
			// and height.
			assertTrue(shell.getSize().x >= 600 && shell.getSize().y >= 400, shell.getSize().toString());
			std.close();
			// Thirty copies of "word " is 150 characters, or 149 after trimming, which is longer
			// than one 80-column line, so wrapping has to insert at least one newline.
			String words = "word ".repeat(30).trim();
			// With the true flag and ShowButtons.SHOW_OK, the checks below expect wrapped text and
			// only the OK button visible.
			DisplayTextDialog wrapped = new DisplayTextDialog(null, "Wrap", "Wrapped", words, -1, -1, -1, -1, true, null,
					DisplayTextDialog.ShowButtons.SHOW_OK);
			wrapped.setBlockOnOpen(false);
			wrapped.open();
			shell = wrapped.getShell();
			String shown = find(shell, Text.class, t -> t.getText().startsWith("word")).getText();
			// Collapsing every whitespace run to one space removes the inserted line breaks, so
			// equality proves wrapping changed only whitespace and dropped no word.
			assertEquals(words, shown.replaceAll("\\s+", " ").trim());
			for (String line : shown.split("\n"))
				assertTrue(line.length() <= 80, line);
			assertTrue(shown.contains("\n"));
			// Under SHOW_OK the Cancel button still exists, since isVisible is called on it, so
			// its visibility is what gets checked.
			assertFalse(button(shell, IDialogConstants.CANCEL_ID).isVisible());
			assertTrue(button(shell, IDialogConstants.OK_ID).isVisible());
			wrapped.close();
			return null;
		});
	}

	@Test
	void toggleDialogsShowTheirDetailsAndStoreTheToggle() throws Exception {
		// An in-memory store that the dialog writes the toggle state into, under the key given as
		// the last argument.
		PreferenceStore store = new PreferenceStore();
		// Queued with asyncExec so this thread can go on to look up the shell titled T instead of
		// waiting on the dialog.
		Display.getDefault().asyncExec(() -> CustomMessageDialogWithToggle.open(null, "T", "Failed", "stack trace", "Don't show", false, store, "k"));
		Shell shell = shell("T");
		ui(() -> {
			// the link shows the Error Log view in the active page
			fire(find(shell, Link.class, l -> l.getText().contains("<a>Error Log</a>")), SWT.Selection);
			// The link is expected to have opened the view with this id in the first window's
			// active page; hiding it again keeps it out of later tests.
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			IViewPart log = page.findView("org.eclipse.pde.runtime.LogView");
			assertNotNull(log);
			page.hideView(log);
			assertTrue(shows(shell, "Failed") && shows(shell, "stack trace"));
			Button toggle = button(shell, "Don't show");
			// In SWT, setSelection raises no event, so Selection is fired by hand for the dialog
			// to see the ticked toggle.
			toggle.setSelection(true);
			fire(toggle, SWT.Selection);
			fire(button(shell, IDialogConstants.OK_ID), SWT.Selection);
			return null;
		});
		// The store is read only after the shell is disposed, so whatever OK wrote is in place.
		waitFor(() -> shell.isDisposed());
		// A ticked toggle followed by OK is stored as the string always under key k.
		assertEquals("always", store.getString("k"));
		Display.getDefault().asyncExec(() -> CustomMessageDialogWithToggle.openOkCancelConfirm(null, "C", "Go on?", "all the details", "Remember", false, store, "c"));
		Shell confirm = shell("C");
		ui(() -> {
			Text details = find(confirm, Text.class, t -> t.getText().equals("all the details"));
			// The details area must be at least 300 pixels high; its size is given as the message
			// to help diagnose a failure.
			assertTrue(details.getSize().y >= 300, details.getSize().toString());
			assertNotNull(button(confirm, IDialogConstants.CANCEL_ID));
			fire(button(confirm, IDialogConstants.CANCEL_ID), SWT.Selection);
			return null;
		});
		waitFor(() -> confirm.isDisposed());
		// Cancel must leave key c holding no stored string.
		assertEquals("", store.getString("c"));
	}

	@Test
	void listEditorDialogEditsOneListOrOneTabPerList() throws Exception {
		// Built in its own call so the reference is still available for getValues after the dialog
		// has closed.
		ListEditorDialog single = ui(() -> new ListEditorDialog(null, "Paths", "Edit the paths", new String[] { "a", "b" }));
		Shell shell = ui(() -> {
			single.setBlockOnOpen(false);
			single.open();
			// The single-list form holds one List, so any List matches.
			List list = find(single.getShell(), List.class, l -> true);
			// With b (index 1) selected, the added entry is expected to end up third.
			list.select(1);
			Button add = find(single.getShell(), Button.class, b -> "Add...".equals(b.getToolTipText()));
			// Add opens an input dialog, so it is fired from a queued runnable and this call
			// returns first.
			Display.getDefault().asyncExec(() -> fire(add, SWT.Selection));
			return single.getShell();
		});
		Shell input = shell("Paths");
		ui(() -> {
			// The prompt is built from the title: Paths gives Enter Paths:.
			assertTrue(shows(input, "Enter Paths:"));
			// Spaces around c are typed on purpose; the final values hold a plain c, so the editor
			// trims input.
			find(input, Text.class, t -> true).setText(" c ");
			fire(button(input, IDialogConstants.OK_ID), SWT.Selection);
			return null;
		});
		// The third item appears only once the input dialog's OK has been handled, hence the wait.
		waitFor(() -> find(shell, List.class, l -> true).getItemCount() == 3);
		ui(() -> {
			fire(button(shell, IDialogConstants.OK_ID), SWT.Selection);
			return null;
		});
		// The single-list form reports its values under a null key.
		assertArrayEquals(new String[] { "a", "b", "c" }, single.getValues().get(null));
		// Insertion order decides the tab order checked below, so a LinkedHashMap is used.
		Map<String, String[]> lists = new LinkedHashMap<>();
		lists.put("bin", new String[] { "/bin" });
		lists.put("lib", new String[] { "/lib", "/usr/lib" });
		ListEditorDialog tabs = ui(() -> {
			ListEditorDialog d = new ListEditorDialog(null, "Dirs", "Edit", lists);
			d.setBlockOnOpen(false);
			d.open();
			TabFolder folder = find(d.getShell(), TabFolder.class, f -> true);
			assertEquals("bin", folder.getItem(0).getText());
			assertEquals("lib", folder.getItem(1).getText());
			fire(button(d.getShell(), IDialogConstants.OK_ID), SWT.Selection);
			return d;
		});
		// OK with no edits returns both lists unchanged.
		assertEquals(2, tabs.getValues().size());
		assertArrayEquals(new String[] { "/lib", "/usr/lib" }, tabs.getValues().get("lib"));
	}

	@Test
	void selectionDialogFormatsItsTextsAndReturnsThePickedEntry() {
		ui(() -> {
			// Both texts are format strings: the header takes p, and the second takes p plus the
			// number of entries set below, giving p: 2 files.
			UtilsSelectionDialog dlg = new UtilsSelectionDialog(null, "Select binary for %s", "%s: %d files", "p");
			dlg.setData(new String[] { "a.axf", "b.axf" });
			dlg.setBlockOnOpen(false);
			dlg.open();
			assertTrue(shows(dlg.getShell(), "Select binary for p") && shows(dlg.getShell(), "p: 2 files"));
			List list = find(dlg.getShell(), List.class, l -> true);
			// Nothing has been chosen yet, so the selection is null.
			assertNull(dlg.getSelection());
			list.select(1);
			// DefaultSelection on the list, as a double-click or Enter would raise, must close
			// with OK and report the selected entry.
			fire(list, SWT.DefaultSelection);
			assertEquals(Window.OK, dlg.getReturnCode());
			assertEquals("b.axf", dlg.getSelection());
			// With a single entry, pressing OK without selecting anything still returns that
			// entry.
			UtilsSelectionDialog one = new UtilsSelectionDialog(null, "%s", "%s %d", "q");
			one.setData(new String[] { "only.axf" });
			one.setBlockOnOpen(false);
			one.open();
			fire(button(one.getShell(), IDialogConstants.OK_ID), SWT.Selection);
			assertEquals("only.axf", one.getSelection());
			return null;
		});
	}
}
