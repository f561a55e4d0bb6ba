package com.fenvavio.utils.automation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;

/**
 * Closes the workbench after a delay via a scheduled job.  This allows the IDE
 * to automatically close after a specified amount of time.
 */
public class AutomationExitHandler
{
	public AutomationExitHandler(final int secs) {
		// Zero or negative seconds schedules nothing.
		if (secs > 0) {
			Job job = new Job(String.format("AutoExit(%d)", secs)) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						PlatformUI.getWorkbench().close();
					} catch (Exception e) {
						// If closing the workbench throws, the JVM exits directly.
						System.exit(0);
					}
					return Status.OK_STATUS;
				}
			};
			// The delay is in milliseconds. secs * 1000 overflows int above 2147483 seconds.
			job.schedule(secs * 1000);
		}
	}
}
