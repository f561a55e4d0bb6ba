/*
 * Exercises the gui widgets inside a fresh 500×400 shell that each test opens and closes:
 * CRTListFieldEditor in its add modes, RegexListEditor, ColumnSelectorDialog, a
 * GenericColumnSorter subclass, StructuredViewSaver, TableResizer, CompositeModifier, and several
 * small cell and tooltip helpers. Input is simulated by sending SWT events straight to the widgets
 * through the Widgets helpers instead of real mouse or key input. When an action opens a modal
 * dialog, the action is queued with asyncExec, and the test thread waits for the dialog's shell,
 * fills it in and presses OK.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;
import static com.fenvavio.utils.tests.Widgets.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.gui.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** List field editors (gui J4), RegexListEditor and the column and widget tools (gui J5). */
public class WidgetsTest {
	/**
	 * Created fresh by openShell before each test and disposed by closeShell after it; every test
	 * adds its widgets to this shell.
	 */
	Shell shell;

	@BeforeEach
	void openShell() {
		shell = ui(() -> {
			Shell s = new Shell();
			s.setLayout(new GridLayout(3, false));
			s.setSize(500, 400);
			s.open();
			return s;
		});
	}

	@AfterEach
	void closeShell() {
		ui(() -> {
			shell.dispose();
			return null;
		});
	}

	/**
	 * The first SWT List found under root, or null.
	 */
	static org.eclipse.swt.widgets.List list(Composite root) {
		return find(root, org.eclipse.swt.widgets.List.class, l -> true);
	}

	/** Answers the text input dialog that the action on the UI thread opens. */
	static void answer(Runnable action, String title, String text) throws Exception {
		// Queued, because the action opens a modal dialog whose loop would block the thread
		// running it; shell(title) then waits for that dialog to appear.
		Display.getDefault().asyncExec(action);
		Shell input = shell(title);
		ui(() -> {
			find(input, Text.class, t -> true).setText(text);
			fire(button(input, IDialogConstants.OK_ID), SWT.Selection);
			return null;
		});
		// Waiting for disposal makes sure the action's modal loop has ended before the caller
		// checks its result.
		waitFor(input::isDisposed);
	}

