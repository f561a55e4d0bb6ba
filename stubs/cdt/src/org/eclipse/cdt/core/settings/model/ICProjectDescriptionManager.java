// Stand-in for Eclipse CDT's ICProjectDescriptionManager (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface ICProjectDescriptionManager {
	ICProjectDescription getProjectDescription(IProject project);

	ICProjectDescription getProjectDescription(IProject project, boolean write);

	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;
}
