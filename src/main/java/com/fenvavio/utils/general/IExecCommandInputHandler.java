package com.fenvavio.utils.general;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface to processes stderr or stdout 
 * stream input from commands executed by ExecCommand classes.
 */
public interface IExecCommandInputHandler {
	/**
	 * Process the input stream of an executed command
	 * @param msg
	 * @param in
	 * @param pm
	 * @throws Exception
	 */
	public void processInput(String msg, InputStream in, IProgressMonitor pm) throws Exception;
}
