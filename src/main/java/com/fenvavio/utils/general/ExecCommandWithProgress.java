package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * ExecCommand executes commands using the Runtime#exec methods with progress monitor.
 */
public class ExecCommandWithProgress extends ExecCommand {
	/**
	 * When this is null, execCommand builds the environment from System.getenv.
	 */
	public String[] envp;

	/**
	 * Constructs an ExecCommandWithProgress object.
	 * 
	 * @param handler -
	 *            IExecCommandInputHandler used to handle stderr or stdout
	 */
	public ExecCommandWithProgress(IExecCommandInputHandler handler) {
		super(handler);
	}
	/**
	 * Constructs an ExecCommandWithProgress object.
	 * 
	 * @param handler -
	 *            IExecCommandInputHandler used to handle stderr or stdout
	 * @param usesStderr -
	 *            indicates whether the ExecCommand should use stderr
	 *            or stdout to find the results of the command
	 */
	public ExecCommandWithProgress(IExecCommandInputHandler handler, boolean usesStderr) {
		super(handler, usesStderr);
	}


	/**
	 * Constructs an ExecCommandWithProgress object.
	 * 
	 * @param handler -
	 *            IExecCommandInputHandler used to handle stderr or stdout
	 * @param usesStderr -
	 *            indicates whether the ExecCommand should use stderr
	 *            or stdout to find the results of the command
	 * @param envp - the environment
	 */
	public ExecCommandWithProgress(IExecCommandInputHandler handler, boolean usesStderr, String[] envp) {
		this(handler, usesStderr);
		this.envp = envp;
	}

	/* (non-Javadoc)
	 * @see com.fenvavio.utils.general.ExecCommand#exec(java.lang.String, java.lang.String)
	 */
	public int exec(final String cmd, final String msg) throws Exception {
		// Exceptions cannot leave the runnable, so they are captured here and rethrown after
		// busyCursorWhile returns.
		final Exception[] runExcept = new Exception[1];

		// This needs a running workbench.
		IWorkbench wb = PlatformUI.getWorkbench();
		IProgressService ps = wb.getProgressService();

		try {
			ps.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) {
					try {
						// Stored in the inherited result field, which is read after
						// busyCursorWhile returns.
						result = execCommand(cmd, envp, msg, pm);
					} catch (Exception e) {
						runExcept[0] = e;
					}
				}
			});
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}

		if (runExcept[0] instanceof Exception)
			throw runExcept[0];
		return result;
	}
	/**
	 * Execute a command, using an external progress monitor.
	 * 
	 * @param cmd -
	 *            command to execute
	 * @param msg -
	 *            user-friendly message associated with the command that
	 *            will be included in any exception or error
	 * @param monitor -
	 *            progress monitor
	 *            
	 * @return int - status ( meaning depends on the type of command used )
	 * @throws Exception -
	 *             if executing the command failed
	 */
	public int exec(final String cmd, final String msg, final IProgressMonitor monitor) throws Exception {
		final Exception[] runExcept = new Exception[1];

		IWorkbench wb = PlatformUI.getWorkbench();
		IProgressService ps = wb.getProgressService();

		try {
			ps.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor pm) {
					try {
						// The caller's monitor is used, not the pm supplied by the progress
						// service.
						result = execCommand(cmd, envp, msg, monitor);
					} catch (Exception e) {
						runExcept[0] = e;
					}
				}
			});
		} catch (Exception e) {
			Activator.getDefault().reportException(e);
		}

		if (runExcept[0] instanceof Exception)
			throw runExcept[0];
		return result;
	}
}
