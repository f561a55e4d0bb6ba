package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * ExecCommand executes commands using the Runtime#exec methods.
 */
public class ExecCommand {
	/**
	 * Names of the environment variables that get extra directories, each paired below with the
	 * preference that lists those directories.
	 */
	private static final String PATH = "PATH"; 
	private static final String PATH_DIRECTORIES = "directories.bin";
	private static final String LIB_PATH = "LD_LIBRARY_PATH";
	private static final String LIB_DIRECTORIES = "directories.lib";

	/**
	 * Pairs an environment variable name (path) with the preference name (dir) holding the
	 * directories to put in front of its value.
	 */
	static class DirPath {
		String path;
		String dir;

		DirPath(String path, String dir) {
			this.path = path;
			this.dir = dir;
		}

		String getDir() { return dir; }
		String getPath() { return path; }
	}

	private static final String PATH_SEP = File.pathSeparator;
	private static final String EQUALS = "=";
	/** Delimiter used in directory path preference */
	public static final String DELIMITER = ";";
	/** Error occurred while executing command */
	public static final int ERROR = -2;
	/** Time to wait for exit */
	public static final int WAIT_FOR_EXIT_MS = 1000;
	public static final int SHORT_PAUSE = 10;

	/**
	 * Turns the environment map into "KEY=VALUE" entries for Runtime.exec, putting the preference
	 * directories in front of PATH and, off Windows, LD_LIBRARY_PATH.
	 */
	public static String[] buildEnvpFromMap(Map nativeEnvironment) {
		String[] environment;
		if (nativeEnvironment != null) {
			environment= new String[nativeEnvironment.keySet().size()];
			int varNum = 0;
			for (Iterator i= nativeEnvironment.keySet().iterator(); i.hasNext();) {
				String key= (String)i.next();

				String value= (String)nativeEnvironment.get(key);
				for (DirPath element : dirPath) {
					// The match ignores case so that a Windows key such as "Path" is also
					// extended.
					if (key.equalsIgnoreCase(element.getPath())) {					
						value= prependPath(value, element.getDir());
					}
				}
				StringBuilder env= new StringBuilder(key);
				env.append(EQUALS);
				env.append(value);
				environment[varNum++]= env.toString();
			}		
		} else {
			// With no map, the result holds only the variables in dirPath, each built from the
			// current process value.
			environment= new String[dirPath.length];
			for (int dp = 0; dp < dirPath.length; dp++) {
				String value = System.getenv(dirPath[dp].getPath());
				value = prependPath(value, dirPath[dp].getDir());
				StringBuilder path = new StringBuilder(dirPath[dp].getPath());
				path.append(EQUALS);
				path.append(value);
				environment[dp]= path.toString();				
			}
		}
		return environment;
	}
	/**
	 * Build the environment from native environment given
	 * 
	 * @param nativeEnvironment
	 * @return
	 */
	public static Map<String, String> buildEnvironmentMap(Map<String, String> nativeEnvironment) {
		// The map must be mutable, because matching values are replaced in place and the same map
		// is returned. Replacing the value of an existing key while iterating does not change the
		// key set.
		if (nativeEnvironment != null) {
			for(String key : nativeEnvironment.keySet()){
				String value = nativeEnvironment.get(key);
				for (DirPath element : dirPath) {
					if (key.equalsIgnoreCase(element.getPath())) {					
						value = prependPath(value, element.getDir());
						nativeEnvironment.put(key,value);
					}
				}
			}
			return nativeEnvironment;
		} 
		return nativeEnvironment;
	}
	/**
	 * Get the directories stored in the passed-in preference name 
	 * @param prefName
	 * @return Array of file system locations.
	 */
	public static String[] getDirectories(String prefName) {
		String dirs = Activator.getDefault().getPreferenceStore().getString(prefName);
		// An empty preference value splits into a single empty entry.
		return dirs.split(DELIMITER);
	}
	/**
	 * Prepend the extra directories to the given path variable value
	 * 
	 * @param value - current value of the variable
	 * @param prefName - preference name holding the directories
	 * @return
	 */
	private static String prependPath(String value, String prefName) {
		// Every preference directory is followed by the separator, so they are searched before the
		// existing value. For example, preference "/a;/b" and value "/usr/bin" on Unix give
		// "/a:/b:/usr/bin". Empty entries are skipped, as an empty entry means the current directory.
		String[] pathList = getDirectories(prefName);
		StringBuilder path = new StringBuilder();
		for (String element : pathList) {
			if (element.isEmpty())
				continue;
			path.append(element);
			path.append(PATH_SEP);
		}
		path.append(value);
		return path.toString();
	}
	
