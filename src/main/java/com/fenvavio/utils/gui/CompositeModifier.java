package com.fenvavio.utils.gui;

import com.fenvavio.utils.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Class which takes controls within a composite and modifies them visually.
 * 
 */
public class CompositeModifier {

    /**
     * Empty string member variable
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * String to indicate that the control attribute was disabled
     */
    private static final String DISABLED = "disabled"; //$NON-NLS-1$

    /**
     * String to indicate that the control attribute was hidden
     */
    private static final String HIDDEN = "hidden"; //$NON-NLS-1$

    /**
     * Null function
     */
    public static final int NULL = 0;

    /**
     * Cause the control to be hidden
     */
    public static final int HIDE_CONTROL = 1;

    /**
     * Cause the control to be disabled
     */
    public static final int DISABLE_CONTROL = 4;

    /**
     * Static, so it applies to every instance. In test mode a hide request only disables, and
     * detail text is compared.
     */
    private static boolean testMode = false;

    /**
     * Details class that is used to describe how the related Control is intended
     * to be processed
     * 
     */
    public static class Detail {

        /**
         * Index of the control which is expected
         */
        public int index;

        /**
         * Reference to the control itself (if found)
         */
        public Control control;

        /**
         * Function that should be applied to this control
         */
        public int function;

        /**
         * Text associated with control (if something needs to be validated)
         */
        public String text;

        /**
         * Control matching criteria
         */
        public Class<?> clazz;

        /**
         * Control matching criteria
         */
        public Object data;

        /**
         * Constructor used when a specific index into the container is known
         * 
         * @param function
         *            Function to apply to the control (hide, disable)
         * @param index
         *            Index into container (0-x)
         */
        public Detail(int function, int index) {
            // A null text means no text comparison is made for this detail.
            this(function, index, null);
        }

        /**
         * 
         * @param function
         *            Function to apply to the control (hide, disable)
         * @param index
         *            Index into container (0-x)
         */
        public Detail(int function, int index, String text) {
            this(function, index, text, null, null);
        }

        /**
         * 
         * @param function
         *            Function to apply to the control (hide, disable)
         * @param index
         *            Index into container (0-x)
         */
        private Detail(int function, int index, String text, Class<?> clazz, Object data) {
            // An index of -1 never matches, since the counter starts at 1.
            this.function = function;
            this.index = index;
            this.text = text;
            this.clazz = clazz;
            this.data = data;
        }

        /**
         * 
         * @param clazz
         * @param data
         * @param function
         *            Function to apply to the control (hide, disable)
         */
        public Detail(int function, Class<?> clazz, Object data, String text) {
            // Matched by exact class and equal, non-null control data instead of by position.
            this(function, -1, text, clazz, data);
        }

    }

    /**
     * Check a TreeItem contained in a Tree
     * 
     * @param tree
     * @param selectItem
     */
    public static void checkItem(final Tree tree, final TreeItem selectItem) {

        // setChecked sends no event by itself, so a Selection event with detail CHECK is sent to
        // act like a user click.
        selectItem.setChecked(true);

        Event evt = new Event();
        evt.display = tree.getDisplay();
        evt.item = selectItem;
        evt.type = SWT.Selection;
        evt.detail = SWT.CHECK;
        evt.widget = tree;
        tree.notifyListeners(evt.type, evt);
    }

    /**
     * Selects the specified button to initiate processing
     * 
     * @param button
     */
    public static void selectButton(final Button button) {

        // Only listeners are notified; the button's own selection state is left as it is.
        Event evt = new Event();
        evt.display = button.getDisplay();
        evt.type = SWT.Selection;
        evt.widget = button;
        button.notifyListeners(evt.type, evt);
    }

    /**
     * Select the TableItem contained in a Table
     * 
     * @param table
     * @param select
     */
    public static void selectItem(final Table table, final TableItem select) {

        // The item is shown and selected before notifying, so listeners reading the table
        // selection see it.
        table.showItem(select);
        table.setSelection(select);

        Event evt = new Event();
        evt.display = table.getDisplay();
        evt.item = select;
        evt.type = SWT.Selection;
        evt.widget = table;
        table.notifyListeners(evt.type, evt);
    }

