package com.fenvavio.utils.gui;

import java.util.Arrays;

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
import org.eclipse.swt.widgets.Display;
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
	 * Renders a real check button in a borderless child shell and prints it into a new image, so
	 * the cell matches the native look.
	 */
	private Image shot(Control control,boolean checked, boolean enabled) {
		// Create the shell and the button
		Shell shell = new Shell(control.getShell(), SWT.NO_TRIM);
        Color  backgroundColor = control.getBackground();
        shell.setBackground(backgroundColor);
		// The button keeps its own colours: on GTK a background set on it also fills the box, and
		// hides the tick. The image is filled with the background instead.
		Button btn = new Button(shell, SWT.CHECK | SWT.NO_BACKGROUND);
		btn.setSelection(checked);
		btn.setEnabled(enabled);
		btn.setLocation(1, 1);
		Point size = btn.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Trims one pixel and widens x to at least y-1; y then uses the updated x, so 16x14
		// becomes 15x14 and 13x13 becomes 12x12.
		size.x = Math.max(size.x - 1, size.y - 1);
		size.y = Math.max(size.x - 1, size.y - 1);
		btn.setSize(size);
		shell.setSize(size);
		// The shell must be open so the button can be painted.
		shell.open();

		// Paint the button to an image. GTK paints it only while the display reads its events and
		// animates it into its state over some frames, so it is printed until two prints 50 ms
		// apart agree (or about two seconds have passed).
		Display display = control.getDisplay();
		Image image = new Image(display, size.x, size.y);
		byte[] previous = null;
		for (int i = 0; i < 40; i++) {
			while (display.readAndDispatch()) {
				// let GTK lay out and paint the button
			}
			GC gc = new GC(image);
			gc.setBackground(backgroundColor);
			gc.fillRectangle(0, 0, size.x, size.y);
			btn.print(gc);
			gc.dispose();
			byte[] pixels = image.getImageData().data;
			if (Arrays.equals(pixels, previous))
				break;
			previous = pixels;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		shell.close();

		return image;
	}
}
