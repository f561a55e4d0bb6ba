package com.fenvavio.utils.general;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A variant for UI code that has no use for the progress monitor. Subclasses implement the
 * argument-less doUIBit.
 */
public abstract class SafeUIJob extends SafeUIJobWithProgress {
	
	/**
	 * Constructor with user defined queue length.
	 *
	 * @param queueLength length of the queue to hold the result of the job.
	 */
	public SafeUIJob(int queueLength) {
		super(queueLength);
	}

	/**
	 * Default constructor.
	 */
	public SafeUIJob() {
		super();
	}

	/**
	 * The monitor is dropped here.
	 */
	@Override
	public int doUIBit(IProgressMonitor monitor) {
		return doUIBit();
	}
	
	/**
	 * Run code in the UI thread, use this method instead of {@link #doUIBit(org.eclipse.core.runtime.IProgressMonitor)}
	 *
	 * @return the result code passed back to the caller
	 */
	abstract public int doUIBit();

}
