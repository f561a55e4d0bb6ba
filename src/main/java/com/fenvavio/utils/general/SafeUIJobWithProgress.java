package com.fenvavio.utils.general;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * This is a class for running a method in the UI thread, but calling from a non-UI thread.
 * It removes all the hassle with needed to code to call in the UI thread and also the functionality
 * to wait for the UI thread to finish and return the result.
 *
 * Inheriting class simply needs to implement the doUIBit method.
 *
 * Typical usage is:
 *
 * <pre>
 *   result = new SafeUIJobWithProgress() {
 *     public int doUIBit(IProgressMonitor monitor) {
 *       // put code here which needs to run in the UI thread
 *       return result;
 *     }
 *   }.waitForResult();
 * </pre>
 *
 */
public abstract class SafeUIJobWithProgress extends UIJob {

	/**
	 * A public, mutable static value shared by every instance unless a subclass overrides
	 * getTimeoutInSeconds.
	 */
	public static int TIMEOUT_IN_SECONDS = 5;

	/**
	 * Return the timeout in seconds for how long the method will wait.
	 *
	 * @return time in seconds.
	 */
	protected int getTimeoutInSeconds() {
		return TIMEOUT_IN_SECONDS;
	}

	/**
	 * User code to be implemented in UI thread.
	 *
	 * @param monitor the monitor in use.
	 * @return the result code passed back to the caller.
	 */
	public abstract int doUIBit(IProgressMonitor monitor);

	/**
	 * Two slots hold the start marker and the result. offer returns false on a full queue instead
	 * of waiting, so a length below 2 can drop the result and leave take() blocked.
	 */
	private static final int DEFAULT_QUEUE_LENGTH = 2;
	private final ArrayBlockingQueue<Integer> resultQueue;

	/**
	 * Constructor with user defined queue length.
	 *
	 * @param title the title for the eclipse job
	 * @param queueLength length of the queue to hold the result of the job.
	 */
	public SafeUIJobWithProgress(String title, int queueLength) {
		super(title);
		resultQueue = new ArrayBlockingQueue<>(queueLength);
	}

	/**
	 * Constructor with default queue length.
	 *
	 * @param title the title for the eclipse job
	 */
	public SafeUIJobWithProgress(String title) {
		this(title, DEFAULT_QUEUE_LENGTH);
	}

	/**
	 * Get the shell associated with the current display.
	 * @return the shell, use for creating progress minitors or dialogs.
	 */
	public Shell getShell() {
		// Display.getCurrent() is null off the UI thread, so this only works when called on the UI
		// thread.
		return Display.getCurrent().getActiveShell();
	}

	/**
	 * Constructor with user defined queue length and default title.
	 *
	 * @param queueLength length of the queue to hold the result of the job.
	 */
	public SafeUIJobWithProgress(int queueLength) {
		this(SafeUIJobWithProgress.class.getSimpleName(), queueLength);
	}

	/**
	 * Default constructor.
	 *
	 */
	public SafeUIJobWithProgress() {
		this(SafeUIJobWithProgress.class.getSimpleName());
	}


	/**
	 * The command to run in the UI thread (preferably).
	 *
	 * @param monitor the monitor in use.
	 * @return always {@link Status#OK_STATUS}.
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		// The marker goes in before doUIBit runs, so a waiter can tell that the job has started.
		// The timeout therefore covers only the start, not how long doUIBit takes.
		resultQueue.offer(Integer.valueOf(0));
		// If doUIBit throws, 1 is queued so the waiter does not block forever.
		int result = 1;
		try {
			result = doUIBit(monitor);
		} finally {
			resultQueue.offer(Integer.valueOf(result));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Used for running the UI thread and waiting for the result.
	 *
	 * @return the result of {@link #doUIBit(IProgressMonitor)}.
	 * @throws Exception if interrupted or the job did not start within the timeout
	 */
	public int waitForResult() throws Exception {
		int result = 1;

		schedule();
		// Waits only for the start marker, up to the timeout.
		Integer wait = resultQueue.poll(getTimeoutInSeconds(), TimeUnit.SECONDS);
		if (wait==null) {
			// Throws InterruptedException for a job that never started, even though the thread
			// itself was not interrupted.
			cancel();
			throw new InterruptedException();
		}
		// take has no timeout and blocks until doUIBit has returned.
		result = resultQueue.take().intValue();

		return result;
	}

	public int run() {
		try {
			// Off the UI thread, this schedules the job and waits. On the UI thread, it calls
			// doUIBit directly, because waiting there would block the UIJob it waits for. Any
			// exception is logged and yields 1.
			if (Display.getCurrent() == null) {
				return waitForResult();
			} else {
				return doUIBit(new NullProgressMonitor());
			}
		} catch (Exception e) {
			Reporter.log(e);
		}
		return 1;
	}

}
