package com.fenvavio.utils.gui;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

/**
 * A field editor for a list type preference. It shows a list of items with
 * buttons to add, edit, remove and move entries. This is a complex FieldEditor
 * as it allows a variety of different 'modes': Text, Path to a resource
 * (directory, file or resource).
 */
public class CRTListFieldEditor extends ListEditor {
    private static final String QUOTE = "\""; //$NON-NLS-1$

    /* Text entry */
    public static final int TEXT_MODE = 1;

    /**
     * The field editor contains Workspace 'containers' (e.g. folders or
     * projects created within the scope of the workspace).
     */
    public static final int WORKSPACE_CONTAINER_MODE = 2;

    /**
     * The field editor contains 'containers' selected from the workspace, stored
     * as plain paths
     */
    public static final int CONTAINER_MODE = 4;

    /**
     * The field editor contains File system directories
     */
    public static final int DIR_MODE = 8;

    /**
     * The field editor contains 'Workspace' resources e.g. files and/or folders
     * within the Workspace.
     */
    public static final int RESOURCE_MODE = 16;

    /**
     * The field editor contains file system files
     **/
    public static final int FILE_MODE = 32;

    /**
     * Custom mode uses a user-defined extension to  present things to the user.
     */
    public static final int CUSTOM_MODE = 32768;

    private static final int COMPLEX_ADD = 0;
    private static final int COMPLEX_UPDATE = 1;

    private static class ModeName {
        int mode;
        String name;

        ModeName(int mode, String name) {
            this.mode = mode;
            this.name = name;
        }
    }

    private static final ModeName[] modeLabels = {
        new ModeName(CRTListFieldEditor.TEXT_MODE,
                Messages.getString("CRTListFieldEditor.5")), //$NON-NLS-1$
        new ModeName(CRTListFieldEditor.WORKSPACE_CONTAINER_MODE,
                Messages.getString("CRTListFieldEditor.6")), //$NON-NLS-1$
        new ModeName(CRTListFieldEditor.CONTAINER_MODE,
                Messages.getString("CRTListFieldEditor.6")), //$NON-NLS-1$
        new ModeName(CRTListFieldEditor.DIR_MODE,
                Messages.getString("CRTListFieldEditor.7")), //$NON-NLS-1$
        new ModeName(CRTListFieldEditor.RESOURCE_MODE,
                Messages.getString("CRTListFieldEditor.12")), //$NON-NLS-1$
        new ModeName(CRTListFieldEditor.FILE_MODE,
                Messages.getString("CRTListFieldEditor.14")), //$NON-NLS-1$
        new ModeName(CRTListFieldEditor.CUSTOM_MODE,
                null), // The name for the custom mode comes from the custom editor
    };

    /*
     * Mask for mode type. Note that the MODE_ADD_QUOTES flag is outside the type
     * mask.
     */
    public static final int MODE_TYPE_MASK = 0xFFFF;

    /*
     * Flag for mode add quotes: new entries that are not already quoted are
     * surrounded with quotes (") so that paths with spaces in them survive.
     */
    public static final int MODE_ADD_QUOTES = 0x10000;

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    public static final String PREF_PAGE_LIST_SEPARATOR = ";"; //$NON-NLS-1$

    public static final String VALUES_LABEL = "Values"; //$NON-NLS-1$

    /** The editor type that this ListFieldEditor will supply */
    protected int mode;

    private boolean addQuotes = false;

    protected ICustomFieldEditor customEditor = null;

    /**
     * Create a new List Field Editor in the style specified, with the 'Values'
     * label
     */
    public CRTListFieldEditor(Composite parent, int mode, String name, String labelText) {
        this(parent, mode, name, labelText, null);
    }

    /**
     * Create a new List Field Editor in the style specified, with a custom label
     * and a custom editor
     */
    public CRTListFieldEditor(Composite parent, int mode, String name, String labelText, ICustomFieldEditor editor) {
        // The low 16 bits hold the set of data-source modes. The quote flag sits just above that
        // range and is split off into addQuotes here.
        this.mode = mode & MODE_TYPE_MASK;
        this.addQuotes = ((mode & MODE_ADD_QUOTES) == MODE_ADD_QUOTES);
        this.customEditor = editor;
        // A null label falls back to "Values".
        init(name, labelText == null ? VALUES_LABEL : labelText);
        createControl(parent);
    }

