// Stand-in for Eclipse CDT's C and C++ project natures (not served by any registry): they only mark a project.
package org.eclipse.cdt.standin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class CNature implements IProjectNature {
	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
