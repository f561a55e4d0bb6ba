/*
 * Shows the columns of a tree or table viewer in a checkbox table, one row per column, and lets
 * the user show or hide them. The viewer passed to the constructor becomes the table's input:
 * ContentProvider returns its live column widgets and LabelProvider renders each row. Checking a
 * row changes the column's weight data in the parent's column layout and lays it out again.
 * doChange then re-derives every row's check state from whether its column still has a width above
 * zero. Static helpers save and restore column widths in a memento, keyed by header text, but only
 * when isSupported allows it.
 */
package com.fenvavio.utils.gui;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.help.HelpContextHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.progress.UIJob;

/**
 * Dialog used to select and determine the columns and order of an elements list
 * 
 */
public class ColumnSelectorDialog extends TitleAreaDialog implements HelpListener {

    /**
     * Empty string member variable
     */
    private static final String EMPTY_STRING = "";

    /**
     * Provides content for the columns
     * 
     */
    public static class ContentProvider implements IStructuredContentProvider {

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ITreeContentProvider#dispose()
         */
        @Override
        public void dispose() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang
         * .Object)
         */
        @Override
        public Object[] getElements(Object inputElement) {
            // The input is the configured viewer itself, so each row's element is a TreeColumn or
            // TableColumn widget rather than a model object; any other input yields an empty
            // table.
            if (inputElement instanceof TreeViewer) {
                TreeViewer tv = (TreeViewer) inputElement;
                return tv.getTree().getColumns();
            }
            if (inputElement instanceof TableViewer) {
                TableViewer tv = (TableViewer) inputElement;
                return tv.getTable().getColumns();
            }
            return new Object[0];
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse
         * .jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Provides the labels for the columns
     * 
     */
    public static class LabelProvider extends ColumnLabelProvider {

        /**
         * Type of information to display for the element
         */
        int type;

        /**
         * Constructor
         * 
         * @param type
         */
        public LabelProvider(int type) {
            // Type 0 renders the column header text and type 1 its width in pixels; any other
            // value falls through to null.
            this.type = type;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object object) {
            // Example: a TreeColumn 120 pixels wide rendered with type 1 gives the text "120".
            if (object instanceof TreeColumn) {
                switch (type) {

                    case 0:
                        return ((TreeColumn) object).getText();
                    case 1:
                        return Integer.toString(((TreeColumn) object).getWidth());
                    default:
                        break;
                }
            }
            if (object instanceof TableColumn) {
                switch (type) {

                    case 0:
                        return ((TableColumn) object).getText();
                    case 1:
                        return Integer.toString(((TableColumn) object).getWidth());
                    default:
                        break;
                }
            }

            // Reached for an unknown type or for an element that is neither column kind.
            return null;
        }
    }

    /**
     * Flag defining if this is supported on the platform
     */
    public static boolean SUPPORTED = isSupported();

    /**
     * This is supported on the platform
     * 
     * @return True if supported, false otherwise
     */
    public static boolean isSupported() {
        // Because this returns false, SUPPORTED is false, both memento methods return before
        // touching the viewer, and getTitle and getDescription always append their extra message.
        return false;
    }

    /**
     * Saves the information on the viewer and persists it into the memento
     * 
     * @param viewer
     * @param memento
     */
    public static void getColumnProperties(final ColumnViewer viewer, final IMemento memento) {
        if (!isSupported()) {
            return;
        }

        if (viewer instanceof TreeViewer) {

            Tree tree = ((TreeViewer) viewer).getTree();
            if (tree == null || tree.isDisposed()) {
                return;
            }
            // Each width is stored under Utils.mapName of the header text, so two columns with the
            // same header text map to the same key.
            TreeColumn[] tc = tree.getColumns();
            for (TreeColumn element : tc) {

                String key = element.getText();
                memento.putInteger(Utils.mapName(key), element.getWidth());
            }
        }
        else if (viewer instanceof TableViewer) {

            Table table = ((TableViewer) viewer).getTable();
            if (table == null || table.isDisposed()) {
                return;
            }
            TableColumn[] tc = table.getColumns();
            for (TableColumn element : tc) {

                String key = element.getText();
                memento.putInteger(Utils.mapName(key), element.getWidth());
            }
        }
    }

    /**
     * Capability description
     * 
     * @return String describing the test opportunity
     */
    public static String getDescription() {

        // Builds the text from message ColumnSelectorDialog.2 and appends ColumnSelectorDialog.3
        // whenever isSupported is false.
        return Messages.getString("ColumnSelectorDialog.2") + (isSupported() ? EMPTY_STRING : Messages.getString("ColumnSelectorDialog.3")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns an image descriptor representative of this capability
     * 
     * @return Activator#getImageDescriptor(String)
     */
    public static ImageDescriptor getImageDescriptor() {
        // The image is looked up under the key "chooser" through the plugin activator.
        return Activator.getDefault().getImageDescriptor("chooser");
    }

    /**
     * Capability title
     * 
     * @return Title describing the opportunity
     */
    public static String getTitle() {

        // Same pattern as getDescription, using messages ColumnSelectorDialog.0 and
        // ColumnSelectorDialog.1.
        return Messages.getString("ColumnSelectorDialog.0") + (isSupported() ? EMPTY_STRING : Messages.getString("ColumnSelectorDialog.1")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sets the information of the viewer from an existing memento
     * 
     * @param viewer
     * @param memento
     */
    public static void setColumnProperties(final ColumnViewer viewer, final IMemento memento) {
        if (!isSupported()) {
            return;
        }

        if (viewer instanceof TreeViewer) {

            Tree tree = ((TreeViewer) viewer).getTree();
            if (tree != null) {
                TreeColumn[] tc = tree.getColumns();
                for (TreeColumn element : tc) {

                    String key = element.getText();
                    // Keys are built the same way as in getColumnProperties, so a width saved for
                    // a header is restored to the column with the same header text.
                    Integer val = memento.getInteger(Utils.mapName(key));
                    // getInteger gives null for a key that was never stored, so columns absent
                    // from the memento keep their current width.
                    if (val != null) {

                        int width = val.intValue();
                        element.setWidth(width);
                    }
                }
            }
        }
        else if (viewer instanceof TableViewer) {

            Table table = ((TableViewer) viewer).getTable();
            if (table != null) {
                TableColumn[] tc = table.getColumns();
                for (TableColumn element : tc) {

                    String key = element.getText();
                    Integer val = memento.getInteger(Utils.mapName(key));
                    if (val != null) {

                        int width = val.intValue();
                        element.setWidth(width);
                    }
                }
            }
        }
    }

    /**
     * Column id used to obtain help
     */
    String helpContextID = null;

    /**
     * Viewer being configured
     */
    ColumnViewer viewer = null;

    /**
     * Column names and type to display
     */
    ColumnInfo[] columnInfo = {

        new ColumnInfo(Messages.getString("ColumnSelectorDialog.4"), 1, 0) }; //$NON-NLS-1$

    /**
     * Table holding the elements to be configured
     */
    CheckboxTableViewer tableViewer;

    /**
     * Dialog title message
     */
    private static final String TITLE = Messages.getString("ColumnSelectorDialog.5"); //$NON-NLS-1$

    /**
     * Dialog information message
     */
    private static final String MESSAGE = Messages.getString("ColumnSelectorDialog.6"); //$NON-NLS-1$

    /**
     * Viewer name
     */
    String viewerName;

    /**
     * Constructor
     * 
     * @param shell
     * @param view
     *            Viewer with columns being managed
     */
    public ColumnSelectorDialog(Shell shell, ColumnViewer view, String name) {
        super(shell);

        // Only references are kept here; no widgets exist until the dialog is opened and
        // createContents runs.
        viewer = view;
        viewerName = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse
     * .swt.widgets.Composite)
     */
    @Override
    public Control createContents(Composite parent) {

        Control control = super.createContents(parent);
        setHelpAvailable(false);
        // TITLE and MESSAGE are format patterns into which the viewer name is substituted, so they
        // are set only after super.createContents has built the title area.
        setTitle(String.format(TITLE, viewerName));
        setMessage(String.format(MESSAGE, viewerName));

        return control;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite main = (Composite) super.createDialogArea(parent);
        int columns = 2;
        Composite comp = SWTUtils.createStandardComposite(main, columns);

        // Sets a two-column grid with unequal widths and 10 pixels of vertical spacing on the
        // composite.
        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = false;
        layout.numColumns = columns;
        layout.verticalSpacing = 10;
        comp.setLayout(layout);

        GridData gd = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(gd);
        comp.setFont(parent.getFont());

        // createTable installs a TableColumnLayout and new layout data on comp, replacing the
        // GridLayout set just above.
        this.tableViewer = createTable(comp);

        tableViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                boolean checked = event.getChecked();
                // Checking gives weight 5 with a minimum width of 5; unchecking gives weight 0
                // with minimum 0, which collapses the column.
                int weight = checked ? 5 : 0;
                Object obj = event.getElement();
                if (obj instanceof TreeColumn) {
                    TreeColumn tc = (TreeColumn) obj;
                    Tree tree = tc.getParent();
                    // Column data is changed only when the tree's parent uses a TreeColumnLayout,
                    // because that layout owns the column widths; otherwise the width stays as it
                    // was.
                    Layout layout = tree.getParent().getLayout();
                    if (layout instanceof TreeColumnLayout) {
                        ((TreeColumnLayout) layout).setColumnData(tc, new ColumnWeightData(weight, weight, true));
                        // The layout is redone immediately so the new weight turns into an actual
                        // column width before doChange reads the widths.
                        tree.getParent().layout(true);
                    }
                } else if (obj instanceof TableColumn) {
                    TableColumn tc = (TableColumn) obj;
                    if (tc.getWidth() == 0) {
                        Table table = tc.getParent();
                        Layout layout = table.getParent().getLayout();
                        if (layout instanceof TableColumnLayout) {
                            ((TableColumnLayout) layout).setColumnData(tc, new ColumnWeightData(weight, weight, true));
                            table.getParent().layout(true);
                        }
                    }
                }
                // The check state shown is always re-derived from the real widths, so a row whose
                // column did not change width returns to its earlier state.
                doChange(tableViewer);
            }
        });

        // Setting the viewer as input makes ContentProvider list its columns; this has to come
        // after createTable has installed the content provider.
        tableViewer.setInput(viewer);

        // Sets the initial check marks from the current widths once the rows exist.
        doChange(this.tableViewer);

        // The help listener is registered only when setHelpContextID was called before the dialog
        // area was built, that is, before the dialog opened.
        if (this.helpContextID != null) {
            main.addHelpListener(this);
            setHelpAvailable(true);
        } else {
            setHelpAvailable(false);
        }

        // The inner composite is returned, not the composite from the superclass.
        return comp;
    }

    /**
     * Creates the table TableViewer to choose columns and the order.
     * 
     * @param tableComp
     * @return TableViewer maintaining the columns and order.
     */
    public CheckboxTableViewer createTable(Composite tableComp) {
        // CHECK style is needed for CheckboxTableViewer to show checkboxes, and SINGLE allows only
        // one row to be selected at a time.
        Table table = new Table(tableComp, SWT.CHECK | SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        tableComp.setLayoutData(gridData);

        TableColumnLayout layout = new TableColumnLayout();
        tableComp.setLayout(layout);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        CheckboxTableViewer cbtTable = new CheckboxTableViewer(table);

        // One table column is created per ColumnInfo entry; with the single default entry the
        // table shows only header text, because that entry uses label type 0.
        for (ColumnInfo element : columnInfo) {

            TableViewerColumn tvc = new TableViewerColumn(cbtTable, SWT.NONE);
            TableColumn tableColumn = tvc.getColumn();
            tableColumn.setText(element.header);

            tableColumn.setResizable(true);
            tableColumn.setMoveable(true);
            // The weight is the column's relative share of the table width within
            // TableColumnLayout, and the true flag keeps it resizable.
            layout.setColumnData(tableColumn, new ColumnWeightData(element.weight, true));
            tvc.setLabelProvider(new LabelProvider(element.type));
        }

        // Hash lookup maps elements to rows through a hash table; here the elements are column
        // widgets.
        cbtTable.setUseHashlookup(true);
        cbtTable.setContentProvider(new ContentProvider());
        // Enables per-cell tooltips from the label providers, reusing a single tooltip instead of
        // recreating it for each cell.
        ColumnViewerToolTipSupport.enableFor(cbtTable, ColumnViewerToolTipSupport.NO_RECREATE);

        return cbtTable;
    }

    /**
     * Ensures the checkbox alignment with the view
     * 
     * @param viewer
     */
    private void doChange(final CheckboxTableViewer viewer) {
        // The work is scheduled on the UI thread rather than run inline, so it reads column widths
        // only after the current event handling has returned.
        UIJob job = new UIJob(getClass().getSimpleName() + "#doChange()") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {

                TableItem[] items = viewer.getTable().getItems();
                for (TableItem item : items) {

                    Object obj = item.getData();
                    if (obj instanceof TreeColumn) {
                        // A row is checked exactly when its column is wider than 0 pixels; for
                        // example, a column of width 0 shows unchecked and one of width 80 shows
                        // checked.
                        item.setChecked(((TreeColumn) obj).getWidth() > 0);
                    } else if (obj instanceof TableColumn) {
                        item.setChecked(((TableColumn) obj).getWidth() > 0);
                    }
                }

                return Status.OK_STATUS;
            }
        };
        // A system job does not appear in the progress views.
        job.setSystem(true);
        job.schedule();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.swt.events.HelpListener#helpRequested(org.eclipse.swt.events
     * .HelpEvent)
     */
    @Override
    public void helpRequested(HelpEvent helpEvent) {
        // This listener is registered only when helpContextID was non-null, so the stored id is
        // passed straight through.
        HelpContextHelper.displayHelp(helpContextID);
    }

    /**
     * Allows this dialog to display as necessary help information based on the
     * given help id
     * 
     * @param helpContextID
     */
    public void setHelpContextID(String helpContextID) {
        // Takes effect only if it is called before the dialog area is created.
        this.helpContextID = helpContextID;
    }
}
