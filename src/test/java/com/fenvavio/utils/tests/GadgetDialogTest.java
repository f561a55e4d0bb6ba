/*
 * Drives the gadget framework: arrays of GadgetData descriptors are handed to a dialog or wizard
 * page, which builds controls from them, and the values come back through getValue, getValues and
 * dialog settings. The main test builds one gadget of each kind, checks nesting and column spans,
 * and shows that OK is refused while the validator returns a message and accepted once the fields
 * are corrected. The remaining tests cover the dialog with extra buttons, the layout of containers
 * and tab folders, the wizard page's validator and Advanced dialog, and the syntax of
 * ValidateGadget rules against a real project and a temporary file.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static com.fenvavio.utils.tests.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.dialogs.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;

/** Gadget dialogs (J1, J2), the gadget wizard page with ValidateGadget rules (J3), the window caption. */
public class GadgetDialogTest {
	/**
	 * Table provider factory used by the test: cells read column:element, rows come directly from
	 * an array, and each column is given null editing support.
	 */
	static final IGadgetTableProviderFactory TABLE = new IGadgetTableProviderFactory() {
		public ColumnLabelProvider newColumnLabelProvider(int column) {
			return new ColumnLabelProvider() {
				public String getText(Object element) {
					return column + ":" + element;
				}
			};
		}

		public IStructuredContentProvider newContentProvider() {
			return ArrayContentProvider.getInstance();
		}

		public EditingSupport newEditingSupport(TableViewer viewer, int column) {
			return null;
		}
	};

