// Stand-in for Eclipse CDT's CoreModel (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	private final Map<IProject, ICProjectDescription> descriptions = Collections.synchronizedMap(new HashMap<>());
	private final Map<IProject, ICProject> cProjects = Collections.synchronizedMap(new HashMap<>());
	private final ICModel cModel = this::findCProject;
	private final ICProjectDescriptionManager descriptionManager = new DescriptionManager();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public static ISourceEntry newSourceEntry(IPath path) {
		return new SourceEntry(path);
	}

	public ICModel getCModel() {
		return cModel;
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return descriptionManager;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return descriptions.get(project);
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return descriptions.get(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		setProjectDescription(project, description, false, null);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		if (description == null) {
			descriptions.remove(project);
		} else {
			descriptions.put(project, description);
		}
	}

	public ICElement create(IResource resource) {
		return resource instanceof IProject ? create((IProject) resource) : null;
	}

	public ICProject create(IProject project) {
		return cProjects.get(project);
	}

	private ICProject findCProject(String name) {
		synchronized (cProjects) {
			return cProjects.entrySet().stream().filter(e -> e.getKey().getName().equals(name)).map(Map.Entry::getValue).findFirst().orElse(null);
		}
	}

	private record SourceEntry(IPath getPath) implements ISourceEntry {
	}

	private final class DescriptionManager implements ICProjectDescriptionManager {
		@Override
		public ICProjectDescription getProjectDescription(IProject project) {
			return CoreModel.this.getProjectDescription(project);
		}

		@Override
		public ICProjectDescription getProjectDescription(IProject project, boolean write) {
			return CoreModel.this.getProjectDescription(project, write);
		}

		@Override
		public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) {
			ICProjectDescription existing = loadIfExists ? descriptions.get(project) : null;
			return existing != null ? existing : new CProjectDescription();
		}
	}
}