	/** Indicate if progress is unknown **/
	private boolean unknownProgress = false;
	/** Progress monitor */
	private IProgressMonitor progressMonitor = new NullProgressMonitor();
	/** knowledge of path directories **/
	private static DirPath[] dirPath = Utils.isWindows() ? 
			new DirPath[] {
				// Windows doesn't need LIB_PATH at present.
				new DirPath(PATH, PATH_DIRECTORIES)
			} :
			new DirPath[] {
					new DirPath(PATH, PATH_DIRECTORIES),
					new DirPath(LIB_PATH, LIB_DIRECTORIES)
			};
						
	/** Report any errors */
	boolean reportErrors = true;
	
	/** Keep track of errors reported */
	String reportedError;
	
	/** Result from exec command */
	int result;

	/** Throw exceptions instead of reporting them */
	boolean throwException = false;
	/** Command uses StdErr */
	boolean usesStderr;
	/** Process which spawns the command */
	Process fSpawner = null;
	/** handler for the input string */
	IExecCommandInputHandler handler;
	/** Working directory to execute from */
	File workingDir;

   /**
	 * Constructs an ExecCommand object.
	 * 
	 */
	public ExecCommand() {
		this(null, false);
	}
	/**
	 * Constructs an ExecCommand object.
	 * 
	 * @param usesStderr -
	 *            indicates whether the ExecCommand should use stderr
	 *            or stdout to find the results of the command
	 */
	public ExecCommand(boolean usesStderr) {
		this(null, usesStderr);
	}

	/**
	 * Constructs an ExecCommand object.
	 * 
	 * @param handler -
	 *            IExecCommandInputHandler used to handle stderr or stdout
	 */
	public ExecCommand(IExecCommandInputHandler handler) {
		this(handler, false);
	}

	/**
	 * Constructs an ExecCommand object.
	 * 
	 * @param handler -
	 *            IExecCommandInputHandler used to handle stderr or stdout
	 * @param usesStderr -
	 *            indicates whether the ExecCommand should use stderr
	 *            or stdout to find the results of the command
	 */
	public ExecCommand(IExecCommandInputHandler handler, boolean usesStderr) {
		this(handler, usesStderr, null);
	}
	
	/**
	 * Constructs an ExecCommand object.
	 * 
	 * @param handler -
	 *            IExecCommandInputHandler used to handle stderr or stdout
	 * @param usesStderr -
	 *            indicates whether the ExecCommand should use stderr
	 *            or stdout to find the results of the command
	 * @param workingDir - current working directory
	 */
	public ExecCommand(IExecCommandInputHandler handler, boolean usesStderr, File workingDir) {
		this.usesStderr = usesStderr;
		setHandler(handler);
		this.workingDir = workingDir;
	}



	public String[] buildEnvp(Map nativeEnvironment) {
		return buildEnvpFromMap(nativeEnvironment);
	}

	/**
	 * Execute a command.
	 * 
	 * @param cmd -
	 *            command to execute
	 * @param msg -
	 *            user-friendly message associated with the command that
	 *            will be included in any exception or error
	 * @return int - status ( meaning depends on the type of command used )
	 * @throws Exception
	 */
	public int exec(String cmd, String msg) throws Exception {
		return execCommand(cmd, msg, progressMonitor);
	}

	/**
	 * Execute a command, and time out after a given number of milliseconds.
	 * 
	 * @param cmd -
	 *            command to execute
	 * @param msg -
	 *            user-friendly message associated with the command that
	 *            will be included in any exception or error
	 * @param timeoutms -
	 *            number of milliseconds (thousandths of a second) to
	 *            wait for completion
	 * @return int - status ( meaning depends on the type of command used )
	 * @throws TimeoutException -
	 *             if completion of the command is not detected after
	 *             'timeoutms' milliseconds
	 */
	public int exec(final String cmd, final String msg, int timeoutms) throws TimeoutException {
		// Every path below either assigns this or throws.
		int result = -11;
		Callable<Integer> execTask = new Callable<Integer>() {
			public Integer call() throws Exception {
				return exec(cmd, msg);
			}
		};
		
		// The command runs on its own thread so that the caller can stop waiting after timeoutms.
		Future<Integer> future = Executors.newSingleThreadExecutor().submit(execTask);
		try {
		  // Interruption, failure and timeout all surface as TimeoutException. The process is
		  // destroyed first so that it does not outlive the wait. fSpawner is set by the worker
		  // thread.
		  result = future.get(timeoutms, TimeUnit.MILLISECONDS);
		} catch (java.lang.InterruptedException e) {
			if (fSpawner != null)
				fSpawner.destroy();
			future.cancel(true);
			throw new TimeoutException(e.getMessage());
		} catch (java.util.concurrent.ExecutionException e) {
			if (fSpawner != null)
				fSpawner.destroy();
			future.cancel(true);
			throw new TimeoutException(e.getMessage());
		} catch (TimeoutException e) {
			if (fSpawner != null)
				fSpawner.destroy();
			future.cancel(true);
			throw e;
		}
		return result;
	}
	
