/*
 * Runs operating-system commands to find process IDs by image name and to kill processes by image
 * name or PID, choosing Windows or non-Windows commands through Utils. StreamConsumer drains one
 * process stream line by line. Its static wait helpers start draining stdout and stderr on two
 * pool threads before waiting, so output is consumed while the child still runs. The PID lookups
 * collect results in a list that their stdout consumer fills on a pool thread, and return it once
 * the wait helper returns.
 */
package com.fenvavio.utils.general;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.OperationCanceledException;

public class ProcessUtils {

    /**
     * Reads one stream to its end as UTF-8 text and hands each line, without its line terminator,
     * to the consumer.
     */
    public static class StreamConsumer implements Runnable {
        private InputStream stream;
        private Consumer<String> consumer;

        public StreamConsumer(InputStream stream, Consumer<String> consumer) {
            this.stream = stream;
            this.consumer = consumer;
        }

        @Override
        public void run() {
            // A null stream is skipped, so nothing is read or closed.
            if (stream != null) {
                try {
                    new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines().forEach(consumer);
                } finally {
                    try {
                        // Closing in finally releases the pipe even when the consumer throws. A
                        // close failure is ignored, while a consumer exception still reaches the
                        // Future and comes out of get as an ExecutionException.
                        stream.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }

        /**
         * Blocks until the process exits and both streams are fully drained. On interrupt it
         * restores the thread's interrupt flag and returns at once without joining the drains.
         * shutdown only stops new tasks, so any drain still running goes on to its end.
         */
        public static void processWaitAndConsumeStreams(Process p, Consumer<String> outConsumer, Consumer<String> errConsumer) throws ExecutionException {
            ExecutorService executor = Executors.newFixedThreadPool(2);
            Future<?> outFuture = executor.submit(new StreamConsumer(p.getInputStream(), outConsumer));
            Future<?> errFuture = executor.submit(new StreamConsumer(p.getErrorStream(), errConsumer));
            try {
                // Waiting for exit comes first and the drains are joined after it; both drains
                // have been running since submit, so the child can keep writing while this thread
                // waits.
                p.waitFor();
                outFuture.get();
                errFuture.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // Rethrowing here still lets the finally block shut down the pool.
                throw e;
            } finally {
                executor.shutdown();
            }
        }
        /**
         * Works like the method above, but every phase polls cancelCheck in 300 ms slices. A
         * cancel throws OperationCanceledException, and the finally block kills the process if it
         * is still alive.
         */
        public static void processWaitAndConsumeStreams(Process p, Consumer<String> outConsumer, Consumer<String> errConsumer, BooleanSupplier cancelCheck) throws ExecutionException, OperationCanceledException {
            ExecutorService executor = Executors.newFixedThreadPool(2);
            Future<?> outFuture = executor.submit(new StreamConsumer(p.getInputStream(), outConsumer));
            Future<?> errFuture = executor.submit(new StreamConsumer(p.getErrorStream(), errConsumer));
            try {
                // Leaves when the process exits or cancelCheck turns true. For example, a process
                // that runs for one second takes about four waitFor calls that time out before one
                // returns true.
                while (!cancelCheck.getAsBoolean() && !p.waitFor(300, TimeUnit.MILLISECONDS)) {
                    //do nothing
                }
                // The break leaves once the stdout drain has finished; a timeout only repeats the
                // wait, and a cancel skips straight past.
                while (!cancelCheck.getAsBoolean()) {
                    try {
                        outFuture.get(300, TimeUnit.MILLISECONDS);
                        break;
                    } catch (TimeoutException e) {
                        // do nothing
                    }
                }
                while (!cancelCheck.getAsBoolean()) {
                    try {
                        errFuture.get(300, TimeUnit.MILLISECONDS);
                        break;
                    } catch (TimeoutException e) {
                        // do nothing
                    }
                }
                // This is checked once more after every phase, so a cancel raised at any point,
                // even after both drains finished, is reported as cancellation.
                if (cancelCheck.getAsBoolean()) {
                    throw new OperationCanceledException();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                throw e;
            } finally {
                // The process can still be running here only when a wait was cut short by a
                // cancel, an interrupt or an exception.
                if (p.isAlive()) {
                    p.destroyForcibly();
                }
                executor.shutdown();
            }
        }
    }

    /**
     * GetPids
     * @param imageName
     * @return String Array of PID for the Image
     */
    public static String[] getPids(final String imageName) {
        // The result is the PID strings in the order the command printed them, or an empty array
        // when nothing matched or the lookup failed.
        if (Utils.isWindows()) {
            return getPidsWin(imageName);
        } else {
            return getPidsLinux(imageName);
        }
    }

    /**
     * GetPids Linux
     * @param imagename
     * @return String Array of PID for the Image
     */
    public static String[] getPidsLinux(final String imagename) {
        ArrayList<String> pids = new ArrayList<String>();
        try {
            // ps must be found and executable on every non-Windows system, including Linux where
            // pidof is run instead; otherwise no command runs and an empty array comes back.
            File ps = Utils.findInDirs("ps", true); //$NON-NLS-1$
            if (ps != null && ps.canExecute()) {
                // On Linux pidof prints the matching PIDs on one line. Elsewhere the full ps
                // listing is read and filtered by the parser below.
                String commandline = Utils.isLinux()?String.format("pidof %s", imagename):String.format("%s -ec", ps.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                Process p = Runtime.getRuntime().exec(commandline);

                Consumer<String> pidParser = (l) -> {
                    // Splitting on single whitespace characters gives empty fields between runs of
                    // spaces, but after trim the first and last fields are real tokens. For
                    // example, "  42 ?? 0:01 foo" yields PID "42" when the image name is "FOO".
                    String fields[] = l.trim().split("\\s"); //$NON-NLS-1$
                    if (Utils.isLinux()) {
                        Arrays.stream(fields).forEach((pid) -> {
                            pids.add(pid);
                        });
                    } else {
                        if (fields[fields.length - 1].equalsIgnoreCase(imagename)) {
                            pids.add(fields[0]);
                        }
                    }

                };
                // stderr lines go to Reporter.log. Any exception, including a parser failure that
                // arrives as an ExecutionException, is logged, and the PIDs gathered so far are
                // returned.
                StreamConsumer.processWaitAndConsumeStreams(p, pidParser, Reporter::log);
            }
        } catch (Exception err) {
            Reporter.log(err);
        }
        return pids.toArray(new String[pids.size()]);
    }

    /**
     * GetPids Win
     * @param imagename
     * @return String Array of PID for the Image
     */
    public static String[] getPidsWin(final String imagename) {
        ArrayList<String> pids = new ArrayList<String>();
        try {
            File tasklist = Utils.findInDirs("tasklist.exe", true); //$NON-NLS-1$
            if (tasklist != null && tasklist.canExecute()) {
                // tasklist is limited to the image name and prints CSV without a header row.
                final String commandline = String.format("%s /fi \"imagename eq %s\" /fo csv /nh", tasklist.toString(), imagename); //$NON-NLS-1$
                Process p = Runtime.getRuntime().exec(commandline);

                Consumer<String> pidParser = (l) -> {
                    // Only lines that contain the image name wrapped in double quotes are parsed,
                    // and this match is case-sensitive. The third field from splitRemovingQuotes
                    // is taken as the PID, and rows with fewer fields are skipped.
                    if (l.contains("\"" + imagename + "\"")) { //$NON-NLS-1$ //$NON-NLS-2$
                        String fields[] = Utils.splitRemovingQuotes(l);
                        if (fields.length > 2) {
                            pids.add(fields[2]);
                        }
                    }
                };
                StreamConsumer.processWaitAndConsumeStreams(p, pidParser, Reporter::log);
            }
        } catch (Exception err) {
            Reporter.log(err);
        }
        return pids.toArray(new String[pids.size()]);
    }

    /**
     * Returns the exit status of the platform kill command, or 0 when the command could not be run
     * or the wait was interrupted.
     */
    public static int killTask(final String imagename) {
        if (Utils.isWindows()) {
            return killTaskWin(imagename);
        } else {
            return killTaskLinux(imagename);
        }
    }

    public static int killTaskLinux(final String imagename) {
        try {
            // pkill -f matches the pattern against the whole command line, so processes whose
            // arguments contain the name are ended as well.
            Process p = Runtime.getRuntime().exec(String.format("pkill -f %s",imagename)); //$NON-NLS-1$
            return p.waitFor();
        } catch (IOException | InterruptedException e) {
            // nothing
        }
        return 0;
    }

    public static int killTaskWin(final String imagename) {
        try {
            Process p = Runtime.getRuntime().exec(String.format("taskkill /f /im %s", imagename)); //$NON-NLS-1$
            return p.waitFor();
        } catch (IOException | InterruptedException e) {
            // nothing
        }
        return 0;
    }

    /**
     * On Windows taskkill /T /F force-ends the process and its child tree. Elsewhere pkill -P
     * first ends the direct children, a non-zero status from it is only logged, and then kill -9
     * ends the process itself. Returns the final command's exit status, or 1 after logging any
     * exception.
     */
    public static int killProcessByPID(long pid) {
        try {
            String cmd = null;
            if (Utils.isWindows()) {
                cmd = String.format("taskkill /PID %s /F /T", pid); //$NON-NLS-1$
            } else { //Linux
                Process p1 = Runtime.getRuntime().exec(String.format("pkill -P %d", pid)); //$NON-NLS-1$
                if (p1.waitFor() != 0) {
                    Reporter.log(String.format("Error while terminating processes started by process with pid=%d", pid)); //$NON-NLS-1$
                }
                cmd = String.format("kill -9 %s", pid); //$NON-NLS-1$
            }
            Process p2 = Runtime.getRuntime().exec(cmd);
            return p2.waitFor();
        } catch (Exception e) {
            Reporter.log(String.format("Error while killing process with pid %s: %s",pid, e.toString())); //$NON-NLS-1$
            return 1;
        }
     }


}
