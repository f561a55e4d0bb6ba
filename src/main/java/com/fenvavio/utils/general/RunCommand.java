/*
 * Runs an external command through the ExecCommand superclass and returns the text this class
 * collected from it, keeping the exit code for later. Each run goes through the overridden
 * execCommand, which clears the previous buffer. processInput is registered as this object's own
 * input handler and fills a fresh buffer, which run then decodes and returns.
 */
package com.fenvavio.utils.general;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;

public class RunCommand extends ExecCommand implements IExecCommandInputHandler {
	
	/**
	 * Used only when keepNewlines is set, so the collected output uses the platform's separator
	 * whatever the command emitted.
	 */
	private static final String	LINE_SEPERATOR	= System.getProperty("line.separator"); //$NON-NLS-1$
	private boolean keepNewlines = false;
	/**
	 * Null between the start of a run and the first processInput call, which makes getOutput
	 * return null.
	 */
	ByteArrayOutputStream out;
	int exitCode;

	public RunCommand() {
		this(false);
	}
	
	public RunCommand(boolean usesStderr) {
		this(usesStderr,null,true);
	}
	
	public RunCommand(boolean usesStderr, boolean reportErrors) {
		this(usesStderr, null, reportErrors);
	}
	
	public RunCommand(boolean usesStderr, File workingDir, boolean reportErrors) {
		super( null , usesStderr ,workingDir);
		this.reportErrors = reportErrors;
		// Registers this object as its own input handler.
		setHandler(this);
	}

	public RunCommand(File workingDir) {
		this(false, workingDir, true);
	}

	
	private String getOutput() {
		if (out==null)
			return null;
		return out.toString();
	}

	@Override
	public void processInput(String cmd, InputStream in, IProgressMonitor pm) throws Exception {
		// readLine strips every line terminator. With keepNewlines false, "a\nb\n" is collected as
		// "ab", and with it true as "a", separator, "b", separator.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

		out =  new ByteArrayOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,StandardCharsets.UTF_8));
		String line;
		while((line = reader.readLine()) != null) {
			writer.write(line);
			if (keepNewlines)
				writer.write(LINE_SEPERATOR);
		}

		// Closing flushes the buffered writer into out; without it the tail of the output could be
		// missing.
		writer.close();
	}
	
	@Override
	protected int execCommand(String cmd, String[] envp, String msg, IProgressMonitor pm) throws Exception {
		// Clears the previous run's buffer so a run whose handler is never invoked reports null
		// rather than stale output.
		out = null;
		return super.execCommand(cmd, envp, msg, pm);
	}

	public String run(String cmd) throws Exception {
		return run(cmd, cmd);
	}

	public String run(String cmd, int timeout) throws Exception {
		return run(cmd,cmd,timeout);
	}

	public String run(String cmd,String msg) throws Exception {
		// exitCode is overwritten on every run, so getExitCode reflects only the latest call.
		exitCode = exec(cmd, msg);
		return getOutput();
	}
	
	public String run(String cmd, String msg, int timeout) throws Exception {

		exitCode = exec(cmd,msg, timeout);
		return getOutput();
	}
	
	/**
	 * Must be set before run, because processInput reads the flag while it copies lines.
	 */
	public void setNewlines(boolean keep) {
		keepNewlines = keep;
	}

	public int getExitCode() {
		return exitCode;
	}
}
