/*
 * Shows a column viewer's cell tooltip as an SWT Link, so anchors in the tooltip text can be
 * clicked, and passes the clicked link's text to an optional listener. The tooltip stays open on
 * mouse down so the click can reach the link.
 */
package com.fenvavio.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class LinkToolTip extends ColumnViewerToolTipSupport {

	private final ILinkToolTipListener listener;

	public static final void enableFor(final ColumnViewer viewer,int style,ILinkToolTipListener listener) {
		// Tooltips show automatically on hover; the caller does not keep the instance.
		new LinkToolTip(viewer,style,false,listener);
	}

	protected LinkToolTip(final ColumnViewer viewer, int style,boolean manualActivation,ILinkToolTipListener listener) {
		super(viewer, style, manualActivation);
		this.listener=listener;
	}

	@Override
	protected Composite createToolTipContentArea(Event event, Composite parent) {
	    Composite comp=new Composite(parent,SWT.NONE);
	    // One column with no margins or spacing, so the link fills the tooltip.
	    GridLayout layout=new GridLayout(1,false);
	    layout.horizontalSpacing=0;
	    layout.marginWidth=0;
	    layout.marginHeight=0;
	    layout.verticalSpacing=0;
	    comp.setLayout(layout);
		final Color fgColor = getForegroundColor(event);
		final Color bgColor = getBackgroundColor(event);
		final Font font = getFont(event);
		Link link=new Link(comp,SWT.NONE);
		link.setFont(font);
		link.setBackground(bgColor);
		link.setForeground(fgColor);
		link.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (listener!=null) {
					// For an SWT Link, event.text is the clicked anchor's href, or its text when
					// it has none.
					listener.linkSelected(event.text);
				}
			}
		});
		link.setText(getText(event));
		return comp;
	}

	@Override
	public boolean isHideOnMouseDown() {
		return false;
	}

}
