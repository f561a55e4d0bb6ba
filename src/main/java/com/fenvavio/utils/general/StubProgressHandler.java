package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class StubProgressHandler {

	private final IProgressMonitor pm;
	/**
	 * A two-character type, a colon, then the text. For example, "Nt: Erasing" gives type "Nt" and
	 * message "Erasing".
	 */
	private static final Pattern messagePattern = Pattern.compile("([^:]{2}):\\s*(.*)"); //$NON-NLS-1$

	DownloadProgressHandler downloadHandler;
	String firstError = null;
	String lastNote = null;



	public StubProgressHandler() {
		this(new NullProgressMonitor(), false);
	}

	/**
	 * Sets up the stub progress handler
	 *
	 * @param pm the progress monitor to report to
	 * @param verbose whether the download handler reports verbosely
	 */
	public StubProgressHandler(IProgressMonitor pm, boolean verbose) {
		this.pm = pm;
		downloadHandler = new DownloadProgressHandler(pm);
		downloadHandler.setVerbose(verbose);
	}

	/**
	 * Reports the first error seen, else the last note.
	 */
	public String getLastMessage() {
		if (firstError!=null) {
			return firstError;
		}
		return lastNote;
	}

	public boolean processMessage(String message) {
		boolean cancelled = false;
		String taskName = null;

		if (message!=null) {
			Activator.getDefault().trace(message);

			Matcher m = messagePattern.matcher(message);
			if(m.matches()) {
				String type = m.group(1);
				String msg = m.group(2);

				// 'N' lines are notes. "Nt" notes also set the task name and are forwarded to the
				// download handler. Notes containing "Stopped" do not replace lastNote.
				if (type.charAt(0) == 'N') {
					if (type.charAt(1) == 't') {
						taskName = msg;
						downloadHandler.handleMessage(message);
					}
					if (!msg.contains("Stopped"))
						lastNote = msg;
				} else if (type.charAt(0) == 'P'){
					// Progress lines go to the download handler, whose result signals
					// cancellation.
					cancelled = downloadHandler.handleMessage(message);
				} else if (type.charAt(0) == 'E') {
					taskName = msg;
					// Only the first error is kept. Later errors still update the task name.
					if (firstError==null) {
						firstError = msg;
					}
				}
			}
		}

		// Lets do something while we are here
		pm.worked(0);
		// The task name changes only for "Nt" and error lines. A null message still ticks the
		// monitor and returns false.
		if (taskName!=null)
			pm.setTaskName(taskName);
		return cancelled;
	}
}