	/**
	 * Resolve the executable against the PATH in the environment and start it.
	 * 
	 * @param cmd - command to execute
	 * @param envp - the environment
	 * @param workingDir - working directory, or null
	 * @return the started process
	 * @throws IOException
	 */
	private Process resolveAndExec(String cmd, String[] envp, File workingDir) throws IOException {
		// After quotes are removed, the first element is the executable name.
		String[] command = Utils.splitRemovingQuotes("", cmd);
		// check if first element needs .exe append
		String exeExtension = Utils.getExeExtension();
		String findExe = command[0];
		// The extension is appended only when the platform has one and the name lacks it.
		if (exeExtension.length() > 0 && !findExe.endsWith(exeExtension)) {
			findExe += Utils.getExeExtension();
		}
		// Only the first PATH entry is searched. If the executable is not found there, the bare
		// name is left for Runtime.exec to resolve.
		for (String element : envp) {
			String[] env = element.split(EQUALS);
			if (!PATH.equalsIgnoreCase(env[0]))
				continue;
			String[] dirs = env[1].split(PATH_SEP);
			File path = Utils.findInDirs(dirs, findExe, true);
			if (path != null && path.exists()) {
				findExe = path.getAbsolutePath();
			}
			break;
		}
		command[0] = findExe;
		return exec2(command, envp, workingDir);
	}

