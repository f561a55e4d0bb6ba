/*
 * Script action named exit that ignores its arguments, closes the workbench and returns OK; plain
 * equals makes the name match case-sensitive.
 */
package com.fenvavio.utils.script;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public class ExitActionHandler implements IScriptActionHandler
{
	private final String EXIT_ACTION_NAME = "exit";
	
	@Override
	public boolean canRunAction(IScriptHub hub, String name, String[] args)
	{
		return EXIT_ACTION_NAME.equals(name);
	}

	@Override
	public IStatus runAction(IScriptHub hub, String name, String[] args)
	{
		PlatformUI.getWorkbench().close();
		return Status.OK_STATUS;
	}

}
