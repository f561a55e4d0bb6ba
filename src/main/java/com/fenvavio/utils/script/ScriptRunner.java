/*
 * Checks that a script file exists and is readable, then starts a ScriptRunnerJob after the given
 * delay in milliseconds, so 5 seconds becomes 5000. A null file does nothing.
 */
package com.fenvavio.utils.script;

import java.io.File;
import java.io.IOException;

public class ScriptRunner
{

	public ScriptRunner(File script, int delayInSeconds) throws IOException
	{
		if (script != null) {
			if (!script.exists()) {
				throw new IOException(String.format("Cannot find script file: %s", script.getAbsolutePath()));
			}
			if (!script.canRead()) {
				throw new IOException(String.format("Cannot read script file: %s", script.getAbsolutePath()));
			}
			new ScriptRunnerJob(script, delayInSeconds * 1000);
		}
	}
	
}
