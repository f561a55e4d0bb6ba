/*
 * Script action named console that ignores its arguments, writes the name of every console known
 * to the console manager to the plugin trace, and returns OK.
 */
package com.fenvavio.utils.script;

import com.fenvavio.utils.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

public class ConsoleActionHandler implements IScriptActionHandler
{
	private final String CONSOLE_ACTION_NAME = "console";
	
	@Override
	public boolean canRunAction(IScriptHub hub, String name, String[] args)
	{
		// Plain equals, so the name must be exactly console in lower case, even though the script
		// patterns match any case.
		return CONSOLE_ACTION_NAME.equals(name);
	}

	@Override
	public IStatus runAction(IScriptHub hub, String name, String[] args)
	{		
		IConsoleManager consolemgr = ConsolePlugin.getDefault().getConsoleManager();
		IConsole[] consoles = consolemgr.getConsoles();
		for (IConsole console : consoles) {
			Activator.getDefault().trace(console.getName());
		}
		return Status.OK_STATUS;
	}

}
