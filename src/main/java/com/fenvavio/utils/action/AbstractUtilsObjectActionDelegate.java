/*
 * Extends the action base for object contributions: the shell comes from the target part's site,
 * and two helpers turn a selected resource into file-system locations. For a resource that is
 * linked, or lies under a linked ancestor, the raw location is used; otherwise the
 * project-relative path is appended to the project location.
 */
package com.fenvavio.utils.action;

import com.fenvavio.utils.general.KeyValuePair;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractUtilsObjectActionDelegate extends
		AbstractUtilsActionDelegate implements
		IObjectActionDelegate {

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * Determines location of directory containing specified resource
	 */
	protected File getDirectory(IResource resource, IProject project) {
		File directory;
		IPath path = null;
		boolean linked = resource.isLinked(IResource.CHECK_ANCESTORS);
		if (linked) {
			path = resource.getRawLocation();
		} else {
			path = resource.getProjectRelativePath();
		}
			
		if (linked) {
			directory = path.toFile();
		} else {
			IPath base = project.getLocation();
			directory = base.append(path).toFile();
		}
		// A file path, or one that does not exist, is replaced by its parent; e.g.
		// <project>/src/a.c gives <project>/src, while an existing folder is kept.
		if (!directory.isDirectory()) {
			directory = directory.getParentFile();
		}
		return directory;
	}
	
	/**
	 * Build a set of macros representing information about the specified file
	 */
	protected KeyValuePair[] buildFileMacros(IProject project, IFile file) {
		IPath path = null;
		IPath base = project.getLocation();
		
		if (file.isLinked(IResource.CHECK_ANCESTORS)) {
			path = file.getRawLocation();
		} else {
			path = base.append(file.getProjectRelativePath());
		}
		// Example: /ws/p/src/main.c gives FileName /ws/p/src/main.c, FileBaseName /ws/p/src/main
		// and FileExt c; a file with no extension gets a null FileExt.
		KeyValuePair[] result = new KeyValuePair[3];
		result[0] = new KeyValuePair("FileName", path.toOSString());
		//need to save full path to the file without extension
		result[1] = new KeyValuePair("FileBaseName", path.removeFileExtension().toOSString());
		result[2] = new KeyValuePair("FileExt", path.getFileExtension());
		return result;
	}
	
	/**
	 * Only checks for the "${" opener; it does not look for a closing brace or a known macro name.
	 */
	protected boolean containsMacro(String command) {
		return command.contains("${");
	}

}
