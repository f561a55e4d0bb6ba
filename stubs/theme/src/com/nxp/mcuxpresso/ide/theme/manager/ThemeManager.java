// Plain stand-in for the IDE's theme manager, which no registry serves: getInstance() and getColor(id),
// the two members dialogs/LPCWizardPage calls, giving the system's widget colours.
package com.nxp.mcuxpresso.ide.theme.manager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class ThemeManager {
	private static final ThemeManager INSTANCE = new ThemeManager();

	public static ThemeManager getInstance() {
		return INSTANCE;
	}

	/** Ids naming a background give the widget background, any other id the widget foreground. */
	public Color getColor(String id) {
		boolean background = id != null && id.toLowerCase().contains("background");
		return Display.getDefault().getSystemColor(background ? SWT.COLOR_WIDGET_BACKGROUND : SWT.COLOR_WIDGET_FOREGROUND);
	}
}
