/*
 * Checks the plug-in from inside a running workbench: its activator and images, the default
 * preferences, the two preference pages, and the Run Script command with its script-action
 * handlers. Code that touches widgets, images or handler state goes through ui, which runs the
 * code on the display thread and carries its result or failure back to the test thread.
 */
package com.fenvavio.utils.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.prefs.DirectoriesPrefPage;
import com.fenvavio.utils.prefs.UtilsPrefPage;
import com.fenvavio.utils.script.ConsoleActionHandler;
import com.fenvavio.utils.script.ExitActionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The plug-in in the started workbench: activator, preference defaults and pages, Run Script. */
public class HostTest {
	/**
	 * Unlike Runnable, lets the UI-thread code return a value and throw checked exceptions, which
	 * ui passes back to the caller.
	 */
	interface Code<T> {
		T run() throws Exception;
	}

	/** Runs code on the UI thread and returns its result; its assertion failures and exceptions fail the test. */
	static <T> T ui(Code<T> code) {
		// Slot 0 holds the returned value and slot 1 any throwable; an array is used because the
		// lambda cannot assign local variables.
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = code.run();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		// Errors, which include JUnit assertion failures, are rethrown unchanged so the test
		// reports the original failure; anything else is wrapped unchecked.
		if (result[1] instanceof Error)
			throw (Error) result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	@Test
	void activatorStartsWithItsImages() {
		Activator activator = Activator.getDefault();
		assertNotNull(activator);
		assertEquals(Bundle.ACTIVE, activator.getBundle().getState());
		// The image is created and measured on the display thread.
		assertEquals(32, (int) ui(() -> activator.getImage("icon_32x32.png").getBounds().width));
		assertEquals(16, (int) ui(() -> activator.getImageRegistry().get(Activator.IMG_ADD_ENTRY).getBounds().width));
	}

	@Test
	void preferenceDefaultsComeFromTheInstallFolder() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String crt = System.getenv("CRT_INSTALL");
		// The expected default lists the install bin folder twice, then its tools/bin, then the
		// system folders, each ended by a semicolon.
		assertEquals(crt + "/bin;" + crt + "/bin;" + crt + "/tools/bin;/bin;/usr/bin;/sbin;", store.getDefaultString("directories.bin"));
		assertEquals("ERROR", store.getDefaultString("loggerDebugLevel"));
	}

	@Test
	void preferencePagesOpenInTheWorkbenchDialog() {
		Map<String, Class<?>> pages = Map.of("com.fenvavio.utils.prefs.UtilsPrefPage", UtilsPrefPage.class,
				DirectoriesPrefPage.ID, DirectoriesPrefPage.class);
		for (String id : pages.keySet()) {
			Object page = ui(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, null, null);
				// Without blocking, open returns at once, so the selected page can be read and the
				// dialog closed before the next id.
				dialog.setBlockOnOpen(false);
				dialog.open();
				Object selected = dialog.getSelectedPage();
				dialog.close();
				return selected;
			});
			assertEquals(pages.get(id), page.getClass());
		}
		// The parent/child path checks that the directories page is registered under the utilities
		// page.
		assertNotNull(PlatformUI.getWorkbench().getPreferenceManager()
				.find("com.fenvavio.utils.prefs.UtilsPrefPage/" + DirectoriesPrefPage.ID));
	}

	@Test
	void runScriptCommandAndScriptActionsAreRegistered() throws Exception {
		Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.fenvavio.utils.script.run");
		assertTrue(command.isDefined());
		assertEquals("Run Script...", command.getName());
		assertTrue(ui(command::isHandled));
		List<Class<?>> handlers = new ArrayList<>();
		// The handler classes are compared as an ordered list, so the registry must return the
		// console action before the exit action.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.fenvavio.utils.scriptaction"))
			handlers.add(e.createExecutableExtension("handler").getClass());
		assertEquals(List.of(ConsoleActionHandler.class, ExitActionHandler.class), handlers);
	}
}
