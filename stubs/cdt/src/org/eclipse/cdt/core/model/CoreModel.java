// Stand-in for Eclipse CDT's CoreModel (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The C model, kept in memory while the workspace runs: the description of each C project (until
 * the project is deleted) and element handles for its resources.
 */
public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();
	private static final Set<String> SOURCE_EXTENSIONS = Set.of("c", "h", "cpp", "cc", "cxx", "hpp", "s", "S"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	private static final byte[] ELF_MAGIC = { 0x7f, 'E', 'L', 'F' };

	private final Map<IProject, ICProjectDescription> descriptions = Collections.synchronizedMap(new HashMap<>());
	private final Map<IProject, IPathEntry[]> rawPathEntries = Collections.synchronizedMap(new HashMap<>());
	private final ICModel cModel = name -> create(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
	private final ICProjectDescriptionManager descriptionManager = new DescriptionManager();

	private CoreModel() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> descriptions.remove(event.getResource()), IResourceChangeEvent.PRE_DELETE);
	}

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

	/**
	 * The write flag is ignored here: both overloads return the one stored object, so edits show
	 * at once without a call to setProjectDescription. CDT instead returns a read-only description
	 * for false and a separate writable copy for true.
	 */
	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return descriptions.get(project);
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) throws CoreException {
		setProjectDescription(project, description, false, null);
	}

	/**
	 * Only the in-memory map changes; force and monitor are ignored and nothing is saved to
	 * .cproject, unlike CDT, which persists the description it is given.
	 */
	public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor) throws CoreException {
		if (description == null) {
			descriptions.remove(project);
		} else {
			descriptions.put(project, description);
		}
	}

	/** The element of a resource of a C project: the project, a folder, a source file or a binary (an ELF file); else null. */
	public ICElement create(IResource resource) {
		if (resource instanceof IProject project) {
			return create(project);
		}
		if (resource == null || create(resource.getProject()) == null) {
			return null;
		}
		if (resource instanceof IContainer) {
			return new Container(resource);
		}
		// Only the ELF magic bytes are checked, whereas CDT recognises binaries through the binary
		// parsers configured for the project.
		if (isBinary(resource)) {
			return new Binary(resource);
		}
		// Source files are picked by a fixed extension list in this stub, while CDT decides by the
		// platform's content types.
		return resource.getFileExtension() != null && SOURCE_EXTENSIONS.contains(resource.getFileExtension()) ? new TranslationUnit(resource) : null;
	}

	public ICProject create(IProject project) {
		return project != null && descriptions.containsKey(project) ? new CProject(project) : null;
	}

	private static boolean isBinary(IResource resource) {
		if (resource instanceof IFile file && file.exists()) {
			try (InputStream in = file.getContents(true)) {
				return Arrays.equals(in.readNBytes(ELF_MAGIC.length), ELF_MAGIC);
			} catch (CoreException | IOException e) {
				return false;
			}
		}
		return false;
	}

	private record SourceEntry(IPath getPath) implements ISourceEntry {
	}

	/** An element handle: equal to any other handle of the same kind on the same resource. */
	private abstract static class Element implements ICElement {
		final IResource resource;

		Element(IResource resource) {
			this.resource = resource;
		}

		@Override
		public boolean exists() {
			return resource.exists();
		}

		@Override
		public IResource getResource() {
			return resource;
		}

		@Override
		public IResource getUnderlyingResource() {
			return resource;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return adapter.isInstance(resource) ? adapter.cast(resource) : null;
		}

		@Override
		public boolean equals(Object o) {
			return o != null && o.getClass() == getClass() && resource.equals(((Element) o).resource);
		}

		@Override
		public int hashCode() {
			return resource.hashCode();
		}

		@Override
		public String toString() {
			return resource.getFullPath().toString();
		}
	}

	private static final class Container extends Element implements ICContainer {
		Container(IResource resource) {
			super(resource);
		}
	}

	private static final class TranslationUnit extends Element implements ITranslationUnit {
		TranslationUnit(IResource resource) {
			super(resource);
		}
	}

	private static final class Binary extends Element implements IBinary {
		Binary(IResource resource) {
			super(resource);
		}
	}

	/** The project's binaries are its ELF files, wherever they are. */
	private static final class BinaryContainer extends Element implements IBinaryContainer {
		BinaryContainer(IResource resource) {
			super(resource);
		}

		@Override
		public IBinary[] getBinaries() throws CModelException {
			List<IBinary> binaries = new ArrayList<>();
			try {
				resource.accept(member -> {
					if (isBinary(member)) {
						binaries.add(new Binary(member));
					}
					return true;
				});
			} catch (CoreException e) {
				throw new CModelException(e.getStatus());
			}
			return binaries.toArray(new IBinary[0]);
		}
	}

	private final class CProject extends Element implements ICProject {
		CProject(IProject project) {
			super(project);
		}

		@Override
		public boolean exists() {
			return resource.isAccessible() && descriptions.containsKey(resource);
		}

		@Override
		public IProject getProject() {
			return (IProject) resource;
		}

		@Override
		public IBinaryContainer getBinaryContainer() {
			return new BinaryContainer(resource);
		}

		@Override
		public IPathEntry[] getRawPathEntries() {
			return rawPathEntries.getOrDefault(resource, new IPathEntry[0]).clone();
		}

		@Override
		public void setRawPathEntries(IPathEntry[] entries, IProgressMonitor monitor) {
			rawPathEntries.put(getProject(), entries.clone());
		}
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
			return existing != null ? existing : new CProjectDescription(project);
		}
	}
}