    /**
     * Create a new List Field Editor in text mode
     */
    public CRTListFieldEditor(String name, String labelText, Composite parent) {
        this(parent, CRTListFieldEditor.TEXT_MODE, name, labelText);
    }

    protected void complexPressed(int what, int function) {
        // Any add or edit marks the value as no longer the default, even if the dialog is then
        // cancelled.
        setPresentsDefaultValue(false);
        String input = getNewInputObject(what);
        if (input != null) {
            int[] indices = list.getSelectionIndices();
            Arrays.sort(indices);
            if (function == COMPLEX_ADD) {
                int index = -1;
                // The new entry goes just after the last selected row, or at the top if nothing is
                // selected. For example, with rows {1, 3} selected, input is inserted at 4 and
                // becomes the only selection.
                if (indices.length > 0) {
                    index = indices[indices.length - 1];
                }
                if (index >= 0) {
                    index++;
                } else {
                    index = 0;
                }
                list.add(input, index);
                list.setSelection(index);
            } else if (function == COMPLEX_UPDATE) {
                // A single selection is replaced. With no selection, the input is added at the
                // top. With two or more selected, the input is dropped; selectionChanged disables
                // the edit button in that case.
                if (indices.length == 1) {
                    int index = indices[0];
                    if (index >= 0) {
                        list.setItem(index, input);
                    }
                } else if (indices.length == 0) {
                    list.add(input, 0);
                    list.select(0);
                }
            }
            selectionChanged();
        }
    }

    /*
     * (non-Javadoc) Fill into grid. Lays out the label, the button box and the
     * list control.
     *
     * @see org.eclipse.jface.preference.FieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite,
     *      int)
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        Control control = getLabelControl(parent);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.BEGINNING;
        control.setLayoutData(gd);
        // The label takes the first column, the button box is right-aligned across the remaining
        // columns, and the list fills a full row below both.
        btnComposite = getButtonBoxControl(parent);
        gd = new GridData();
        gd.horizontalAlignment = GridData.END;
        gd.horizontalSpan = numColumns - 1;
        btnComposite.setLayoutData(gd);
        list = getListControl(parent);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = numColumns;
        gd.grabExcessHorizontalSpace = true;
        list.setLayoutData(gd);
        selectionChanged();
    }

    protected void adjustForNumColumns(int numColumns) {
        Control control = getLabelControl();
        ((GridData) control.getLayoutData()).horizontalSpan = 1;
        ((GridData) btnComposite.getLayoutData()).horizontalSpan = numColumns - 1;
        ((GridData) list.getLayoutData()).horizontalSpan = numColumns;
    }

    /*
     * Counts the bits set in the given value.
     */
    private int countBits(int data) {
        int mask = 1;
        int count = 0;
        // All 32 positions are tested, one per shift, so every set bit of an int is counted. For
        // example, DIR_MODE | FILE_MODE = 40 (binary 101000) gives 2.
        for (int i = 0; i < 32; i++) {
            if ((data) == (data | mask)) {
                count++;
            }
            data = data >> 1;
        }
        return count;
    }

    /*
     * Creates and returns the complex button with the given label and image.
     */
    protected Control createComplexButton(Composite parent, String label, String image, final int function) {
        boolean isToolbar = false;
        // With more than one data-source bit set, a drop-down toolbar is used and each menu entry
        // passes its own single mode bit, so getNewInputObject always gets a value that matches
        // one case. With one bit set (or none), a plain push button is used and the whole mode is
        // passed.
        int bitCount = countBits(mode);

        // Make a toolbar with sub menus if there are more than one
        // data source selected.
        if (bitCount > 1) {
            isToolbar = true;
        }
        if (isToolbar) {
            ImageDescriptor imgd = null;
            if (image != null) {
                imgd = Activator.getDefault().getImageDescriptor(image);
            }
            ToolBar tb = new ToolBar(parent, SWT.FLAT | SWT.CENTER);
            ToolItem ti = new ToolItem(tb, SWT.DROP_DOWN);
            if (imgd == null) {
                ti.setText(label);
            } else {
                ti.setImage(Activator.getDefault().getImage(image));
                ti.setToolTipText(label);
            }
            MenuManager mm = new MenuManager();
            for (final ModeName modeLabel : modeLabels) {
                // The order of modeLabels decides the order of the menu entries. The custom mode
                // has no stored name and takes it from the custom editor when one is present.
                int whatMode = modeLabel.mode;
                if ((mode & whatMode) != 0) {
                    String name = modeLabel.name;
                    if (whatMode == CUSTOM_MODE && customEditor != null) {
                        name = customEditor.getName();
                    }
                    // Every menu entry reuses the button's image descriptor.
                    Action action = new Action(name, imgd) {
                        @Override
                        public void run() {
                            complexPressed(whatMode, function);
                        }
                    };
                    mm.add(action);
                }
            }
            ti.addSelectionListener(new DropdownSelectionListener(mm));
            return tb;
        }
        return createPushButton(btnComposite, label, image);
    }