    /**
     * Select the TreeItem contained in a Tree
     * 
     * @param tree
     * @param select
     */
    public static void selectItem(final Tree tree, final TreeItem select) {

        // The item is shown and selected before notifying, so listeners reading the tree selection
        // see it.
        tree.showItem(select);
        tree.setSelection(select);

        Event evt = new Event();
        evt.display = tree.getDisplay();
        evt.item = select;
        evt.type = SWT.Selection;
        evt.widget = tree;
        tree.notifyListeners(evt.type, evt);
    }

    /**
     * Puts this modifier into test mode.
     * <p>
     * When in test mode, text contained in the control will be validated and if
     * it does not match an exception will be thrown indicating a mismatch.
     * <p>
     * Functions applied to the control will entail disabling the entry rather
     * than hiding it - this allows the framework to perform functional testing
     * of the control.
     * 
     * @param mode
     */
    public static void setTestMode(final boolean mode) {

        CompositeModifier.testMode = mode;
    }

    /**
     * Static tracing flag shared by every instance.
     */
    private static boolean displayMsgs = false;

    /**
     * Enables or disables tracing of the examined controls
     * 
     * @param mode
     */
    public static void setDisplayMode(final boolean mode) {

        CompositeModifier.displayMsgs = mode;
    }

    /**
     * Composite serving as the starting point for this class
     */
    private final Composite composite;

    /**
     * Index of the current control
     */
    private int controlIndex;

    /**
     * Constructor
     * 
     * @param parent
     *            Parent composite that will be examined for controls that are
     *            to be modified
     */
    public CompositeModifier(final Composite parent) {

        this.composite = parent;

        // Check if we are to run in external (debug) mode
        String env = System.getenv(getClass().getSimpleName());
        // The variable is named after the simple class name. For example
        // CompositeModifier=true,false turns tracing on and test mode off; a missing second field
        // leaves test mode as it was.
        if (env != null) {

            Activator.getDefault().trace(String.format("Environment variable %s=%s found. Enabling debug mode", getClass().getSimpleName(), env)); //$NON-NLS-1$
            String[] modes = env.split(",");
            if (modes.length > 0) {
                // parseBoolean gives false for anything but "true" in any case.
                setDisplayMode(Boolean.parseBoolean(modes[0].trim()));
            }
            if (modes.length > 1) {
                setTestMode(Boolean.parseBoolean(modes[1].trim()));
            }
        }

        // Does nothing unless tracing is on; when it runs it resets controlIndex to 0.
        printCompositeContents();
    }

    /**
     * Disable this control to verify its functionality
     * 
     * @param control
     */
    private void disableControl(Control control, int index, int function) {

        // Trees, tables and combos are disabled whole; other composites are not disabled themselves,
        // only their non-composite descendants.
        if (control instanceof Tree) {
            control.setEnabled(false);
            printControl(DISABLED, control, 0, index);
        } else if (control instanceof Table) {
            control.setEnabled(false);
            printControl(DISABLED, control, 0, index);
        } else if (control instanceof Composite && !(control instanceof Combo)) {
            for (Control element : ((Composite) control).getChildren()) {
                // index++ gives each direct child the next number, starting at the parent's own.
                // These numbers are only traced and do not advance controlIndex.
                disableControl(element, index++, function);
            }
        } else {
            control.setEnabled(false);
            printControl(DISABLED, control, 0, index);
        }
    }