	@Test
	void listFieldEditorAddsInEachModeAndKeepsKeyboardEditsAfterRestoreDefaults() throws Exception {
		PreferenceStore store = new PreferenceStore();
		// Entries are separated by ";" and each one is followed by it, so the default holds the
		// four items a, b, c and d.
		store.setDefault("k", "a;b;c;d;");
		// The project is created so that Folder Selection has something to pick; it is deleted in
		// finally.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("issue10list");
		project.create(null);
		project.open(null);
		try {
			CRTListFieldEditor text = ui(() -> {
				// With MODE_ADD_QUOTES the entered "x y" comes back wrapped in quotes, as the item
				// check below shows.
				CRTListFieldEditor e = new CRTListFieldEditor(shell, CRTListFieldEditor.TEXT_MODE | CRTListFieldEditor.MODE_ADD_QUOTES, "k", "Values:");
				e.setPreferenceStore(store);
				e.setNewObjectTitle("path");
				e.load();
				// Items 1 and 3 are selected before adding, to show that after the add only the
				// new item, index 4, stays selected.
				list(shell).setSelection(new int[] { 1, 3 });
				return e;
			});
			Button add = ui(() -> find(shell, Button.class, b -> "Add...".equals(b.getToolTipText())));
			answer(() -> fire(add, SWT.Selection), "path", "x y");
			waitFor(() -> list(shell).getItemCount() == 5);
			ui(() -> {
				org.eclipse.swt.widgets.List l = list(shell);
				assertArrayEquals(new String[] { "a", "b", "c", "d", "\"x y\"" }, l.getItems());
				assertArrayEquals(new int[] { 4 }, l.getSelectionIndices());
				text.loadDefault();
				l.select(0);
				// After loadDefault restores a to d, deleting the first item stores b;c;d;, so key
				// handling still works on the reloaded list.
				key(l, SWT.NONE, SWT.DEL);
				text.store();
				assertEquals("b;c;d;", store.getString("k"));
				text.loadDefault();
				// Ctrl+A selects all four items and Ctrl+C copies them; then only d is selected
				// and Ctrl+X removes it, storing a;b;c;.
				key(l, SWT.CTRL, 'a');
				assertEquals(4, l.getSelectionCount());
				key(l, SWT.CTRL, 'c');
				assertArrayEquals(new String[] { "a", "b", "c", "d" }, SWTUtils.getClipboardContents(shell));
				l.setSelection(3);
				key(l, SWT.CTRL, 'x');
				text.store();
				assertEquals("a;b;c;", store.getString("k"));
				text.loadDefault();
				// The cut left d on the clipboard; pasting into the reloaded list puts it at the
				// front, giving d;a;b;c;d;.
				key(l, SWT.CTRL, 'v');
				text.store();
				assertEquals("d;a;b;c;d;", store.getString("k"));
				return null;
			});
			String[] custom = new String[1];
			ui(() -> {
				Composite c = new Composite(shell, SWT.NONE);
				c.setLayout(new GridLayout(3, false));
				// In CUSTOM_MODE the add button asks the ICustomFieldEditor for the value, which
				// gets the message "Choose a workspace folder for cores:" built from the new
				// object title.
				CRTListFieldEditor e = new CRTListFieldEditor(c, CRTListFieldEditor.CUSTOM_MODE, "c", "Custom:", new ICustomFieldEditor() {
					public String getName() {
						return "Mine...";
					}

					public String getNewInputValue(Shell s, IWorkspaceRoot root, String message) {
						custom[0] = message;
						return "picked";
					}
				});
				e.setNewObjectTitle("cores");
				// No dialog opens in this mode, so the selection is fired directly and the picked
				// value appears at once.
				fire(find(c, Button.class, b -> "Add...".equals(b.getToolTipText())), SWT.Selection);
				assertArrayEquals(new String[] { "picked" }, list(c).getItems());
				assertEquals("Choose a workspace folder for cores:", custom[0]);
				Composite m = new Composite(shell, SWT.NONE);
				m.setLayout(new GridLayout(3, false));
				new CRTListFieldEditor(m, CRTListFieldEditor.DIR_MODE | CRTListFieldEditor.FILE_MODE, "m", "Both:");
				assertEquals(2, all(m, ToolBar.class, t -> true).size()); // add and edit drop down
				return null;
			});
			Composite ws = ui(() -> {
				Composite c = new Composite(shell, SWT.NONE);
				c.setLayout(new GridLayout(3, false));
				// WORKSPACE_CONTAINER_MODE opens a Folder Selection dialog, so the add is queued
				// and answered from the test thread.
				new CRTListFieldEditor(c, CRTListFieldEditor.WORKSPACE_CONTAINER_MODE, "w", "Folders:");
				Button b = find(c, Button.class, x -> "Add...".equals(x.getToolTipText()));
				Display.getDefault().asyncExec(() -> fire(b, SWT.Selection));
				return c;
			});
			Shell folders = shell("Folder Selection");
			ui(() -> {
				Tree tree = find(folders, Tree.class, t -> true);
				for (org.eclipse.swt.widgets.TreeItem item : tree.getItems())
					if (item.getText().equals("issue10list"))
						tree.setSelection(item);
				// Selection is fired after setSelection so the dialog picks up the chosen item
				// before OK is pressed.
				fire(tree, SWT.Selection);
				fire(button(folders, IDialogConstants.OK_ID), SWT.Selection);
				return null;
			});
			waitFor(() -> list(ws).getItemCount() == 1);
			// A picked workspace folder is stored as a workspace_loc variable rather than as a
			// file system path.
			assertEquals("${workspace_loc:/issue10list}", ui(() -> list(ws).getItem(0)));
		} finally {
			project.delete(true, null);
		}
	}

