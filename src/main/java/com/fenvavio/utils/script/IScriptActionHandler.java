/*
 * Contract for script actions: canRunAction selects a handler, then runAction performs it.
 */
package com.fenvavio.utils.script;

import org.eclipse.core.runtime.IStatus;

public interface IScriptActionHandler
{
	boolean canRunAction(IScriptHub hub, String name, String[] args);
	IStatus runAction(IScriptHub hub, String name, String[] args);	
}