    /**
     * Check if the specified details structure matches the detail array based
     * on index or class/data
     * 
     * @param control
     *            Control to match
     * @param details
     *            Detail array
     * @param controlIndex
     *            Current control index in the composite
     * @return Matching detail or null if no match could be made
     */
    private Detail getMatchingDetails(Control control, Detail[] details, int controlIndex) {
        // The first matching detail in array order wins.
        for (Detail detail : details) {
            // A class-based detail never falls through to the index test, even when class or data
            // differ.
            if (detail.clazz != null) {
                // For a class match, make sure data matches as well
                if (control.getClass() != detail.clazz) {
                    continue;
                }
                Object data = control.getData();
                // A control with null data never matches a class-based detail.
                if ((data != null) && data.equals(detail.data)) {
                    return detail;
                } else {
                    continue;
                }
            }
            if (detail.index == controlIndex) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Hide the control and its children
     * 
     * @param control
     */
    private void hideControl(Control control, int index, int function) {

        control.setVisible(false);
        // Disabled as well, so the hidden control takes no focus or input.
        control.setEnabled(false);
        printControl(HIDDEN, control, 0, index);

        Object obj = control.getLayoutData();
        // exclude stops GridLayout from keeping space for the control; it takes effect at the next
        // layout, which modify(Detail[]) runs. Controls with other layout data keep their space.
        if (obj instanceof GridData) {
            GridData gd = (GridData) obj;
            gd.exclude = true;
            control.setLayoutData(gd);
        }
    }

    /**
     * Causes the modifications of the control state to meet the current
     * hide/disable settings.
     * 
     * @param parent
     */
    private void layout(Composite parent) {

        // true, true marks every descendant as changed, so excluded controls drop out at every
        // level.
        parent.layout(true, true);
    }

    /**
     * Validates the detail text against the control text when in test mode
     * 
     * @param detail
     * @return The control text if it does not match, null otherwise
     */
    private String checkText(Detail detail) {
        // Only Button and Group text is compared, ignoring case; every other control passes.
        if (testMode && (detail.text != null)) {
            if (detail.control instanceof Button) {
                Button b = (Button) detail.control;
                if (!b.getText().equalsIgnoreCase(detail.text)) {
                    return b.getText();
                }
            }
            if (detail.control instanceof Group) {
                Group g = (Group) detail.control;
                if (!g.getText().equalsIgnoreCase(detail.text)) {
                    return g.getText();
                }
            }
        }
        return null;
    }

    /**
     * Modifies the controls in the specified composite
     * 
     * @param composite
     * @param details
     * @param depth
     * @throws Exception
     *             If control text contains unexpected content
     */
    private void modify(Composite composite, Detail[] details, int depth) throws Exception {
        for (Control control : composite.getChildren()) {
            // Pre-order numbering from 1: the first child is 1, its first child 2, and the next
            // sibling goes on from there. Detail indexes must follow this order.
            controlIndex++;

            Detail detail = getMatchingDetails(control, details, controlIndex);
            if (detail != null) {

                // Writes the matched control back into the caller's Detail.
                detail.control = control;
                String actualText = checkText(detail);
                // The exception ends the walk: controls handled so far stay changed, and no layout
                // runs.
                if (actualText != null) {
                    throw new Exception(String.format("Detail text does not match control text (Expecting %s, Found %s)", detail.text, actualText)); //$NON-NLS-1$
                }

                // function is a bit set: 1 hides, 4 disables and 5 does both. In test mode hiding
                // becomes disabling, so the control can still be exercised.
                if (((detail.function & HIDE_CONTROL) == HIDE_CONTROL)) {
                    if (testMode) {
                        disableControl(control, controlIndex, detail.function);
                    } else {
                        hideControl(control, controlIndex, detail.function);
                    }
                }
                if (((detail.function & DISABLE_CONTROL) == DISABLE_CONTROL)) {
                    disableControl(control, controlIndex, detail.function);
                }
            }
            // Children of a matched composite are still visited and can match their own details.
            if (control instanceof Composite) {
                modify((Composite) control, details, depth + 1);
            }
        }
    }

    public Control find(Detail detail) throws Exception {
        // The counter restarts so indexes line up with those used by modify.
        controlIndex = 0;
        return find(composite, detail);
    }

    /**
     * Does not reset controlIndex, so a direct call numbers on from the current counter. Returns
     * the first match in pre-order, or null.
     */
    public Control find(Composite composite, Detail detail) {
        for (Control control : composite.getChildren()) {
            controlIndex++;

            Detail[] details = {
                detail
            };
            Detail matchingDetail = getMatchingDetails(control, details, controlIndex);
            if (matchingDetail != null) {

                return control;
            }
            if (control instanceof Composite) {
                Control possible = find((Composite) control, detail);
                if (possible != null) {
                    return possible;
                }
            }
        }
        return null;
    }

    /**
     * Modify method given at least one detail entry associated with a control
     * up to the maximum number of controls
     * 
     * @param details
     * @throws Exception
     *             If the text within the details do not match the control text
     *             if testing
     */
    public void modify(Detail[] details) throws Exception {
        // Reset for each pass, so the same indexes reach the same controls again.
        this.controlIndex = 0;
        modify(composite, details, 0);
        layout(composite);
    }

    /**
     * Prints the contents of interest in the composite
     */
    private void printCompositeContents() {
        if (!displayMsgs) {
            return;
        }
        this.controlIndex = 0;
        printCompositeContents(composite.getChildren(), 0);
    }

    /**
     * Print the composite contents
     * 
     * @param children
     *            Child controls to display
     * @param depth
     *            Current recursion depth
     */
    private void printCompositeContents(final Control[] children, int depth) {
        for (Control element : children) {

            // Counts in the same pre-order as modify, so a traced number is the index to use in a
            // Detail.
            controlIndex++;
            printControl(element, depth, controlIndex);
            if (element instanceof ToolBar) {
                printToolBar((ToolBar) element, depth + 1);
            } else if (element instanceof Composite) {
                printCompositeContents(((Composite) element).getChildren(), depth + 1);
            }
        }
    }

    /**
     * Traces a control without a message prefix
     * 
     * @param child
     * 
     * @param depth
     * @param controlIndex
     */
    private void printControl(final Control child, int depth, int controlIndex) {

        printControl(null, child, depth, controlIndex);
    }

    /**
     * Traces the children and items of a tool bar
     * 
     * @param tb
     * @param depth
     */
    private void printToolBar(ToolBar tb, int depth) {

        printCompositeContents(tb.getChildren(), depth + 1);
        ToolItem[] items = tb.getItems();
        // Tool items are not controls: they do not advance controlIndex and are traced with the
        // last control's number.
        printToolBar(null, items, depth);
    }

    /**
     * Traces the given tool items
     * 
     * @param msg
     * @param items
     * @param depth
     */
    private void printToolBar(String msg, ToolItem[] items, int depth) {

        if (!displayMsgs) {
            return;
        }
        if (msg == null) {

            msg = EMPTY_STRING;
        }

        for (ToolItem item : items) {
            String text = item.getText();
            // Icon-only items have no text, so their tooltip is shown instead.
            if ((text == null) || text.isEmpty()) {
                text = item.getToolTipText();
            }
            @SuppressWarnings("boxing")
            String out = String.format("%s%s %d/%d %s@%d %s (enabled=%b) width=%d", msg, spaces(depth), depth, controlIndex, item.getClass().getSimpleName(), //$NON-NLS-1$
                    0, text, item.isEnabled(), item.getWidth());
            Activator.getDefault().trace(out);
        }
    }

    /**
     * Traces a control with an optional message prefix
     * 
     * @param msg
     * @param child
     * @param depth
     * @param controlIndex
     */
    private void printControl(final String msg, final Control child, int depth, int controlIndex) {

        if (!displayMsgs) {
            return;
        }
        String pref = msg;
        if (pref == null) {

            pref = EMPTY_STRING;
        }

        String text = EMPTY_STRING;
        if (child instanceof Text) {
            text = ((Text) child).getText();
        } else if (child instanceof Label) {
            text = ((Label) child).getText();
        } else if (child instanceof Button) {
            text = ((Button) child).getText();
        } else if (child instanceof Group) {
            text = ((Group) child).getText();
        } else if (child instanceof ToolBar) {
            text = ((ToolBar) child).getToolTipText();
        } else if (child instanceof CLabel) {
            text = ((CLabel) child).getText();
        }
        @SuppressWarnings("boxing")
        String out = String.format("%s%s %d/%d %s %s (%b) width=%d", pref, spaces(depth), depth, controlIndex, child.getClass().getSimpleName(), text, child.isVisible(), // //$NON-NLS-1$
                child.getSize().x);
        Activator.getDefault().trace(out);

    }

    /**
     * Returns a string of spaces representing the indent of the string
     */
    private String spaces(final int length) {

        // One space per level of depth, so depth 3 gives three spaces.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; ++i)
            sb.append(' ');
        return sb.toString();
    }
}
