package com.fenvavio.utils.gui;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class EmulatedNativeCheckBoxLabelProvider extends ColumnLabelProvider {

	private static final String CHECKED_KEY="CHECKED"; //$NON-NLS-1$

	private static final String UNCHECK_KEY="UNCHECKED"; //$NON-NLS-1$

	private static final String CHECKED_DISABLED_KEY="CHECKED_DISABLED"; //$NON-NLS-1$

	private static final String UNCHECK_DISABLED_KEY="UNCHECKED_DISPABLED"; //$NON-NLS-1$

	public EmulatedNativeCheckBoxLabelProvider(ColumnViewer viewer) {
		super();
		// Images live in the shared JFace registry and are built only once, from the first
		// viewer's background; later viewers reuse them.
		if (JFaceResources.getImageRegistry().getDescriptor(CHECKED_KEY)==null) {
			JFaceResources.getImageRegistry().put(UNCHECK_KEY, shot(viewer.getControl(), false,true));
			JFaceResources.getImageRegistry().put(CHECKED_KEY, shot(viewer.getControl(), true,true));
			JFaceResources.getImageRegistry().put(UNCHECK_DISABLED_KEY, shot(viewer.getControl(), false,false));
			JFaceResources.getImageRegistry().put(CHECKED_DISABLED_KEY, shot(viewer.getControl(), true,false));
		}
	}

	public Image getImage(Object element) {
		if (isChecked(element)) {
			if (isEnabled(element)) {
				return JFaceResources.getImageRegistry().get(CHECKED_KEY);
			}
			else {
				return JFaceResources.getImageRegistry().get(CHECKED_DISABLED_KEY);
			}
		}
		else {
			if (isEnabled(element)) {
				return JFaceResources.getImageRegistry().get(UNCHECK_KEY);
			}
			else {
				return JFaceResources.getImageRegistry().get(UNCHECK_DISABLED_KEY);
			}
		}
	}

	protected abstract boolean isChecked(Object element);

	protected abstract boolean isEnabled(Object element);

	/**
	 * Renders a real check button in a borderless child shell and copies its on-screen pixels into
	 * a new image, so the cell matches the native look.
	 */
	private Image shot(Control control,boolean type, boolean enabled) {
		// Create the shell and the button
		Shell shell = new Shell(control.getShell(), SWT.NO_TRIM);
        Color  backgroundColor = control.getBackground();
        shell.setBackground(backgroundColor);
		Button btn = new Button(shell, SWT.CHECK | SWT.NO_BACKGROUND);
        btn.setBackground(backgroundColor);
		btn.setSelection(type);
		btn.setEnabled(enabled);
		btn.setLocation(1, 1);
		Point size = btn.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Trims one pixel and widens x to at least y-1; y then uses the updated x, so 16x14
		// becomes 15x14 and 13x13 becomes 12x12.
		size.x = Math.max(size.x - 1, size.y - 1);
		size.y = Math.max(size.x - 1, size.y - 1);
		btn.setSize(size);
		shell.setSize(size);
		// The shell must be open so the button is drawn before copyArea reads it.
		shell.open();

		// Paint the button to an image
		GC gc = new GC(shell);
		Image image = new Image(control.getDisplay(), size.x, size.y);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		shell.close();

		return image;
	}
}