	@Test
	void listFieldEditorKeepsItsRowsOnAPageOfWiderFields() {
		ui(() -> {
			// A GRID page with a plain text field above the list editor; the checks show that the
			// list editor's label and button column share one row and that the list's right edge
			// lines up with the text field's.
			FieldEditorPreferencePage page = new FieldEditorPreferencePage(FieldEditorPreferencePage.GRID) {
				protected void createFieldEditors() {
					addField(new StringFieldEditor("s", "Name:", getFieldEditorParent()));
					addField(new CRTListFieldEditor("l", "Values:", getFieldEditorParent()));
				}
			};
			page.setPreferenceStore(new PreferenceStore());
			page.createControl(shell);
			shell.layout(true, true);
			Rectangle label = find(shell, Label.class, l -> "Values:".equals(l.getText())).getBounds();
			Rectangle buttons = find(shell, Button.class, b -> "Add...".equals(b.getToolTipText())).getParent().getBounds();
			Rectangle text = find(shell, Text.class, t -> true).getBounds();
			Rectangle values = list(shell).getBounds();
			// A tolerance of 1 pixel allows for integer halving of odd heights.
			assertEquals(label.y + label.height / 2, buttons.y + buttons.height / 2, 1); // one row
			assertEquals(text.x + text.width, values.x + values.width);
			return null;
		});
	}

	@Test
	void regexListEditorValidatesAndKeepsItsDoubleClickEditAfterRestoreDefaults() throws Exception {
		PreferenceStore store = new PreferenceStore();
		// The default loads two patterns, a.* and b, with a.* first, so selecting item 0 edits
		// a.*.
		store.setDefault("r", "a.*;b;");
		RegexListEditor editor = ui(() -> {
			RegexListEditor e = new RegexListEditor("r", "Patterns:", shell, "Java regular expressions");
			e.setPreferenceStore(store);
			e.loadDefault();
			list(shell).select(0);
			// DefaultSelection on the list is the double-click that opens the edit dialog; it is
			// queued because the dialog is modal.
			Display.getDefault().asyncExec(() -> fire(list(shell), SWT.DefaultSelection));
			return e;
		});
		Shell input = shell("Regular expression");
		ui(() -> {
			Text text = find(input, Text.class, t -> "a.*".equals(t.getText()));
			// Trace: "([a" does not compile and disables OK, an empty text shows a prompt, and
			// "c;d+" is valid although it contains the separator.
			text.setText("([a");
			assertTrue(shows(input, "Not a valid regular expression."));
			assertFalse(button(input, IDialogConstants.OK_ID).isEnabled());
			text.setText("");
			assertTrue(shows(input, "Enter a regular expression."));
			text.setText("c;d+");
			fire(button(input, IDialogConstants.OK_ID), SWT.Selection);
			return null;
		});
		waitFor(() -> list(shell).getItem(0).equals("c;d+"));
		ui(() -> {
			editor.store();
			list(shell).removeAll();
			editor.load();
			assertArrayEquals(new String[] { "c;d+", "b" }, list(shell).getItems());
			return null;
		});
		// Stored with the semicolon escaped as \; so it is not read as a separator; parse drops
		// the empty entry between ;; and the trailing newline.
		assertEquals("c\\;d+;b;", store.getString("r"));
		assertArrayEquals(new String[] { "x", "y" }, RegexListEditor.parse("x;;y\n"));
	}

