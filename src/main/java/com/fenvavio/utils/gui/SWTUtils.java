/*
 * Static helpers for copying text to and from the system clipboard and for building grid-laid
 * composites and groups with shared spacing and span settings.
 */
package com.fenvavio.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SWTUtils {

    /**
     * Copies <code>text</code> to the clip board
     */
    public static void copyToClipboard(Shell shell, String text) {
        // Null or empty text leaves the clipboard untouched.
        if (text != null && !text.isEmpty()) {

            // A clipboard is opened for each call and disposed right after its contents are set.
            Clipboard clipboard= new Clipboard(shell.getDisplay());
            clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
            clipboard.dispose();
        }
    }

    /**
     * Copies <code>String</code>s in <code>strings</code> to the clip board
     */
    public static void copyArrayToClipboard(Shell shell, String[] strings) {
        if (strings != null) {
            Clipboard clipboard= new Clipboard(shell.getDisplay());
            StringBuilder lines = new StringBuilder();
            for (String string : strings) {
                // Each entry ends with a newline, so {"a","b"} is copied as a\nb\n; a null entry
                // is written as null.
                lines.append(string + "\n");
            }
            // An empty array builds no text, so the clipboard is released without changing its
            // contents.
            if (lines.length() == 0) {
                clipboard.dispose();
                return;
            }
            clipboard.setContents(new Object[] {lines.toString()}, new Transfer[] {TextTransfer.getInstance()});
            clipboard.dispose();
        }
    }

    /**
     * Returns the contents of the clip board as a list divided by '\n'.
     */
    public static String[] getClipboardContents(Shell shell) {
        Clipboard clipboard= new Clipboard(shell.getDisplay());
        String content= (String)clipboard.getContents(TextTransfer.getInstance());
        clipboard.dispose();
        // Returns null when the clipboard holds no text; split drops trailing empty strings, so
        // a\nb\n gives [a, b].
        return content != null ? content.split("\n") : null;
    }

    /**
     * Create a composite having <code>columns</code> number of columns.
     */
    public static Composite createStandardComposite(Composite parent, int columns) {
        Composite newComp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        // A vertical gap of 10 between rows and no extra left or right margin.
        layout.verticalSpacing = 10;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        newComp.setLayout(layout);
        // The composite spans columns cells of its parent's grid, and fills and grabs space in
        // both directions.
        setLayoutData(newComp, columns, GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        return newComp;
    }

    /**
     * Create a group with <code>columns</code> number of columns.
     */
    public static Group createStandardGroup(Composite parent, String name, int columns) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(name);
        group.setLayout(new GridLayout(columns, false));
        setLayoutData(group, columns);
        return group;
    }

    /**
     * Lays the control out to fill horizontally (if it can) but not vertically.
     */
    public static GridData setLayoutData(Control control, int columns) {
        return setLayoutData(control, columns, GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
    }

    /**
     * gridInit is a set of GridData style bits; columns becomes the horizontal span in the
     * parent's grid.
     */
    public static GridData setLayoutData(Control control, int columns, int gridInit) {
        GridData gd = new GridData(gridInit);
        gd.horizontalSpan = columns;
        control.setLayoutData(gd);
        return gd;
    }

    /**
     * Built on first request and then returned as the same array on every call, so a caller
     * changing an entry changes it for all later callers.
     */
    private static String[] fOKCancelText= null;
    public static String[] getOKCancelText () {
        if (fOKCancelText == null)
            fOKCancelText = new String[] { "OK", "Cancel" };
        return fOKCancelText;
    }
}
