package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.HostTest.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Finds and drives the widgets of an open dialog as a user would (call on the UI thread). */
class Widgets {
	static <T extends Control> List<T> all(Composite root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(all((Composite) c, type, test));
		}
		return found;
	}

	static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The button a JFace dialog made for the id (Dialog.createButton keeps the id as data). */
	static Button button(Composite root, int id) {
		return find(root, Button.class, b -> Integer.valueOf(id).equals(b.getData()));
	}

	static Button button(Composite root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText()));
	}

	/** Whether some Text, Label or CLabel under root shows this text (trimmed). */
	static boolean shows(Composite root, String text) {
		return find(root, Control.class, c -> c instanceof Text && text.equals(((Text) c).getText().trim())
				|| c instanceof Label && text.equals(((Label) c).getText().trim())
				|| c instanceof CLabel && text.equals(String.valueOf(((CLabel) c).getText()).trim())) != null;
	}

	static void fire(org.eclipse.swt.widgets.Widget c, int type) {
		c.notifyListeners(type, new Event());
	}

	static void key(Control c, int stateMask, int keyCode) {
		Event e = new Event();
		e.stateMask = stateMask;
		e.keyCode = keyCode;
		c.notifyListeners(SWT.KeyDown, e);
	}

	/** Waits (off the UI thread) until the check, run on the UI thread, holds. */
	static void waitFor(HostTest.Code<Boolean> check) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (ui(check))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits (off the UI thread) for a shell with the text to open, e.g. one opened by a nested modal loop. */
	static Shell shell(String text) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Shell s = ui(() -> {
				for (Shell sh : Display.getDefault().getShells())
					if (!sh.isDisposed() && sh.isVisible() && text.equals(sh.getText()))
						return sh;
				return null;
			});
			if (s != null)
				return s;
			Thread.sleep(100);
		}
		throw new AssertionError("no shell " + text);
	}
}