    /*
     * (non-Javadoc) Creates the buttons inside the given button box.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#createButtons(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtons(Composite buttonBox) {
        // The shell is recorded first because the dialogs and clipboard calls use getShell().
        shell = buttonBox.getShell();
        addButton = createComplexButton(buttonBox, Messages.getString("CRTListFieldEditor.0"), "add_entry", COMPLEX_ADD); //$NON-NLS-1$ //$NON-NLS-2$
        updateButton = createComplexButton(buttonBox, Messages.getString("CRTListFieldEditor.2"), "edit_entry", //$NON-NLS-1$ //$NON-NLS-2$
                COMPLEX_UPDATE);
        removeButton = createPushButton(buttonBox, Messages.getString("CRTListFieldEditor.1"), "del_entry"); //$NON-NLS-1$ //$NON-NLS-2$

        upButton = createPushButton(buttonBox, Messages.getString("CRTListFieldEditor.3"), "up_entry"); //$NON-NLS-1$ //$NON-NLS-2$
        downButton = createPushButton(buttonBox, Messages.getString("CRTListFieldEditor.4"), "down_entry"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /*
     * (non-Javadoc) Combines the given list of items into a single string. This
     * method is the converse of <code>parseString</code>.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#createList(String[])
     */
    @Override
    protected String createList(String[] items) {
        StringBuilder path = new StringBuilder(EMPTY_STRING);

        // Every item is followed by the separator, including the last. For example, {"a", "b"} is
        // stored as "a;b;". Items must not contain the separator, or they will not read back
        // unchanged.
        for (String item : items) {
            path.append(item);
            path.append(PREF_PAGE_LIST_SEPARATOR);
        }
        return path.toString();
    }

    /*
     * (non-Javadoc) Load the default list
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#doLoadDefault()
     */
    @Override
    protected void doLoadDefault() {
        if (list != null) {
            list.removeAll();
            // The stored default goes through the same parser as the current value.
            String s = getPreferenceStore().getDefaultString(getPreferenceName());
            String[] array = parseString(s);
            setValues(array, true);
        }
    }

    /*
     * (non-Javadoc) Store the current value
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#doStore()
     */
    @Override
    protected void doStore() {
        String s = createList(getValues());
        if (s != null) {
            getPreferenceStore().setValue(getPreferenceName(), s);
        }
    }

    /**
     * A listener for the dropdown 'arrow' buttons
     */
    static class DropdownSelectionListener extends SelectionAdapter {
        private final MenuManager mm;

        public DropdownSelectionListener(MenuManager mm) {
            this.mm = mm;
        }

        @Override
        public void widgetSelected(SelectionEvent event) {
            try {
                ToolItem item = (ToolItem) event.widget;
                // A fresh menu is built on each click and opened just below the item's bottom-left
                // corner, converted to display coordinates. Failures are traced and not passed on.
                Menu menu = mm.createContextMenu(item.getParent());
                Rectangle rect = item.getBounds();
                Point pt = new Point(rect.x, rect.y + rect.height);
                pt = item.getParent().toDisplay(pt);
                menu.setLocation(pt.x, pt.y);
                menu.setVisible(true);
            } catch (Exception e) {
                Activator.getDefault().trace(e);
            }
        }
    }

    /**
     * Creates and returns the push button with the given label and image. This
     * method is a convenience method.
     *
     * @param parent
     *            the button parent composite
     * @param label
     *            the string used as the button label
     * @param image
     *            the image used as the button image (or <code>null</code> if
     *            none)
     * @return the new button
     */
    protected Button createPushButton(Composite parent, String label, String image) {
        Button button = new Button(parent, SWT.PUSH);
        if (image != null) {
            Image img = Activator.getDefault().getImage(image);
            button.setImage(img);
            button.setToolTipText(label);
        } else {
            button.setText(label);
        }
        button.addSelectionListener(getSelectionListener());
        return button;
    }

