// Stand-in for Eclipse CDT's CDTPropertyManager (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public final class CDTPropertyManager {
	private CDTPropertyManager() {
	}

	public static ICProjectDescription getProjectDescription(IProject project) {
		return CoreModel.getDefault().getProjectDescription(project, true);
	}
}