	/**
	 * Each row is a String[]; the label provider of column i shows element[i], and each column
	 * starts 80 pixels wide.
	 */
	TableViewer table(Composite parent, String... names) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		for (int i = 0; i < names.length; i++) {
			int column = i;
			TableViewerColumn c = new TableViewerColumn(viewer, SWT.NONE);
			c.getColumn().setText(names[i]);
			c.getColumn().setWidth(80);
			c.setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					return ((String[]) element)[column];
				}
			});
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		return viewer;
	}

	@Test
	void columnSelectorShowsAHiddenTableColumnAgain() throws Exception {
		TableViewer viewer = ui(() -> {
			Composite holder = new Composite(shell, SWT.NONE);
			holder.setLayoutData(new GridData(400, 200));
			TableColumnLayout layout = new TableColumnLayout();
			holder.setLayout(layout);
			TableViewer v = table(holder, "Name", "Size");
			layout.setColumnData(v.getTable().getColumn(0), new ColumnWeightData(5, 5, true));
			// A weight of 0 with a minimum width of 0 makes the Size column start at width 0, so
			// the selector shows it unticked.
			layout.setColumnData(v.getTable().getColumn(1), new ColumnWeightData(0, 0, true));
			shell.layout(true, true);
			return v;
		});
		ColumnSelectorDialog dlg = ui(() -> new ColumnSelectorDialog(null, viewer, "Files"));
		Table rows = ui(() -> {
			// Not blocking lets open() return, so the test can go on driving the dialog.
			dlg.setBlockOnOpen(false);
			dlg.open();
			assertTrue(shows(dlg.getShell(), "Columns of Files") && shows(dlg.getShell(), "Tick the columns to show in Files."));
			return find(dlg.getShell(), Table.class, t -> true);
		});
		waitFor(() -> rows.getItem(0).getChecked() && !rows.getItem(1).getChecked());
		ui(() -> {
			TableItem size = rows.getItem(1);
			assertEquals("Size", size.getText());
			// setChecked fires no event of its own, so the Selection event with detail CHECK that
			// a user's click would send is sent by hand.
			size.setChecked(true);
			Event e = new Event();
			e.item = size;
			e.detail = SWT.CHECK;
			rows.notifyListeners(SWT.Selection, e);
			return null;
		});
		Thread.sleep(300);
		waitFor(() -> rows.getItem(1).getChecked());
		// Ticking the row gives the hidden column a width again.
		assertTrue(ui(() -> viewer.getTable().getColumn(1).getWidth()) > 0);
		ui(dlg::close);
	}

	/**
	 * Compares the column strings at index what; the super call passes column index 0.
	 */
	static class Sorter extends GenericColumnSorter {
		Sorter(TableViewer viewer, TableColumn column) {
			super(viewer, column, 0);
		}

		protected int doCompare(Viewer viewer, Object e1, Object e2, int what) {
			return ((String[]) e1)[what].compareTo(((String[]) e2)[what]);
		}
	}

	@Test
	void columnSorterCyclesAscendingDescendingNone() {
		ui(() -> {
			TableViewer viewer = table(shell, "Name");
			viewer.setInput(new String[][] { { "b" }, { "a" }, { "c" } });
			TableColumn column = viewer.getTable().getColumn(0);
			// The sorter takes over this column's header clicks.
			new Sorter(viewer, column);
			List<String> orders = new ArrayList<>();
			for (int click = 0; click < 4; click++) {
				fire(column, SWT.Selection);
				StringBuilder order = new StringBuilder();
				for (TableItem item : viewer.getTable().getItems())
					order.append(item.getText());
				orders.add(order + " " + viewer.getTable().getSortDirection());
			}
			// Trace with rows b, a, c: the first click sorts a, b, c (SWT.DOWN), the second c, b,
			// a (SWT.UP), the third restores b, a, c with no direction, and the fourth starts
			// over.
			assertEquals(List.of("abc " + SWT.DOWN, "cba " + SWT.UP, "bac " + SWT.NONE, "abc " + SWT.DOWN), orders);
			return null;
		});
	}

	@Test
	void viewSaverWritesTablesAndTreesAsCsvAndTsv() throws Exception {
		File file = File.createTempFile("issue10", ".csv");
		try {
			ui(() -> {
				TableViewer viewer = table(shell, "Name", "Size");
				viewer.setInput(new String[][] { { "a", "1" } });
				StructuredViewSaver saver = new StructuredViewSaver(viewer);
				// Writes a header row and then the data, with a separator after every field
				// including the last.
				assertTrue(saver.dump(file.getPath(), false, StructuredViewSaver.FORMAT_CSV));
				assertEquals("Name,Size,\na,1,\n", Files.readString(file.toPath()));
				// With append true, the TSV dump follows the earlier CSV content in the same file.
				assertTrue(saver.dump(file.getPath(), true, StructuredViewSaver.FORMAT_TSV));
				assertEquals("Name,Size,\na,1,\nName\tSize\t\na\t1\t\n", Files.readString(file.toPath()));
				// An unwritable path yields false rather than an exception.
				assertFalse(saver.dump("/no/such/dir/x.csv", false, StructuredViewSaver.FORMAT_CSV));
				TreeViewer tree = new TreeViewer(shell);
				new TreeViewerColumn(tree, SWT.NONE).getColumn().setText("Name");
				tree.setContentProvider(new ITreeContentProvider() {
					public Object[] getElements(Object input) {
						return new Object[] { "root" };
					}

					public Object[] getChildren(Object parent) {
						return parent.equals("root") ? new Object[] { "leaf" } : new Object[0];
					}

					public Object getParent(Object element) {
						return element.equals("leaf") ? "root" : null;
					}

					public boolean hasChildren(Object element) {
						return element.equals("root");
					}
				});
				tree.setLabelProvider(new LabelProvider());
				tree.setInput("in");
				// Expanding first makes the leaf's item exist; the tree dump adds a Depth column
				// with 0 for root and 1 for leaf.
				tree.expandAll();
				assertTrue(new StructuredViewSaver(tree).dump(file.getPath(), false, StructuredViewSaver.FORMAT_CSV));
				assertEquals("Name,Depth,\nroot,0,\nleaf,1,\n", Files.readString(file.toPath()));
				return null;
			});
		} finally {
			file.delete();
		}
	}

	@Test
	void tableResizerFollowsTheContainerWhileResizing() throws Exception {
		ui(() -> {
			Composite c = new Composite(shell, SWT.NONE);
			c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			Table table = new Table(c, SWT.BORDER);
			for (int i = 0; i < 2; i++)
				new TableColumn(table, SWT.NONE);
			shell.layout(true, true);
			// Right after construction the table fills the client area of c; it follows the
			// container's resizes until setResizing(false) is called.
			TableResizer resizer = new TableResizer(c, table, new int[] { 1, 3 }, 0);
			assertEquals(new Point(c.getClientArea().width, c.getClientArea().height), table.getSize());
			c.setLayoutData(new GridData(200, 100));
			shell.layout(true, true);
			assertEquals(new Point(200, 100), table.getSize());
			resizer.setResizing(false);
			c.setLayoutData(new GridData(300, 150));
			shell.layout(true, true);
			// With resizing off, the table keeps 200×100 although c grows to 300×150.
			assertEquals(new Point(200, 100), table.getSize());
			return null;
		});
	}

	@Test
	void tableResizerKeepsItsRatiosUntilTheUserDragsAColumn() throws Exception {
		ui(() -> {
			Composite c = new Composite(shell, SWT.NONE);
			c.setLayoutData(new GridData(300, 100));
			Table table = new Table(c, SWT.BORDER);
			for (int i = 0; i < 3; i++)
				new TableColumn(table, SWT.NONE).setText("Column " + i);
			shell.layout(true, true);
			// Weights {2, -1, 1}: column 1 is packed and keeps its packed width, while columns 0
			// and 2 share the rest 2:1 within 2 pixels.
			new TableResizer(c, table, new int[] { 2, -1, 1 }, 0);
			TableColumn[] col = table.getColumns();
			int packed = col[1].getWidth();
			assertTrue(col[2].getWidth() > 50 && Math.abs(col[0].getWidth() - 2 * col[2].getWidth()) <= 2);
			c.setLayoutData(new GridData(480, 100));
			shell.layout(true, true);
			assertEquals(packed, col[1].getWidth());
			assertTrue(col[2].getWidth() > 100 && Math.abs(col[0].getWidth() - 2 * col[2].getWidth()) <= 2);
			// After a drag makes columns 0 and 2 equal, a resize keeps them equal, so the resizer
			// works from the current widths rather than the original 2:1 weights.
			col[0].setWidth(col[2].getWidth()); // a user's drag: columns 0 and 2 now alike
			c.setLayoutData(new GridData(300, 100));
			shell.layout(true, true);
			assertEquals(col[0].getWidth(), col[2].getWidth(), 2);
			// With weights {-1, 0, -1}, column 1 gets width 0 and the other two columns get widths
			// above 0.
			new TableResizer(c, table, new int[] { -1, 0, -1 }, 0); // fixed widths only
			assertTrue(col[0].getWidth() > 0 && col[1].getWidth() == 0 && col[2].getWidth() > 0);
			return null;
		});
	}

	@Test
	void compositeModifierHidesAndDisablesPickedControlsAndTracesWidths() throws Exception {
		// System.out, tracing and test mode are changed below and all put back in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		try {
			ui(() -> {
				Composite c = new Composite(shell, SWT.NONE);
				c.setLayout(new GridLayout());
				Button one = new Button(c, SWT.PUSH);
				one.setText("One");
				one.setLayoutData(new GridData());
				Group group = new Group(c, SWT.NONE);
				group.setText("G");
				group.setLayout(new GridLayout());
				Text text = new Text(group, SWT.BORDER);
				text.setData("field");
				Combo combo = new Combo(group, SWT.READ_ONLY);
				combo.setData("choice");
				one.setSize(70, 20);
				// With test mode off, modify only acts; test mode on makes it check each Detail's
				// expected text against the control it finds.
				CompositeModifier.setTestMode(false);
				Reporter.setTracing(Activator.getDefault().getPluginID(), true);
				System.setOut(new PrintStream(trace, true));
				CompositeModifier modifier = new CompositeModifier(c);
				// The numbers 1, 2 and 3 pick One, the group G and the text field, a depth-first
				// count of c's controls from 1; the other two Details pick controls by class and
				// data key.
				modifier.modify(new CompositeModifier.Detail[] { new CompositeModifier.Detail(CompositeModifier.HIDE_CONTROL, 1, "One"),
						new CompositeModifier.Detail(CompositeModifier.DISABLE_CONTROL, Text.class, "field", null),
						new CompositeModifier.Detail(CompositeModifier.DISABLE_CONTROL, Combo.class, "choice", null) });
				assertFalse(one.getVisible());
				// Hiding also sets GridData.exclude, so the layout frees the button's space.
				assertTrue(((GridData) one.getLayoutData()).exclude);
				assertFalse(text.getEnabled());
				assertFalse(combo.getEnabled());
				assertTrue(group.getEnabled());
				assertEquals(text, modifier.find(new CompositeModifier.Detail(CompositeModifier.NULL, 3)));
				CompositeModifier.setTestMode(true);
				Exception e = assertThrows(Exception.class,
						() -> modifier.modify(new CompositeModifier.Detail[] { new CompositeModifier.Detail(CompositeModifier.HIDE_CONTROL, 2, "H") }));
				// Index 2 is the group G, so the expected text H does not match and test mode
				// throws.
				assertTrue(e.getMessage().contains("Expecting H, Found G"));
				return null;
			});
		} finally {
			System.setOut(out);
			Reporter.setTracing(Activator.getDefault().getPluginID(), false);
			CompositeModifier.setTestMode(Activator.getDefault().isDebugging());
		}
		// The trace line names the button and its width of 70 set by setSize.
		assertTrue(trace.toString().contains("0/1 Button One (true) width=70"), trace.toString());
	}

	@Test
	void smallWidgets() throws Exception {
		List<String> links = new ArrayList<>();
		TableViewer viewer = ui(() -> {
			TableViewer v = table(shell, "Name", "On");
			v.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			v.getTable().getColumn(0).setWidth(100);
			TableViewerColumn check = new TableViewerColumn(v, v.getTable().getColumn(1));
			// The checked and unchecked rows must get images with different pixel data.
			check.setLabelProvider(new EmulatedNativeCheckBoxLabelProvider(v) {
				protected boolean isChecked(Object element) {
					return ((String[]) element)[1].equals("y");
				}

				protected boolean isEnabled(Object element) {
					return true;
				}
			});
			new TableViewerColumn(v, v.getTable().getColumn(0)).setLabelProvider(new ColumnLabelProvider() {
				public String getText(Object element) {
					return ((String[]) element)[0];
				}

				public String getToolTipText(Object element) {
					return "see <a>docs</a>";
				}
			});
			// Tooltip text containing an anchor is shown as a Link, and selecting the link hands
			// its text to links::add.
			LinkToolTip.enableFor(v, ToolTip.NO_RECREATE, links::add);
			v.setInput(new String[][] { { "a", "y" }, { "b", "n" } });
			shell.layout(true, true);
			TableItem[] items = v.getTable().getItems();
			assertNotNull(items[0].getImage(1));
			assertFalse(Arrays.equals(items[0].getImage(1).getImageData().data, items[1].getImage(1).getImageData().data));
			return v;
		});
		Link[] link = new Link[1];
		// Hovering is repeated on each poll until some shell holds the tooltip's Link.
		waitFor(() -> {
			Rectangle cell = viewer.getTable().getItem(0).getBounds(0);
			Event hover = new Event();
			hover.x = cell.x + 5;
			hover.y = cell.y + 5;
			viewer.getTable().notifyListeners(SWT.MouseHover, hover);
			for (Shell s : Display.getDefault().getShells())
				if (link[0] == null && !s.isDisposed())
					link[0] = find(s, Link.class, l -> l.getText().equals("see <a>docs</a>"));
			return link[0] != null;
		});
		ui(() -> {
			Event e = new Event();
			// e.text carries the anchor text, as a click on the anchor would.
			e.text = "docs";
			link[0].notifyListeners(SWT.Selection, e);
			assertEquals(List.of("docs"), links);
			SWTUtils.copyArrayToClipboard(shell, new String[] { "x", "y" });
			assertArrayEquals(new String[] { "x", "y" }, SWTUtils.getClipboardContents(shell));
			// The standard composite gets a GridLayout of 3 columns and spans 3 columns of its
			// parent.
			Composite standard = SWTUtils.createStandardComposite(shell, 3);
			assertEquals(3, ((GridLayout) standard.getLayout()).numColumns);
			assertEquals(3, ((GridData) standard.getLayoutData()).horizontalSpan);
			return null;
		});
		List<String> events = new ArrayList<>();
		ui(() -> {
			ViewerCell cell = viewer.getCell(new Point(viewer.getTable().getItem(1).getBounds(0).x + 5, viewer.getTable().getItem(1).getBounds(0).y + 2));
			viewer.getTable().addListener(SWT.MouseDoubleClick, e -> events.add("double"));
			AbstractCursor cursor = new AbstractCursor(viewer, SWT.NONE) {
				protected void paint(Event event) {
					events.add("paint");
				}

				public boolean forceFocus() {
					events.add("focus");
					return super.forceFocus();
				}
			};
			// The activation time is 1000 plus the double-click time, so the MouseDown at 1001
			// falls inside it and the table's MouseDoubleClick listener is called.
			cursor.setSelection(cell, 1000);
			assertEquals(cell.getBounds(), cursor.getBounds());
			assertEquals(1000 + Display.getDefault().getDoubleClickTime(), cursor.getActivationTime());
			key(cursor, SWT.NONE, SWT.ARROW_DOWN);
			// After the arrow key, the viewer's selection is the b row.
			assertArrayEquals(new String[] { "b", "n" }, (String[]) viewer.getStructuredSelection().getFirstElement());
			Event down = new Event();
			down.time = 1001;
			cursor.notifyListeners(SWT.MouseDown, down);
			assertTrue(events.contains("double"));
			events.clear();
			fire(viewer.getTable(), SWT.FocusIn); // the viewer gets the focus: the visible cursor takes it
			assertEquals(List.of("focus"), events);
			return null;
		});
		for (int style : new int[] { SWT.READ_ONLY, SWT.NONE }) {
			boolean dropped = ui(() -> {
				// Each style gets its own editor, opened by a single-click activation on the first
				// row's second cell.
				CustomActivatedComboBoxCellEditor editor = new CustomActivatedComboBoxCellEditor(viewer.getTable(), new String[] { "x", "y" }, style);
				Rectangle bounds = viewer.getTable().getItem(0).getBounds(1);
				editor.getControl().setBounds(bounds);
				editor.getControl().setVisible(true);
				Event click = new Event();
				click.widget = viewer.getTable();
				click.count = 1;
				editor.activate(new ColumnViewerEditorActivationEvent(viewer.getCell(new Point(bounds.x + 2, bounds.y + 2)), new MouseEvent(click)));
				CCombo combo = (CCombo) editor.getControl();
				boolean[] shown = new boolean[1];
				// Queued so it runs after events that activation queued; the readAndDispatch loop
				// runs them all.
				Display.getDefault().asyncExec(() -> shown[0] = combo.getListVisible());
				while (Display.getDefault().readAndDispatch())
					;
				// Disposed here so the next style starts without the previous combo.
				combo.dispose();
				return shown[0];
			});
			// Only the READ_ONLY editor drops its list down on activation.
			assertEquals(style == SWT.READ_ONLY, dropped);
		}
	}
}