    /*
     * (non-Javadoc)
     *
     * Loads the current value of the preference.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#doLoad()
     */
    @Override
    protected void doLoad() {
        if (list != null) {
            String s = getPreferenceStore().getString(getPreferenceName());
            String[] array = parseString(s);
            // false appends to whatever the list already holds, whereas doLoadDefault clears it
            // first.
            setValues(array, false);
        }
    }

    /**
     * Move the currently selected item(s) down one position (made up of one or more rows).
     */
    protected void downPressed() {
        swap(false);
    }

    /*
     * (non-Javadoc) Creates, if necessary the button box containing the buttons
     * specific to this field editor.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#getButtonBoxControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public Composite getButtonBoxControl(Composite parent) {
        // The button box is built once; later calls only check that the same parent is used. The
        // dispose listener drops the widget references so that a later call builds a new box.
        if (btnComposite == null) {
            btnComposite = new Composite(parent, SWT.NULL);
            setBtnLayout();
            createButtons(btnComposite);
            btnComposite.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent event) {
                    addButton = null;
                    removeButton = null;
                    upButton = null;
                    downButton = null;
                    btnComposite = null;
                }
            });
        } else {
            checkParent(btnComposite, parent);
        }
        selectionChanged();
        return btnComposite;
    }

    private void setBtnLayout() {
        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = false;
        // Five columns, one per button (add, edit, remove, up, down), with no margins or spacing,
        // so the buttons sit in a single tight row.
        layout.numColumns = 5;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        btnComposite.setLayout(layout);
    }

    private boolean isQuoted(String string) {
        // A string consisting of a single quote character counts as quoted, because it both starts
        // and ends with one.
        if (string.startsWith(QUOTE) && string.endsWith(QUOTE)) {
            return true;
        }
        return false;
    }

    private String quoteIt(String string) {
        String qString = string;
        if (addQuotes && string != null && !isQuoted(string)) {
            qString = QUOTE.concat(string).concat(QUOTE);
        }
        return qString;
    }

    /**
     * Uses dialogs to allows the user to input a new list element for the mode
     * that this control is in.
     *
     * @return the new element
     */
    protected String getNewInputObject() {
        return getNewInputObject(mode);
    }

    /*
     * (non-Javadoc) Get the List control which displays the current values
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#getListControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public List getListControl(Composite parent) {
        if (list == null) {
            // MULTI allows several rows to be selected; remove, move, copy, cut and paste all work
            // on the whole selection.
            list = new List(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            list.addSelectionListener(getSelectionListener());
            addKeyListeners();

            // Clearing the field on dispose lets getListControl create a new list, and lets the
            // null checks elsewhere skip work on a disposed editor.
            listDisposeListener = new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent event) {
                    list = null;
                }
            };
            list.addDisposeListener(listDisposeListener);
        } else {
            checkParent(list, parent);
        }
        return list;
    }

    protected DisposeListener listDisposeListener;

    /**
     * The message and title used when prompting the user to input a new entry.
     */
    protected String newObjectMessage = EMPTY_STRING;
    protected String newObjectTitle = EMPTY_STRING;