	/**
	 * This is an override point for how the process is actually started.
	 */
	protected Process exec2(String[] command, String[] envp, File workingDir) throws IOException {
		if ( workingDir == null) {
			return Runtime.getRuntime().exec(command, envp);
		} else {
			return Runtime.getRuntime().exec(command, envp, workingDir);
		}
	}	
	/**
	 * Execute a command.
	 * 
	 * @param cmd -
	 *            command to execute
	 * @param msg -
	 *            user-friendly message associated with the command that
	 *            will be included in any exception or error
	 * @param pm -
	 *            progress monitor
	 * @return int - status ( meaning depends on the type of command used )
	 * @throws Exception
	 */
	protected int execCommand(String cmd, String msg, IProgressMonitor pm) throws Exception {
		// The environment is rebuilt on every call so that preference changes take effect.
		String[] envp = buildEnvp(System.getenv());
		return execCommand(cmd, envp, msg, pm);
	}
	/**
	 * Execute a command.
	 * 
	 * @param cmd - command to execute
	 * @param envp - the environment
	 * @param msg - user-friendly message associated with the command that will be included in any exception or error
	 * @param pm - progress monitor
	 * @return int - status ( meaning depends on the type of command used )
	 * @throws Exception
	 */
	protected int execCommand(String cmd, String[] envp, String msg, IProgressMonitor pm) throws Exception {
		boolean cancelled = false;
		fSpawner = null;
		InputStream in = null;
		InputStream err = null;
		long time = System.currentTimeMillis();
		// Check if progress monitor is looking for specific ticks
		pm.beginTask(msg, unknownProgress ? IProgressMonitor.UNKNOWN : 100);
		Activator.getDefault().trace(cmd);
		try {
			try {
				String[] variables = envp == null ? buildEnvp(System.getenv()) : envp;
				// Kept in a field so that the timed exec can destroy the process from another
				// thread.
				fSpawner = resolveAndExec(cmd, variables, workingDir);
				// allow for gdb to send results (p <expr>) on either stderr or stdout
				if (usesStderr) {
					// some commands (like gdb) use stderr to report results
					err = fSpawner.getInputStream();
					in = fSpawner.getErrorStream();
				} else {
					in = fSpawner.getInputStream();
					err = fSpawner.getErrorStream();
				}
			} catch (Exception e) {
				throw e;
			}

			if (in == null) {
				StringBuffer stderr = flushStreamThread(err,
						String.format(Messages.getString("ExecCommand.0"), msg)); //$NON-NLS-1$
				reportError(stderr.toString());
				return ERROR;
			} else {
				if (handler != null) {
					handler.processInput(msg, in, pm);
				}
			}
		} catch (InterruptedException e) {
			// The handler may throw InterruptedException. A cancelled command returns 0, not
			// ERROR.
			fSpawner.destroy();
			cancelled = true;
			reportError(String.format("%s: %s", msg, "Cancelled")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			// With setThrowException the exception is rethrown instead of reported. The finally
			// block still calls pm.done.
			if (throwException) {
				throw e;
			}
			try {
				String message;
				if (e instanceof IOException) {
					message = e.getMessage();
				} else {
					StringBuffer sb = flushStreamThread(err, String.format(Messages.getString("ExecCommand.1"), msg, e.getMessage())); //$NON-NLS-1$
					if (sb != null)
						message = sb.toString();
					else
						message = e.getMessage();
				}
				reportError(message);
			} catch (Exception ex) {
				reportException(ex);
			}
		} finally {
			pm.done();
		}

		// Cancellation skips draining and waiting for exit.
		if (cancelled)
			return 0;
		int exitCode = ERROR;
		if (fSpawner != null) {
			// Both streams are drained on background threads before waiting, so the child is not
			// left blocked on a full pipe.
			flushStreamThread(err, null);
			flushStreamThread(in, null);

			exitCode = waitForExit(fSpawner);
			Activator.getDefault().trace(
					String.format("Exit=%1$d Time=%2$dmS: %3$s", exitCode, //$NON-NLS-1$
							(System.currentTimeMillis() - time), cmd));
		}
		return exitCode;
	}

	/**
	 * @param stream
	 * @param msg
	 */
	private StringBuffer flushStream(InputStream stream, String msg) {
		StringBuffer contents = new StringBuffer();
		if (msg != null)
			contents.append(msg);
		if (stream != null)
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
					StandardCharsets.UTF_8));
			// Lines are read until the end of the stream, even if none is ready yet. The reader
			// is then closed, and that closes the stream.
			String line = ""; //$NON-NLS-1$ //$NON-NLS-2$
			while ((line = reader.readLine()) != null) {
				Activator.getDefault().trace(line);
				contents.append(line); contents.append('\n');
			}
			reader.close();
		} catch (IOException e) {
			// just bail (but we might close twice)
		}
		return contents;
	}

	/**
	 * @param stream
	 * @param msg
	 */
	protected StringBuffer flushStreamThread(final InputStream stream, final String msg) {
		// This is a one-element array so the anonymous thread can store its result. The method
		// returns without joining that thread, so the value returned may be null.
		final StringBuffer[] sb = new StringBuffer[1];
		Thread thread = new Thread() {
			@Override
			public void run() {
				sb[0] = flushStream(stream, msg);
			}
		};
		thread.start();
		return sb[0];
	}

	/**
	 * Override this to allow for a longer wait time for the process to finish. 
	 * The default value is 1000mS
	 * @return
	 */
	protected int getWaitInMs() {
		return WAIT_FOR_EXIT_MS;
	}
	

	
	/**
	 * Report error to user if reportErrors is set to true.
	 * Also keeps last error for later interrogation.
	 * 
	 * @param msg - error message
	 */
	private void reportError(String msg) {
		// The last message is kept even when it is not shown to the user.
		if (reportErrors)
			Activator.getDefault().reportError(msg);
		reportedError = msg;
	}
	/**
	 * Get the last error reported.
	 * 
	 */
	public String getReportedError() {
		return reportedError;
	}

	/**
	 * Report exception to user if reportErrors is set to true.
	 * 
	 * @param e -
	 *            exception
	 */
	private void reportException(Exception e) {
		if (reportErrors)
			Activator.getDefault().reportException(e);
	}
	/**
	 * Set the input handler for this exec operation
	 * @param handler
	 */
	protected void setHandler(IExecCommandInputHandler handler) {
		this.handler = handler;
	}
	/**
	 * Set the progress monitor to use while the command is executing.
	 * @param progressMonitor
	 */
	public void setProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	/**
	 * Indicate if errors should be reported to the user
	 * @param reportErrors
	 */
	public void setReportErrors(boolean reportErrors) {
		this.reportErrors = reportErrors;
	}
	/**
	 * Indicate that exceptions should be thrown
	 */
	public void setThrowException() {
		this.throwException = true;
	}
	
	/**
	 * Indicate if known progress is being used.
	 * @param unknownProgress indicate if unknown progress should be used
	 */
	public void setUnknownProgress(boolean unknownProgress) {
		this.unknownProgress = unknownProgress;
	}
	
	/**
	 * Wait until Process has exited, for at most getWaitInMs().
	 * 
	 * @param spawner -
	 *            process
	 * @return int - process exit status, or ERROR if it has not exited in time
	 * @throws Exception
	 */
	protected int waitForExit(Process spawner) throws Exception {

		// With the default 1000 ms this allows 100 tries, with a pause of 10 ms between them.
		int timeout = getWaitInMs()/SHORT_PAUSE;
		while (timeout > 0) {
			try {
				return spawner.exitValue();
			} catch (IllegalThreadStateException x) {
			  Thread.sleep(SHORT_PAUSE);  // short pause
				timeout--;
			}
		}
		return ERROR;
	}
}
