package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

/**
 * SafeRunner calls run and passes anything it throws to handleException.
 */
public class GenericNotifier implements ISafeRunnable {
	protected ListenerList<IGenericListener> listenerList = new ListenerList<IGenericListener>();

	/** Current generic event */
	private Object fEventObject;
	/** current execution listener returned by iterator*/
	private IGenericListener fListener;
	/** flags for the event **/
	private int fEventFlags;

	private Composite container;

	/**
	 * Constructor.
	 * @param container - the container to update
	 */
	public GenericNotifier(final Composite container) {
		this.container = container;
	}
	/**
	 * Add a generic listener
	 * @param listener
	 */
	public void addListener(IGenericListener listener) {
		listenerList.add(listener);
	}

	/**
	 * Dispose of listeners
	 */
	public void dispose() {
		// After dispose the list is null, so the notifier must not be used again.
		for(Object listener : listenerList.getListeners())
			listenerList.remove(listener);
		listenerList = null;
	}

	/**
	 * Handle exceptions thrown during execution of the listeners.
	 * @param exception the exception that was thrown.
	 */
	public void handleException(Throwable exception) {
		Reporter.log(exception);
	}
	/**
	 * Notify listeners that an event has happened
	 */
	public void notifyEventHappened_ORIGINAL(int eventFlags, Object eventObject) {
		fEventObject = eventObject;
		fEventFlags = eventFlags;
		// Each listener runs in its own SafeRunner call, so a failure in one does not stop the
		// rest. getListeners returns a copy, so listeners may remove themselves.
		for(Object copiedListener : listenerList.getListeners()) {
			fListener = (IGenericListener)copiedListener;
			SafeRunner.run(this);
		}
		fListener = null;
		fEventObject = null;
	}
	/**
	 * Notify listeners that an event has happened
	 */
	public void notifyEventHappened(int eventFlags, Object eventObject) {
		// run() copies these fields when it schedules the job, so a later event does not replace them.
		fEventObject = eventObject;
		fEventFlags = eventFlags;
		SafeRunner.run(this);
	}
	
	/**
	 * Remove a generic listener
	 * @param listener
	 */
	public void removeListener(IGenericListener listener) {
		listenerList.remove(listener);
	}

	public void run_ORIGINAL() throws Exception {
		try {
			fListener.eventHappened(fEventFlags, fEventObject);
		} catch (Exception e) {
			Activator.getDefault().trace(e);
		}
	}
	public void run() throws Exception {
		 // Create a job
		final int eventFlags = fEventFlags;
		final Object eventObject = fEventObject;
        UIJob uiJob = new UIJob("Refresh QuickstartView Job") {
        	
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
				
            	// Redraw is suspended while listeners update the container. Both calls check for
            	// disposal because the job runs later on the UI thread.
            	if ((container != null) && (! container.isDisposed()))
					container.setRedraw(false);

        		// A single try covers the whole loop, so the first listener that throws stops the
        		// ones after it.
        		try {
	        		for(Object copiedListener : listenerList.getListeners()) {
	        			IGenericListener listener = (IGenericListener)copiedListener;
	        			listener.eventHappened(eventFlags, eventObject);
	        		}
        		} catch (Exception e) {
        			Activator.getDefault().trace(e);
        		}

            	if ((container != null) && (! container.isDisposed()))
					container.setRedraw(true);

                return Status.OK_STATUS;
            }
        };

        /* run as a system job and schedule it */
        uiJob.setSystem(true);
        uiJob.schedule();
	}
}