    private String getNewInputObject(int inputMode) {
        String result = null;
        String defaultValue = EMPTY_STRING;
        String msg;
        String title;

        // The first selected item seeds the directory dialog's filter path and the text dialog's
        // initial value. The other dialogs do not use it.
        if (list.getSelection().length != 0) {
            defaultValue = list.getSelection()[0];
        }

        title = newObjectTitle;
        // The fallback title applies only when the title was set to null. The field starts as an
        // empty string, which is kept as is.
        if (title == null) {
            title = Messages.getString("CRTListFieldEditor.8"); //$NON-NLS-1$
        }
        msg = newObjectMessage;

        switch (inputMode) {

            case DIR_MODE:

                // An empty or null message is replaced by a mode-specific prompt that has the
                // title formatted into it.
                if (msg == null || msg.length() == 0) {
                    msg = String.format(Messages.getString("CRTListFieldEditor.10"), title); //$NON-NLS-1$
                }
                DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
                directoryDialog.setText(title);
                directoryDialog.setMessage(msg);
                directoryDialog.setFilterPath(defaultValue);
                result = directoryDialog.open();
                break;

            // Both container modes use the workspace container selection dialog;
            // the workspace mode wraps the result in a workspace_loc variable.
            case WORKSPACE_CONTAINER_MODE:
            case CONTAINER_MODE:
                if (msg == null || msg.length() == 0) {
                    msg = String.format(Messages.getString("CRTListFieldEditor.11"), title); //$NON-NLS-1$
                }
                IContainer def = ResourcesPlugin.getWorkspace().getRoot();
                ContainerSelectionDialog containerDialog = new ContainerSelectionDialog(getShell(), def, false, msg);
                if (containerDialog.open() == Window.OK) {
                    String dialog_result = null;
                    Object[] object = containerDialog.getResult();
                    // Only a single chosen container is accepted; any other count leaves the
                    // result null. In workspace mode, /proj/src becomes
                    // ${workspace_loc:/proj/src}.
                    if (object.length == 1) {
                        dialog_result = object[0].toString();
                        if (inputMode == WORKSPACE_CONTAINER_MODE) {
                            dialog_result = String.format("${workspace_loc:%s}", dialog_result); //$NON-NLS-1$
                        }
                        result = dialog_result;
                    }
                }
                break;

            case RESOURCE_MODE:
                if (msg == null || msg.length() == 0) {
                    msg = String.format(Messages.getString("CRTListFieldEditor.13"), title); //$NON-NLS-1$
                }
                ResourceSelectionDialog resourceDialog = new ResourceSelectionDialog(getShell(), ResourcesPlugin
                        .getWorkspace().getRoot(), msg);

                if (resourceDialog.open() == Window.OK) {
                    Object[] object = resourceDialog.getResult();
                    if (object.length == 1) {
                        result = object[0].toString();
                    }
                }
                break;

            case FILE_MODE:
                if (msg == null || msg.length() == 0) {
                    msg = String.format(Messages.getString("CRTListFieldEditor.10"), title); //$NON-NLS-1$
                }
                FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
                fileDialog.setText(title);
                result = fileDialog.open();
                break;

            case CUSTOM_MODE:
                if (msg == null || msg.length() == 0) {
                    msg = String.format(Messages.getString("CRTListFieldEditor.11"), title); //$NON-NLS-1$
                }
                if (customEditor != null) {
                    result = customEditor.getNewInputValue(getShell(), ResourcesPlugin.getWorkspace().getRoot(), msg);
                }
                break;

            case TEXT_MODE:
            default: // Default mode - show a plain old text box dialog
                if (msg == null || msg.length() == 0) {
                    msg = String.format(Messages.getString("CRTListFieldEditor.9"), title); //$NON-NLS-1$
                }
                InputDialog inputDialog = new InputDialog(getShell(), title, msg, defaultValue, null);
                // If the input value is empty then return null
                String param = null;
                int dialogCode = inputDialog.open();
                if (dialogCode == Window.OK) {
                    param = inputDialog.getValue();
                    if (param != null) {
                        param = param.trim();
                        if (param.length() == 0) {
                            // A blank or all-space entry returns null directly, which
                            // complexPressed treats like a cancel. Other text is stored trimmed.
                            return null;
                        }
                    }
                }
                result = param;
                break;
        }
        // Every non-null result passes through quoteIt, so with MODE_ADD_QUOTES set, C:/my dir is
        // stored as "C:/my dir". A cancelled dialog returns null, which quoteIt passes through
        // unchanged.
        return quoteIt(result);
    }

    /*
     * (non-Javadoc)
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#getNumberOfControls()
     */
    @Override
    public int getNumberOfControls() {
        // Three controls: the label, the button box and the list.
        return 3;
    }

    protected SelectionListener getSelectionListener() {
        if (selectionListener == null)
         {
            createSelectionListener();
        }
        return selectionListener;
    }

    /*
     * (non-Javadoc)
     *
     * Returns the shell of the button box.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#getShell()
     */
    @Override
    protected Shell getShell() {
        // This is the button box's shell, recorded in createButtons; it is null until the buttons
        // have been created.
        return shell;
    }

    /**
     * @return all items in the list.
     */
    protected String[] getValues() {
        return list.getItems();
    }

    /*
     * (non-Javadoc) Splits the given string into a list of strings.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#parseString(java.lang.String)
     */
    @Override
    protected String[] parseString(String stringList) {
        // StringTokenizer skips empty tokens, so the trailing separator written by createList, a
        // doubled ";;" and an empty string all produce no empty entries. An item that contains ";"
        // comes back split into several items.
        StringTokenizer st = new StringTokenizer(stringList, PREF_PAGE_LIST_SEPARATOR);
        ArrayList<Object> v = new ArrayList<>();
        while (st.hasMoreElements()) {
            v.add(st.nextElement());
        }
        return v.toArray(new String[v.size()]);
    }

