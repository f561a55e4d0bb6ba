/*
 * UI job whose constructor marks it as a system job and schedules it, so creating the job is
 * enough to start it after the delay in milliseconds. runInUIThread runs the whole script on the
 * UI thread, prints each child of a failing result, and returns the result.
 */
package com.fenvavio.utils.script;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public class ScriptRunnerJob extends UIJob
{
	private final File fScript;

	public ScriptRunnerJob(File script, int delay)
	{
		super("Script Runner");
		fScript = script;
		setSystem(true);
		schedule(delay);
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor)
	{
		ScriptHub hub = new ScriptHub(fScript);
		IStatus status = hub.runScript();
		if (!status.isOK()) {
			for (IStatus child : status.getChildren()) {
				System.out.println(child.toString());
			}
			return status;
		}
		return status;
	}
	
}
