/*
 * Base for script actions that gives subclasses two workbench helpers, leaving canRunAction and
 * runAction to them. getProject looks up a project by name in the workspace root. executeCommand
 * runs a command by its id through the workbench handler service, with no triggering event. Any
 * command exception passes straight to the caller.
 */
package com.fenvavio.utils.script;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public abstract class AbstractScriptActionHandler implements IScriptActionHandler
{

	protected IProject getProject(String projectName)
	{
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}
	
	protected void executeCommand(String commandId) throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IHandlerService handlerService = workbench.getService(IHandlerService.class);
		handlerService.executeCommand(commandId, null);
	}

}