    /**
     * Removes the currently selected item (or items) from the list.
     */
    protected void removePressed() {
        setPresentsDefaultValue(false);
        int[] indices = list.getSelectionIndices();
        list.remove(indices);
        selectionChanged();
    }

    /**
     * Notifies that the list selection has changed.
     */
    @Override
    protected void selectionChanged() {
        // This is also reached from layout and loading before the list exists. Once the list
        // exists, the buttons must already have been created.
        if (list == null) {
            return;
        }

        int[] indices = list.getSelectionIndices();
        Arrays.sort(indices);
        int size = list.getItemCount();
        int firstIndex = -1;
        int lastIndex = -1;
        if (indices.length > 0) {
            lastIndex = indices[indices.length - 1];
            firstIndex = indices[0];
        }

        // Edit is enabled for zero or one selected rows, remove for at least one. Up needs the
        // first selected row below the top, and down needs the last selected row above the bottom.
        updateButton.setEnabled(indices.length < 2);
        removeButton.setEnabled(indices.length > 0);
        upButton.setEnabled(size > 1 && firstIndex > 0);
        downButton.setEnabled(size > 1 && lastIndex >= 0 && lastIndex < size - 1);
        // Focus returns to the list after every button action, so the keyboard shortcuts keep
        // working.
        list.setFocus();
    }

    /*
     * (non-Javadoc) Sets the focus to the list.
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor#setFocus()
     */
    @Override
    public void setFocus() {
        if (list != null) {
            list.setFocus();
        }
    }

    /*
     * (non-Javadoc)
     *
     * Specifies the editor type that this ListFieldEditor should supply.
     *
     * @param mode A static variable of CRTListFieldEditor
     *
     * @see com.fenvavio.utils.gui.CRTListFieldEditor
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNewObjectMessage(String msg) {
        newObjectMessage = msg;
    }

    public void setNewObjectTitle(String title) {
        newObjectTitle = title;
    }

    /**
     * Set the specified String [] values into this control
     */
    protected void setValues(String[] array, boolean clear) {
        if (list != null) {
            if (clear) {
                list.removeAll();
            }
            for (String element : array) {
                list.add(element);
            }
        }
    }

    /**
     * Swaps selected entries with the item above or below, as given by up
     *
     * @param up
     */
    protected void swap(boolean up) {
        setPresentsDefaultValue(false);

        int[] indices = list.getSelectionIndices();
        Arrays.sort(indices);

		String[] selection = getSelectedElements();
		if (!up) {
            indices = Arrays.stream(indices).boxed().sorted(Collections.reverseOrder()).mapToInt(Integer::intValue)
                    .toArray();
            // When moving down, the selected indices are processed from the bottom up so that each
            // item moves into a slot no other selected item still needs. Reversing the
            // Arrays.asList view reverses the selection array itself, which keeps selection[i]
            // paired with indices[i].
            Collections.reverse(Arrays.asList(selection));
        }

        for (int i = 0; i < indices.length; i++) {
            int index = indices[i];
            int target = up ? index - 1 : index + 1;

            // An item already at the edge is left in place and keeps its index. For example,
            // moving {0, 2} up leaves 0 where it is and moves 2 to 1, giving the new selection {0,
            // 1}.
            if (index >= 0 && target >= 0 && target < list.getItemCount()) {
                list.remove(index);
                list.add(selection[i], target);
                indices[i] = target;
            }
        }

        list.setSelection(indices);
        selectionChanged();
    }

    /**
     * Allows updates of one or more values
     */
    protected void updatePressed() {
        String input = getNewInputObject();
        if (input != null) {
            int[] selected = list.getSelectionIndices();

            for (int index : selected) {
                if (index >= 0) {
                    list.setItem(index, input);
                }
                selectionChanged();
            }
        }
    }

    /**
     * Move the currently selected item(s) up one position (made up of one or more rows).
     */
    protected void upPressed() {
        swap(true);
    }

    protected Composite btnComposite;
    protected List list;
    protected Control addButton, updateButton;
    protected Button removeButton;
    protected Button upButton, downButton;
    private Shell shell;
    protected SelectionListener selectionListener;

