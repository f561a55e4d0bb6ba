/*
 * Relays events received by a cell cursor to the parent control and keeps the viewer selection in
 * step with the cursor's selected cells. Key presses are forwarded first and the viewer selection
 * is then rebuilt from the selected cells' elements. Mouse events are forwarded as copies, with
 * coordinates mapped into the viewer control and the item set to the first selected cell. Paint is
 * delegated to the cursor, and gaining focus while the cursor is visible moves focus to the
 * cursor.
 */
package com.fenvavio.utils.gui;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Class which holds the cursor up to date with the selected cell
 * 
 */
public class CursorListener implements Listener {

    private AbstractCursor cursor;
    /**
     * Set and cleared within a single FocusIn event, so it never carries state between events.
     */
    private boolean req = false;

    public CursorListener(AbstractCursor abstractCursor) {

        this.cursor = abstractCursor;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.KeyDown:
                // Forwarding comes first so the parent's key handling can move the selected cells
                // before they are copied into the viewer selection.
                cursor.getParent().notifyListeners(SWT.KeyDown, event);
                ArrayList<Object> list = new ArrayList<Object>();
                for (ViewerCell cell : cursor.getSelectedCells()) {
                    list.add(cell.getElement());
                }
                cursor.getViewer().setSelection(new StructuredSelection(list));
                break;
            // A press whose timestamp is older than the cursor's activation time is sent on as a
            // double click instead of a plain mouse down.
            case SWT.MouseDown:
                // Events older than the cursor activation are forwarded as double clicks
                if (event.time < cursor.getActivationTime()) {
                    Event cEvent = clone(event);
                    cEvent.type = SWT.MouseDoubleClick;
                    cursor.getParent().notifyListeners(SWT.MouseDoubleClick, cEvent);
                } else {
                    cursor.getParent().notifyListeners(SWT.MouseDown, clone(event));
                }
                break;
            case SWT.MouseDoubleClick:
                cursor.getParent().notifyListeners(SWT.MouseDoubleClick, clone(event));
                break;
            case SWT.Paint:
                cursor.paint(event);
                break;
            case SWT.FocusIn:
                // Focus is forced onto the cursor only while the cursor is visible; when it is
                // hidden the event is ignored.
                if (cursor.isVisible()) {
                    req = true;
                } else {
                    break;
                }
                if (req) {
                    cursor.forceFocus();
                }
                req = false;
                break;
        }
    }

    private Event clone(Event event) {
        Event e = new Event();
        e.button = event.button;
        e.character = event.character;
        e.count = event.count;
        e.data = event.data;
        e.detail = event.detail;
        e.display = event.display;
        e.doit = event.doit;
        e.end = event.end;
        e.gc = event.gc;
        e.height = event.height;
        e.index = event.index;
        // The item is replaced with the control of the first selected cell, not copied from the
        // source event.
        e.item = cursor.getSelectedCells()[0].getControl();
        e.keyCode = event.keyCode;
        e.start = event.start;
        e.stateMask = event.stateMask;
        e.text = event.text;
        e.time = event.time;
        e.type = event.type;
        e.widget = event.widget;
        e.width = event.width;
        // Coordinates are converted from the cursor's space to display space and then into the
        // viewer control's space, so listeners on the parent receive positions in their own
        // coordinates.
        Point p = cursor.getViewer().getControl().toControl(cursor.toDisplay(event.x, event.y));
        e.x = p.x;
        e.y = p.y;
        return e;
    }
}