	@Test
	void gadgetDialogShowsEveryGadgetKeepsOpenWhileInvalidAndReturnsTheValues() throws Exception {
		// A real workspace project so the project browser has a match to find; it is deleted in
		// finally.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("issue10gadgets");
		project.create(null);
		project.open(null);
		List<String> events = new ArrayList<>();
		try {
			// Order matters: the named GadgetGroup, GadgetTab and GadgetComposite entries are each
			// followed later by a no-argument one, and the checks below find name inside the
			// group's two columns and intab inside the tab's three. Index 8 is the file browser
			// and index 20 the Inner composite.
			GadgetData[] g = ui(() -> {
				GadgetTable table = new GadgetTable(SWT.BORDER, "Table:", null);
				table.setColumnTitles(new String[] { "Name", "Size" });
				table.setProviderFactory(TABLE);
				table.setInput(new String[] { "row" });
				return new GadgetData[] { new GadgetGroup("Target"),
						new GadgetText("name", SWT.BORDER, "Name:", "Project name", ""),
						new GadgetCombo("core", SWT.READ_ONLY, "Core:", null, new String[] { "M0", "M4" }, "M7"),
						new GadgetGroup(), new GadgetCheckbox("debug", "Build debug", true),
						new GadgetRadioButton("fast", SWT.NONE, "Fast", "true"), new GadgetRadioButton("small", SWT.NONE, "Small", "false"),
						new GadgetButtonField("recent", SWT.PUSH, "Recent:", null, "Pick", ""),
						new GadgetBrowse("file", "File:", null, new String[] { "*.axf" }, "/tmp/a.axf", "/tmp"),
						new GadgetBrowseDir("dir", "Dir:", null, null, "/tmp", "/tmp"),
						new GadgetBrowseProject("proj", "Project:", "Choose the project", null, "", null),
						new GadgetFilenameOnlyBrowse("image", "Image:", null, new String[] { "*.bin" }, "", "/tmp"),
						new GadgetLabel(SWT.NONE, "A label"),
						new GadgetLink("link", SWT.NONE, "Link:", "See <a>site</a>", e -> events.add("link " + e.text)),
						new GadgetPushButton("push", "Push", null) {
							public void buttonPushed(String id) {
								events.add("pushed " + id);
							}

							public String getWidgetValue() {
								return null;
							}
						}, new GadgetList("list", SWT.BORDER, "List:", null, "Edit...", new String[] { "l1", "l2" }), table,
						new GadgetTab("tab", SWT.NONE, "Tab", 3, false), new GadgetCheckbox("intab", "In the tab", false),
						new GadgetTab(), new GadgetComposite("Inner"), new GadgetLabel(SWT.NONE, "In the composite"),
						new GadgetComposite() };
			});
			// The validator returns a message while name is empty and null otherwise; the dialog
			// has to stay open while a message is returned.
			GadgetDialog dlg = ui(() -> new GadgetDialog(null, "New target", "Enter the target details",
					data -> GadgetData.findName("name", data).getValue().isEmpty() ? "Name is required" : null));
			DialogSettings settings = new DialogSettings("t");
			// A five-entry history for the recent field; after b is entered, storeSettings must
			// produce b;a;c;d, with b first and e gone.
			settings.put("recent", "a;b;c;d;e,");
			Shell shell = ui(() -> {
				dlg.setData(g);
				dlg.addHelp("com.fenvavio.utils.help");
				dlg.loadSettings(settings, g);
				dlg.setBlockOnOpen(false);
				dlg.open();
				return dlg.getShell();
			});
			ui(() -> {
				assertEquals("New target", shell.getText());
				assertNotNull(find(shell, ToolBar.class, t -> true)); // the help button
				// Every gadget that has a label must have built its control.
				for (GadgetData d : g)
					assertTrue(d.isCreated() || d.getLabel() == null, d.toString());
				Text name = find(shell, Text.class, t -> "Project name".equals(t.getToolTipText()));
				assertEquals(2, ((GridLayout) name.getParent().getLayout()).numColumns); // inside the group
				assertEquals(1, ((GridData) name.getLayoutData()).horizontalSpan);
				Button debug = button(shell, "Build debug");
				assertEquals(shell, debug.getShell());
				// Coming after the no-argument GadgetGroup, debug spans both columns.
				assertEquals(2, ((GridData) debug.getLayoutData()).horizontalSpan);
				Composite tab = (Composite) find(shell, CTabFolder.class, f -> true).getItem(0).getControl();
				assertEquals(3, ((GridLayout) tab.getLayout()).numColumns);
				assertEquals(3, ((GridData) button(tab, "In the tab").getLayoutData()).horizontalSpan);
				assertNotNull(find(shell, Label.class, l -> "In the composite".equals(l.getText())));
				// A container reports its title as its widget value.
				assertEquals("Target", g[0].getWidgetValue());
				assertEquals("Inner", g[20].getWidgetValue());
				// The initial value M7 is not among the items, so it is appended after them.
				assertArrayEquals(new String[] { "M0", "M4", "M7" }, find(shell, Combo.class, c -> c.getText().equals("M7")).getItems());
				GadgetData image = GadgetData.findName("image", g);
				// After a full path is set and refreshed, the combo shows only the file name.
				image.setValue("/tmp/x/b.bin");
				image.refresh();
				assertEquals("b.bin", find(shell, Combo.class, c -> c.getText().equals("b.bin")).getText());
				fire(button(shell, "Push"), SWT.Selection);
				// The link listener records the event's text, so a hand-built event whose text is
				// site logs link site.
				Event e = new Event();
				e.text = "site";
				find(shell, Link.class, l -> true).notifyListeners(SWT.Selection, e);
				// The first OK comes while name is still empty, so the dialog must stay open and
				// show the validator's message.
				fire(button(shell, IDialogConstants.OK_ID), SWT.Selection);
				return null;
			});
			assertEquals(List.of("pushed push", "link site"), events);
			assertFalse(shell.isDisposed());
			assertTrue(ui(() -> shows(shell, "Name is required")));
			Composite projectField = ui(() -> find(shell, Label.class, l -> "Project:".equals(l.getText())).getParent());
			// Browse opens a dialog, so it is fired from a queued runnable; the dialog is titled
			// with the field label Project:.
			Display.getDefault().asyncExec(() -> fire(button(projectField, "Browse..."), SWT.Selection));
			Shell pick = shell("Project:");
			ui(() -> {
				assertTrue(shows(pick, "Choose the project"));
				find(pick, Text.class, t -> true).setText("issue10gadgets");
				return null;
			});
			// the list filters after a delay: press OK once it shows just that project
			waitFor(() -> find(pick, Table.class, t -> true).getItemCount() == 1);
			ui(() -> {
				fire(button(pick, IDialogConstants.OK_ID), SWT.Selection);
				return null;
			});
			waitFor(() -> find(projectField, Combo.class, c -> true).getText().equals("issue10gadgets"));
			ui(() -> {
				find(shell, Text.class, t -> "Project name".equals(t.getToolTipText())).setText("blinky");
				// The history combo is the one holding an item e; entering b changes the history
				// that is stored at the end.
				find(shell, Combo.class, c -> c.indexOf("e") >= 0).setText("b");
				// a click selects Small and deselects Fast, and both buttons report it
				button(shell, "Small").setSelection(true);
				button(shell, "Fast").setSelection(false);
				// Selections set in code raise no event, so Small is notified first, then Fast.
				button(shell, "Small").notifyListeners(SWT.Selection, new Event());
				button(shell, "Fast").notifyListeners(SWT.Selection, new Event());
				fire(button(shell, IDialogConstants.OK_ID), SWT.Selection);
				return null;
			});
			// The second OK is accepted because name is no longer empty, and the shell is
			// disposed.
			assertEquals(Window.OK, dlg.getReturnCode());
			assertTrue(shell.isDisposed());
			assertEquals("blinky", GadgetData.findName("name", dlg.getData()).getValue());
			// core keeps M7, the value it was built with.
			assertEquals("M7", GadgetData.findName("core", dlg.getData()).getValue());
			assertEquals("issue10gadgets", GadgetData.findName("proj", dlg.getData()).getValue());
			assertEquals("true", GadgetData.findName("debug", dlg.getData()).getValue());
			// Radio values are the strings true and false.
			assertEquals("false", GadgetData.findName("fast", dlg.getData()).getValue());
			assertEquals("true", GadgetData.findName("small", dlg.getData()).getValue());
			assertEquals("/tmp/a.axf", dlg.getValues()[8]);
			// A link's value is its markup, not its visible text.
			assertEquals("See <a>site</a>", GadgetData.findName("link", dlg.getData()).getValue());
			dlg.storeSettings(settings, g);
			// Stored under the gadget name: b moves to the front of the history.
			assertEquals("b;a;c;d,", settings.get("recent"));
			assertEquals("blinky", settings.get("name"));
		} finally {
			project.delete(true, null);
		}
	}