    public void createSelectionListener() {
        selectionListener = new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Widget widget = event.widget;
                if (widget == addButton) {
                    complexPressed(mode, COMPLEX_ADD);
                } else if (widget == removeButton) {
                    removePressed();
                } else if (widget == updateButton) {
                    complexPressed(mode, COMPLEX_UPDATE);
                } else if (widget == upButton) {
                    upPressed();
                } else if (widget == downButton) {
                    downPressed();
                } else if (widget == list) {
                    selectionChanged();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                Widget widget = event.widget;
                // A double-click or Enter on a row starts an add, not an edit.
                if (widget == list) {
                    complexPressed(mode, COMPLEX_ADD);
                }
            }
        };
    }

    /**
     * Items are returned in ascending index order, whatever order they were selected in.
     */
    private String[] getSelectedElements() {
        int[] indices = list.getSelectionIndices();
        String[] items = list.getItems();
        Arrays.sort(indices);

        ArrayList<String> selectedItems = new ArrayList<>();
        for (int index : indices) {
            selectedItems.add(items[index]);
        }

        String[] selection = new String[selectedItems.size()];
        return selectedItems.toArray(selection);
    }

    /**
     * macOS uses the Command key where other platforms use Ctrl.
     */
    private static final int ctrlKeyModifier = Utils.isMacOSX() ? SWT.COMMAND : SWT.CTRL;

    private void addKeyListeners() {
        list.addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Equality with stateMask means only the bare Ctrl key (Command on macOS) matches,
                // so Ctrl+Shift+A is ignored. Clearing doit stops the native list from acting on
                // Ctrl+letter. The shortcut listeners added below still receive the event.
                if (event.stateMask == ctrlKeyModifier) {
                    if (Character.isLetter(event.keyCode)) {
                        event.doit = false;
                    }
                }
            }
        });

        Listener selectAllListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.stateMask == ctrlKeyModifier) {
                    if (event.keyCode == 'a') {
                        list.selectAll();
                    }
                }
            }
        };
        list.addListener(SWT.KeyDown, selectAllListener);

        Listener copyListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.stateMask == ctrlKeyModifier) {
                    if (event.keyCode == 'c') {
                        String[] selection = getSelectedElements();
                        SWTUtils.copyArrayToClipboard(getShell(), selection);
                    }
                }
            }
        };
        list.addListener(SWT.KeyDown, copyListener);

        Listener pasteListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.stateMask == ctrlKeyModifier) {
                    if (event.keyCode == 'v') {
                        String[] clipboardItems = SWTUtils.getClipboardContents(getShell());

                        int[] indices = list.getSelectionIndices();
                        Arrays.sort(indices);
                        int lastIndexSelected = -1;
                        if (indices.length > 0) {
                            lastIndexSelected = indices[indices.length - 1];
                        }

                        if (clipboardItems != null) {
                            setPresentsDefaultValue(false);
                            // Each item is inserted at the same index, working backwards through
                            // the clipboard, so the items keep their clipboard order. For example,
                            // with ["x", "y"] and row 2 selected, y goes to 3 and then x goes to
                            // 3, giving x, y. With nothing selected they go to the top.
                            for (int i = clipboardItems.length - 1; i >= 0; i--) {
                                list.add(clipboardItems[i], lastIndexSelected + 1);
                            }
                            selectionChanged();
                        }
                    }
                }
            }
        };
        list.addListener(SWT.KeyDown, pasteListener);

        Listener cutListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.stateMask == ctrlKeyModifier) {
                    if (event.keyCode == 'x') {
                        String[] selection = getSelectedElements();
                        // The items are read before they are removed, so the clipboard gets their
                        // text.
                        int[] selectionIndices = list.getSelectionIndices();
                        SWTUtils.copyArrayToClipboard(getShell(), selection);
                        setPresentsDefaultValue(false);
                        list.remove(selectionIndices);
                        selectionChanged();
                    }
                }
            }
        };
        list.addListener(SWT.KeyDown, cutListener);

        Listener deleteListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Delete acts with or without modifiers.
                if (event.keyCode == SWT.DEL) {
                    setPresentsDefaultValue(false);
                    int[] selectionIndices = list.getSelectionIndices();
                    list.remove(selectionIndices);
                    selectionChanged();
                }
            }
        };
        list.addListener(SWT.KeyDown, deleteListener);
    }
}
