package com.fenvavio.utils.general;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobFunction;

/**
 * An class to conveniently block a background thread.
 *
 */
public abstract class BlockingOperation implements IJobFunction
    {
    /* A dummy. */
    private Consumer<String> onBlock = (__) ->
        {
        };

    /* We use the semaphore to allow the main thread to resume the background job. */
    private final Semaphore semaphore = new Semaphore(0);

    /**
     * Set the handler.
     *
     * @param onBlock A consumer of a string.
     */
    public void setOnBlock(Consumer<String> onBlock)
        {
        // A null handler makes block() throw NullPointerException. The initial no-op lets block()
        // run without a handler.
        this.onBlock = onBlock;

        }

    /**
     * Resume background job.
     */
    public void resume() {
        // Permits accumulate: a resume() before block() makes the next block() return at once, and
        // two resumes release two blocks.
        semaphore.release();
    }

    /**
     * Block the current thread until {@link #resume()} is called or the job is cancelled.
     *
     * @param monitor the monitor too look after.
     * @param blockReason the reason for blocking also reported via handler.
     * @throws OperationCanceledException if the job is cancelled.
     */
    protected void block(IProgressMonitor monitor, String blockReason) throws OperationCanceledException {
        // inform main thread (UI)
        onBlock.accept(blockReason);
        try {
            // wait to be resumed
            do {
            	// Polls in 500 ms slices so cancellation is noticed within about half a second.
            	if (semaphore.tryAcquire(500, TimeUnit.MILLISECONDS)) return;
            }while(!monitor.isCanceled());
            // Reached only after the monitor reports cancellation while no permit was available.
            throw new OperationCanceledException();
        } catch (InterruptedException e) {
            // also break out at interrupts (that should normally not happen)
            Thread.currentThread().interrupt();
        }
    }


    }
