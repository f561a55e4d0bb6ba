// Stand-in for Eclipse CDT's AbstractPage (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.ui.newui;

import org.eclipse.core.resources.IResource;

public abstract class AbstractPage {
	public static void updateViews(IResource res) {
	}
}