	@Test
	void extraButtonIsCreatedAndReportsItsId() {
		List<Integer> pressed = new ArrayList<>();
		ui(() -> {
			GadgetDialogWithMoreButtons dlg = new GadgetDialogWithMoreButtons(null, "More", "Extra buttons", new IGadgetDialogButtons() {
				public void buttonPressed(int id) {
					pressed.add(id);
				}

				public void createMoreButtons(GadgetDialogWithMoreButtons d, Composite parent) {
					// The extra button gets id 1000; it and Cancel both go to buttonPressed, in
					// the order clicked.
					d.createButton(parent, 1000, "Extra", false);
				}
			});
			// A null entry is accepted in the data array, and its slot in getValues is null.
			dlg.setData(new GadgetData[] { new GadgetCheckbox("c", "Check", false), null });
			dlg.setBlockOnOpen(false);
			dlg.open();
			fire(button(dlg.getShell(), "Extra"), SWT.Selection);
			fire(button(dlg.getShell(), IDialogConstants.CANCEL_ID), SWT.Selection);
			assertNull(dlg.getValues()[1]);
			return null;
		});
		assertEquals(List.of(1000, IDialogConstants.CANCEL_ID), pressed);
	}

	@Test
	void containersTextsAndTabsKeepTheirOwnColumnsLayoutAndFolder() {
		ui(() -> {
			Shell one = new Shell(), two = new Shell();
			one.setLayout(new GridLayout(4, false));
			two.setLayout(new GridLayout(4, false));
			try {
				// A three-column GadgetComposite placed in a four-column shell has its own
				// three-column layout and spans three of the parent's columns.
				Composite inner = new GadgetComposite("Inner", 3).createControl(one, GadgetComposite.DEFAULT_COLUMNS);
				assertEquals(3, ((GridLayout) inner.getLayout()).numColumns);
				assertEquals(3, ((GridData) inner.getLayoutData()).horizontalSpan);
				Composite group = new GadgetGroup("Group", 3).createControl(one, GadgetGroup.DEFAULT_COLUMNS);
				assertEquals(3, ((GridLayout) group.getLayout()).numColumns);
				Object innerData = inner.getLayoutData();
				GadgetText text = new GadgetText("t", SWT.BORDER, "Text:");
				// The height hint carries into the text's GridData.
				text.setHeightHint(50);
				Text widget = text.createControl(inner, 3);
				// Creating a child inside inner must leave inner's own layout data unchanged.
				assertSame(innerData, inner.getLayoutData());
				assertEquals(50, ((GridData) widget.getLayoutData()).heightHint);
				// Refresh on a text that has no value shows an empty string.
				text.refresh();
				assertEquals("", widget.getText());
				GadgetTab first = new GadgetTab("First"), third = new GadgetTab("Third");
				third.setValue("true");
				// First goes into shell one alone, while Second and Third share a folder in shell
				// two, whose pages belong to that shell.
				first.createControl(one, 2);
				new GadgetTab("Second").createControl(two, 2);
				third.createControl(two, 2);
				assertEquals(two, find(two, CTabFolder.class, f -> true).getItem(0).getControl().getShell());
				// First is the only tab in its folder, so after okPressed it reports value true
				// and selection index 0.
				first.okPressed();
				assertEquals("true", first.getValue());
				assertEquals(0, first.getSelectionIndex());
			} finally {
				one.dispose();
				two.dispose();
			}
			return null;
		});
	}

