/*
 * Base for workbench actions that run a command through ExecCommand on the resources selected in a
 * view or editor. selectionChanged collects the selected resources, directly or through a C
 * element's resource, and disables the action when a selected file is missing on disk. run then
 * calls runAction once per non-null resource with its project. exec passes this object to
 * ExecCommand as its input handler, so processInput reads the process stream, fills the optional
 * output buffer and records the last line. exec then reports success or that message, and
 * getOutput hands the captured text over once.
 */
package com.fenvavio.utils.action;

import com.fenvavio.utils.general.ExecCommand;
import com.fenvavio.utils.general.IExecCommandInputHandler;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public abstract class AbstractUtilsActionDelegate implements IActionDelegate,
		IExecCommandInputHandler {
	
	/**
	 * Set by subclasses from the part or view site; getShell returns null until then.
	 */
	protected Shell shell;
	/**
	 * Replaced on every selection change; run iterates it, so run needs selectionChanged to have
	 * been called first, since until then this is null.
	 */
	protected IResource[] resources;
	/**
	 * Non-null only while output capture is on; processInput appends to it and getOutput drains
	 * it.
	 */
	protected StringBuilder outputBuffer;
	protected String lastMessage = null;
	
	protected void addResource(IProject project) {
		addResource(project, (File)null);
	}
	
	/**
	 * Refreshes the whole project tree to infinite depth rather than only the given file, so any
	 * files a command created show up in the workspace.
	 */
	protected void addResource(IProject project, File file) {
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			
		}
	}
	
	protected void addResource(IProject project, File[] file) {
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		} catch (CoreException e) {
			
		}
		
		
	}
	
	/**
	 * Output is captured by default on every platform except Windows.
	 */
	protected int exec(String title, String command) {
		return exec(title, command, !Utils.isWindows());
	}
	
	protected int exec(String title, String command, boolean captureOutput) {
		return exec(title, command, captureOutput, Utils.isWindows() ? false : false);
	}
	protected int exec(String title, String command, boolean captureOutput, boolean usesStderr) {
		int result = 0;
		// Resetting the buffer and lastMessage on each call keeps output from an earlier command
		// out of this one's result.
		if (captureOutput) {
			outputBuffer = new StringBuilder();
		} else {
			outputBuffer = null;
		}
		lastMessage = null;
		// This object is passed as the IExecCommandInputHandler, whose processInput is where
		// output lines are gathered.
		ExecCommand cmd = new ExecCommand(this, usesStderr);
		try {
			result = cmd.exec(command, title);			
		} catch (Exception e) {
			result = -1;
			lastMessage = e.getMessage();
		}
		// Example: a command exiting with 2 and printing nothing shows "Failed with result 2" in
		// the status line and an error box; an exception from ExecCommand gives -1 and shows the
		// exception message instead.
		if (result == 0) {
			Reporter.statusMessage("Succeeded", false);
		
		} else {
			// lastMessage is reset for each call and holds whichever came last, the last output
			// line read or an exception message.
			String msg = lastMessage;
			if (msg == null || msg.trim().length() == 0) {
				msg = String.format("Failed with result %s", result);
			}
			Reporter.statusMessage(msg, false);
			Reporter.showMessageBox(title, String.format("Command \"%s\"\n\n%s", command, msg),
					Reporter.iT_ERROR);
		}
		return result;
	}
	
	/**
	 * Returns the captured text once: the buffer is cleared, so a second call, or a call after
	 * exec without capture, returns null.
	 */
	public String getOutput() {
		String output = null;
		if (outputBuffer != null) {
			output = outputBuffer.toString();
		}
		outputBuffer = null;
		return output;
	}
	/**
	 * Non-structured selections, and elements that are neither resources nor C elements with a
	 * resource, yield an empty array rather than null.
	 */
	protected IResource[] getResources(ISelection selection) {
		List<IResource> list = new ArrayList<IResource>();
		if (selection instanceof IStructuredSelection) {
			@SuppressWarnings("rawtypes")
			Iterator select = ((IStructuredSelection)selection).iterator();
			while (select.hasNext()) {
				Object object = select.next();
				// if this pane has a file, then use that
				if (object instanceof IResource) {
					list.add((IResource)object);
				}
				// otherwise the resource assigned to the language element
				else if (object instanceof ICElement) {
					IResource resource = ((ICElement)object).getResource();
					if (resource != null) {
						list.add(resource);
					}
				}
			}
		}
		IResource[] resources = new IResource[list.size()];
		resources = list.toArray(resources);
		return resources;
	}

	protected Shell getShell() {
		return shell;
	}
	
	/**
	 * Returns false when the path is not a file in the project or the editor cannot be opened.
	 */
	protected boolean openFile(IProject project, IPath path) {
		boolean opened = false;
		IWorkbenchPage page = PlatformUI.getWorkbench() 
				.getActiveWorkbenchWindow().getActivePage();
		IFile file = null;
		IResource member = project.findMember(path);
		if (member instanceof IFile) {
			file = (IFile)member;		
		}
		if (file != null) {
			IEditorDescriptor desc = PlatformUI.getWorkbench().
			        getEditorRegistry().getDefaultEditor(file.getName());	
			// If the above returns null for some reason, then
			// fall back to the default text editor
			if (desc == null) {
			   desc = PlatformUI.getWorkbench().
						getEditorRegistry().findEditor("org.eclipse.ui.DefaultTextEditor");
			}
			try {
				page.openEditor(new FileEditorInput(file), desc.getId());
				opened = true;
			}
			 catch (PartInitException e) {				 
			 }
		}
		return opened;
	}
	
	
	@Override
	public void processInput(String cmd, InputStream in, IProgressMonitor pm) throws Exception {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(in, StandardCharsets.UTF_8));
		String line = null;
		// Lines are decoded as UTF-8 and stored with a '\n' terminator; each line overwrites
		// lastMessage, so once the stream ends it holds the final line that exec shows on failure.
		while ((line = reader.readLine()) != null) {
			if (outputBuffer != null) {
				outputBuffer.append(line);
				outputBuffer.append('\n');
			}
			lastMessage = line;
		}
		
	}
	
	/**
	 * A multi-selection runs the action once per resource, in selection order, each with that
	 * resource's own project.
	 */
	public void run(IAction action) {
		for (IResource file : resources) {
			if (file != null) {				
				IProject project = file.getProject();
				runAction(action, project, file);
			}
		}
	}

	protected abstract void runAction(IAction action, IProject project, IResource resource);
	
	
	
	/**
	 * Disables the action when any selected file has nothing at its raw location on disk; folders,
	 * projects and existing files leave the enabled state as it was.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		resources = getResources(selection);
		for (IResource resource : resources) {
			if (resource != null && resource instanceof IFile) {
				IPath filePath = ((IFile)resource).getRawLocation();
				File file = new File(filePath.toOSString());
				if (!file.exists()) {
					action.setEnabled(false);
				}
			}
		}
				
	}

	
}
