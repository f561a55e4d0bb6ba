package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.IVariable;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a helper class to open a source file in the editor, given a function
 * name.
 *
 */
public class CRTSourceFileLookup {

	Shell shell;

	/**
	 * One definition found in the index. fileName stays null when the index name has no file, and
	 * offset stays 0 when there is no file location.
	 */
	private static class LocationInfo {
		String fileName;
		int offset;
	}

	public CRTSourceFileLookup(Shell shell) {
		this.shell = shell;
	}

	private String openFile(String functionName, IProject project, ArrayList<LocationInfo> locations) {
		String fileName = null;
		LocationInfo location = queryLocation(functionName, locations);
		if (location == null) {
			// Nothing found or selection canceled
			return fileName;
		}

		IPath filePath = new Path(location.fileName);

		// First, try to find the file in open workspace projects
		// Return value should be a file to open and it's parents could
		// be overlapped with open projects. Get a handle to the root of the
		// workspace.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Given that the root of the file name given matches the name of
		// the resource.
		IResource file = root.findMember(filePath);

		// Strips leading segments until an existing resource is found, e.g. "/A/src/x.c" becomes
		// "src/x.c", then "x.c". Once no segments remain, the loop ends with a handle that may not
		// exist, which is checked below.
		while ( file == null || file.exists() == false ) {
			// Remove the one front segment and try the remainder
			filePath = filePath.removeFirstSegments(1);
			if ( filePath.segmentCount() == 0 ) {
				break;
			}
			// After the first attempt at the workspace root, remaining paths are resolved inside
			// the selected project only.
			file = project.getFile(filePath);
		}

		if (file != null) {
			if (file.exists()) {
				fileName = file.getFullPath().toPortableString();
				// The length of the bare function name is passed along with the definition offset.
				openFileInEditor(file, location.offset, functionName.length());
			}
		}
		return fileName;
	}

	private void openFileInEditor(IResource file, int offset, int len) {
		Utils.openFileInEditor(file, offset, len);
	}

	private void addLocations(IIndexManager manager, ICProject cProject, String className, String functionName,
			ArrayList<LocationInfo> locations) throws Exception {
		IIndexBinding[] bindings;
		IIndex index;

		index = manager.getIndex(cProject);

		if (index == null) {
			return;
		}

		// The read lock is held for all binding and name queries. The finally block releases it
		// even when a query throws.
		index.acquireReadLock();

		try {

			// With a class, the search uses the qualified name class::function, one part per name.
			if (className == null) {
				bindings = index.findBindings(functionName.toCharArray(), IndexFilter.ALL, new NullProgressMonitor());
			} else {
				bindings = index.findBindings(Arrays.stream((className + "::" + functionName).split("::"))
						.map(String::toCharArray).toArray(char[][]::new), IndexFilter.ALL, new NullProgressMonitor());
			}

			for (IBinding binding : bindings) {
				// Only functions and variables contribute definitions. Other binding kinds are
				// only traced.
				if (binding instanceof IFunction || binding instanceof IVariable) {

					for (IIndexName name : index.findNames(binding, IIndex.FIND_DEFINITIONS)) {
						LocationInfo location = new LocationInfo();

						IIndexFile file = name.getFile();
						IASTFileLocation loc = name.getFileLocation();
						if (file != null) {
							IIndexFileLocation filelocation = file.getLocation();
							// A file outside the workspace has no workspace path: its file system path is used.
							location.fileName = filelocation.getFullPath() != null ? filelocation.getFullPath()
									: filelocation.getURI().getPath();
						}

						if (loc != null) {
							location.offset = loc.getNodeOffset();
						}

						locations.add(location);
					}
				} else {
					Activator.getDefault().trace(binding == null ? "" : binding.getClass().getSimpleName());
				}
			}
		} finally {
			index.releaseReadLock();
		}

	}

	public String openInEditor(IProject project, String functionName) {
		return openInEditor(project, functionName, true);
	}

	/**
	 * When cplusplus is set, a parameter list is dropped and the name is split at its last "::".
	 * For example, "Foo::bar(int)" gives class "Foo" and function "bar", "ns::Foo::bar" class
	 * "ns::Foo" and function "bar", and "bar(int)" function "bar" with no class.
	 */
	public String openInEditor(IProject project, String functionName, boolean cplusplus) {
		String displayedFile = null;

		if (project == null) {
			return displayedFile;
		}

		ICProject cProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
		if (cProject == null) {
			// Project is not a C/C++ project
			return displayedFile;
		}

		IIndexManager manager = CCorePlugin.getIndexManager();
		ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();

		String cppClass = null;

		if (cplusplus) {
			int paren = functionName.indexOf('(');
			String name = paren < 0 ? functionName : functionName.substring(0, paren).trim();
			int colons = name.lastIndexOf("::");
			if ( colons > 0 ) {
				cppClass = name.substring(0, colons);
			}
			functionName = colons < 0 ? name : name.substring(colons + 2);
		}

		try {
			addLocations(manager, cProject, cppClass, functionName, locations);

			// The other projects are searched only when the selected project produced no
			// definitions. Opening still resolves paths against the selected project.
			if (locations.size() == 0) {

				// We didn't find anything looking only in the project that was selected. Try again basically looking through all projects.

				IWorkspace workspace = ResourcesPlugin.getWorkspace();

				IProject[] projects = workspace.getRoot().getProjects();

				for (IProject otherProject : projects) {
					cProject = CoreModel.getDefault().getCModel().getCProject(otherProject.getName());
					if (cProject == null) {
						// Skip projects that are not C/C++ projects
						continue;
					}
					addLocations(manager, cProject, cppClass, functionName, locations);
				}

			}

			displayedFile = openFile(functionName, project, locations);

		} catch (Exception e) {
			Reporter.log(e);
		}

		Activator.getDefault().trace(functionName);
		return displayedFile;
	}

	/**
	 * With no locations this returns null, and a single location is used directly. With several,
	 * the user picks a file name, and the first location with that name is returned. Cancel, or no
	 * selection, returns null.
	 */
	private LocationInfo queryLocation(String functionName, ArrayList<LocationInfo> locations) {
		LocationInfo selected = null;
		switch (locations.size()) {
		case 0:
			break;
		case 1:
			selected = locations.get(0);
			break;
		default: {
			String[] fileList = new String[locations.size()];
			for (int i = 0; i < locations.size(); ++i) {
				fileList[i] = locations.get(i).fileName;
			}
			CRTQueryLocationDialog dialog = new CRTQueryLocationDialog(shell, functionName);
			dialog.setData(fileList);
			int answer = dialog.open();
			if (answer == Window.OK) {
				String selectedFile = dialog.getSelectedFile();
				if (selectedFile != null) {
					for (int i = 0; i < locations.size(); ++i) {
						if (selectedFile.equals(locations.get(i).fileName) ) {
							selected = locations.get(i);
							break;
						}
					}
				}
			}
		}
			break;
		}
		return selected;
	}

}