	/**
	 * Wizard page used by the tests; createControl runs the base class version and then
	 * createContents, after which the checks find the gadgets given to setData.
	 */
	static class Page extends GadgetWizardPage {
		Page(IGadgetValidator validator) {
			super("Page title", "Describe the target", validator);
		}

		@Override
		public void createControl(Composite parent) {
			super.createControl(parent);
			createContents();
		}
	}

	@Test
	void wizardPageBuildsGadgetsRunsTheirRulesAndOpensTheAdvancedDialog() throws Exception {
		Page page = ui(() -> {
			Page p = new Page(data -> GadgetData.findName("name", data).getValue().isEmpty() ? "Name is required" : null);
			GadgetCombo proj = new GadgetCombo("proj", SWT.NONE, "Project:", null, new String[] { "Foo" }, "Foo");
			// Foo is not a project, so the page shows the formatted rule message while staying
			// complete, unlike the page validator's message, which blocks completion.
			new ValidateGadget(proj, "project.exists", "Project %s does not exist");
			// A trailing null entry is accepted in the page data.
			p.setData(new GadgetData[] { new GadgetText("name", SWT.BORDER, "Name:", "Target name", "blinky"), proj,
					new GadgetCheckbox("debug", "Debug", true), null });
			// Advanced data is shown by the Advanced... button in its own dialog, titled with the
			// page title.
			p.setAdvancedData(new GadgetData[] { new GadgetCheckbox("verbose", "Verbose", false) });
			return p;
		});
		WizardDialog dialog = ui(() -> {
			WizardDialog d = new WizardDialog(null, new Wizard() {
				public void addPages() {
					addPage(page);
				}

				public boolean performFinish() {
					return true;
				}
			});
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			ui(() -> {
				assertEquals("Project Foo does not exist", page.getErrorMessage());
				assertTrue(page.isPageComplete());
				assertEquals("blinky", page.getValues()[0]);
				find(dialog.getShell(), Text.class, t -> "Target name".equals(t.getToolTipText())).setText("");
				assertFalse(page.isPageComplete());
				assertEquals("Name is required", page.getErrorMessage());
				find(dialog.getShell(), Text.class, t -> "Target name".equals(t.getToolTipText())).setText("blinky");
				assertTrue(page.isPageComplete());
				assertNull(page.getErrorMessage());
				return null;
			});
			Button advanced = ui(() -> button(dialog.getShell(), "Advanced..."));
			// Fired from a queued runnable because it opens a dialog that the test then looks up.
			Display.getDefault().asyncExec(() -> fire(advanced, SWT.Selection));
			Shell shell = shell("Page title");
			ui(() -> {
				assertTrue(shows(shell, "Advanced options"));
				assertNotNull(button(shell, "Verbose"));
				fire(button(shell, IDialogConstants.CANCEL_ID), SWT.Selection);
				return null;
			});
		} finally {
			// The wizard is closed in finally so a failed check leaves no open shell.
			ui(dialog::close);
		}
	}

	@Test
	void validateGadgetRules() throws Exception {
		// Created but not opened; project.exists still finds it by name.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("issue10rules");
		project.create(null);
		File file = File.createTempFile("issue10", ".axf");
		Shell shell = ui(() -> new Shell());
		try {
			String fail = "Missing %s";
			// Each check builds a combo holding value, attaches the rule, confirms that an
			// uncreated gadget passes, creates it on the shared shell and returns the result: null
			// for a pass, or the message formatted with the checked name.
			Code3 rule = (value, r) -> ui(() -> {
				GadgetCombo combo = new GadgetCombo("c", SWT.NONE, null, null, new String[] { value }, value);
				ValidateGadget v = new ValidateGadget(combo, r, fail);
				assertNull(v.validate()); // not created yet: passes
				combo.createControl(shell, 2);
				return v.validate();
			});
			assertEquals("Missing Foo", rule.check("Foo", "project.exists"));
			// Rule names are matched without regard to case.
			assertEquals("Missing Foo", rule.check("Foo", "PROJECT.Exists"));
			assertNull(rule.check("issue10rules", "project.exists"));
			// The values None and none pass, and so does an empty value unless notnull is given.
			assertNull(rule.check("None", "project.exists"));
			assertNull(rule.check("", "project.exists"));
			// Rule text that is not recognised passes.
			assertNull(rule.check("Foo", "project.exists is wrong"));
			// ==name checks the named project instead of the field's value, and a failure formats
			// the message with that name.
			assertNull(rule.check("Foo", "project.exists==issue10rules"));
			assertEquals("Missing Bar", rule.check("issue10rules", "project.exists==Bar"));
			// && joins rules, and each one must pass; the first failure decides the message.
			assertEquals("Missing Bar", rule.check("issue10rules", "project.exists&&project.exists==Bar"));
			assertEquals("Missing Foo", rule.check("Foo", "project.exists&&project.exists==issue10rules"));
			assertNull(rule.check("none", "project.exists&&project.exists==Bar"));
			// notnull makes an empty value fail, giving the message with nothing in place of %s.
			assertEquals("Missing ", rule.check("", "project.notnull.exists"));
			assertNull(rule.check(file.getPath(), "file.exists"));
			assertEquals("Missing /no/such.axf", rule.check("/no/such.axf", "file.exists"));
			// An empty path passes file.exists unless notnull is added.
			assertNull(rule.check("", "file.exists"));
			assertEquals("Missing ", rule.check("", "file.notnull.exists"));
			assertNull(rule.check(file.getPath(), "file.exists&&project.exists==issue10rules"));
			assertEquals("Missing Bar", rule.check(file.getPath(), "file.exists&&project.exists==Bar"));
			// A ticked checkbox applies its rule and fails on Bar, while an unticked one passes;
			// String.valueOf turns the null into null.
			assertEquals(List.of("Missing Bar", "null"), ui(() -> {
				List<String> results = new ArrayList<>();
				for (boolean ticked : new boolean[] { true, false }) {
					GadgetCheckbox box = new GadgetCheckbox("b", "Use Bar", ticked);
					box.createControl(shell, 2);
					results.add(String.valueOf(new ValidateGadget(box, "project.exists==Bar", fail).validate()));
				}
				return results;
			}));
		} finally {
			ui(() -> {
				shell.dispose();
				return null;
			});
			// Deleted together with its content, after the shell is gone.
			project.delete(true, null);
			file.delete();
		}
	}

	/**
	 * Takes a field value and rule text, and returns the validation message or null.
	 */
	interface Code3 {
		String check(String value, String rule);
	}
}
