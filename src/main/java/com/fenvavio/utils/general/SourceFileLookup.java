package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Static helpers for opening source files in editors and locating files through the CDT index.
 */
public class SourceFileLookup
{
	/**
	 * Private constructor.
	 */
	private SourceFileLookup() {
		// Nothing to do.
	}


	/**
	 * Open the supplied file in the workbench's active page editor.
	 *
	 * @param file The source file to be opened
	 * @param lineNumber The associated line number
	 */
	public static void openFileInEditorAtLineNumber(IResource file, int lineNumber)
	{
		// -1 means there is no line number, so nothing is opened.
		if (lineNumber == -1) {
			return;
		}

		Display display = PlatformUI.getWorkbench().getDisplay();

		if (display != null) {
			// Deferred to the UI thread so that callers on any thread can use it. It returns
			// before the editor opens, and does nothing when there is no display.
			display.asyncExec( new Runnable() {
				@Override
				public void run() {
					openFileInEditorAtLineNumberSync(file, lineNumber);
				}
			});
		}
	}
	
   /**
    * Open the supplied file in the workbench's active page editor
    * synchronously.
    *
    * @param file The source file to be opened
    * @param lineNumber The associated line number
    */
	public static void openFileInEditorAtLineNumberSync(IResource file, int lineNumber)
	{
		if (lineNumber == -1) {
			return;
		}
		// Must run on the UI thread, because getActiveWorkbenchWindow returns null elsewhere.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		try {
			// A temporary marker carries the line number so the editor opens at that line. It is
			// deleted afterwards so it does not persist on the resource.
			IMarker marker = file.createMarker(IMarker.MARKER);
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
			IDE.openEditor(page, marker, false);
			marker.delete();
		} catch (CoreException e) {
			Reporter.log(e);
		}
	}

	/**
	 * Find a file given a CDT project, a function and a "partial" filename.
	 *
	 * Find the file that contains the definition of the function and whose final segment
	 * matches the partial filename. Can return null;
	 *
	 * Used to help lookup source code files in the dialogs, where we have only
	 * partial filenames and function name.
	 *
	 * @param cProject the CDT project
	 * @param functionName the function name
	 * @param lastSegmentFilename the last segement in the filename
	 * @return the full filename, maybe null.
	 */
	public static IPath findFile(ICProject cProject, String functionName, String lastSegmentFilename) {

		IIndexManager manager = CCorePlugin.getIndexManager();
		List<IPath> candidates = new ArrayList<>();
		try {
			// 1: index option flags for the project
			IIndex index = manager.getIndex(cProject, 1);
			boolean locked = false;
			try {
				// Index queries need the read lock. Once acquired, it is released in the finally block.
				index.acquireReadLock();
				locked = true;

				IIndexBinding[] bindings = index.findBindings(functionName.toCharArray(), IndexFilter.ALL_DECLARED,
						new NullProgressMonitor());
				for (IBinding binding : bindings) {
					if (binding instanceof IFunction) {

						IFunction function = (IFunction) binding;
						IIndexName[] names = index.findNames(function, IIndex.FIND_DEFINITIONS);
						for (IIndexName name : names) {
							IIndexFile file = name.getFile();

							if (file != null) {
								IIndexFileLocation filelocation = file.getLocation();
								String filename = filelocation.getURI().getPath();

								IPath theFile = new Path(filename);
								// Only the final path segment is compared, so same-named files in
								// different folders are all collected, each once.
								if (theFile.lastSegment().equals(lastSegmentFilename) && !candidates.contains(theFile)) {
									candidates.add(theFile);
								}
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// An interrupt is logged, and the candidates found so far are still evaluated.
				Reporter.log(Activator.getDefault().getPluginID(),
						"SourceFileLookup#findFile: Interupted whilst looking up source file", e); //$NON-NLS-1$
			} finally {
				if (locked)
					index.releaseReadLock();
			}
		} catch (CoreException e) {
			Reporter.log(Activator.getDefault().getPluginID(),
					"SourceFileLookup#findFile: Core Exception whilst looking up source file", e); //$NON-NLS-1$
		}
		// A path is returned only when exactly one candidate file exists. No match at all yields
		// null.
		if (candidates.isEmpty()) {
			return null;
		}
		if (candidates.size()==1) {
			return candidates.get(0);
		}
		
		Reporter.log("Multiple candidates when looking up source by partial filename and function\n" + candidates); //$NON-NLS-1$
		
		return null;
	}

}
