/*
 * Runs a text script line by line, trying each non-blank line against the patterns in handlers;
 * the first pattern that matches the whole line handles it. Assignments store string variables in
 * this hub. Action calls look up each argument as a variable and pass the values to the first
 * registered script action that accepts the name. Problems are printed with their line number, and
 * every non-OK line status is collected into the MultiStatus that runScript returns.
 */
package com.fenvavio.utils.script;

import com.fenvavio.utils.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ScriptHub implements IScriptHub
{	
	abstract class AbstractLineHandler
	{
		Pattern p;
		
		AbstractLineHandler(Pattern pattern)
		{
			p = pattern;
		}
		
		public Pattern getPattern()
		{
			return p;
		}
		
		public abstract IStatus handleStatement(int line, ScriptHub hub, Matcher m) throws Exception;
	}

	/**
	 * Whole-line match, so a line whose first non-blank characters are // is skipped even if it
	 * ends with a semicolon.
	 */
	final AbstractLineHandler commentStatement = new AbstractLineHandler(Pattern.compile("(?i)\\s*//.*"))
	{
		@Override
		public IStatus handleStatement(int line, ScriptHub hub, Matcher m) throws Exception
		{
			return Status.OK_STATUS;
		}
	};

	/**
	 * Catch-all for a line ending in a semicolon that no earlier pattern took; it prints the line
	 * but returns OK, so nothing reaches the script result.
	 */
	final AbstractLineHandler defaultStatement = new AbstractLineHandler(Pattern.compile("(?i).*;"))
	{
		@Override
		public IStatus handleStatement(int line, ScriptHub hub, Matcher m) throws Exception
		{
			hub.handleError(line, String.format("Uknown statement: %s", m.group()));
			return Status.OK_STATUS;
		}
	};
	
	final AbstractLineHandler assignStatement = new AbstractLineHandler(Pattern.compile("(?i)\\s*([a-z0-9_]+)\\s*=\\s*(\"?.*\"?)\\s*;"))
	{
		@Override
		public IStatus handleStatement(int line, ScriptHub hub, Matcher m) throws Exception
		{
			String name = m.group(1).trim();
			String value = m.group(2).trim();
			// Only a value that both starts and ends with a quote is unquoted, so a = "hi"; and a
			// = hi; both store hi.
			if (value.matches("\".*\"")) {
				// Unquote the string
				value = value.substring(1, value.length() - 1);
			}
			hub.setVariable(name, value);
			return Status.OK_STATUS;
		}
	};
	
	/**
	 * Because assignStatement is tried first, x = f(a); assigns the text f(a) rather than calling
	 * f. The action name in group 1 is passed on unchanged, case included.
	 */
	final AbstractLineHandler actionStatement = new AbstractLineHandler(Pattern.compile("(?i)\\s*([a-z0-9_]+)\\s*\\(\\s*(.*)\\s*\\)\\s*;"))
	{
		@Override
		public IStatus handleStatement(int line, ScriptHub hub, Matcher m) throws Exception
		{
			IStatus result = Status.OK_STATUS;
			String function = m.group(1);
			String value = m.group(2);
			String[] parameters = splitComma(value);
			String[] values = new String[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				// Arguments are variable names, not literals. An unknown one is reported and
				// switches the result to CANCEL, which stops the action from running and is added
				// to the script result.
				values[i] = hub.getVariable(parameters[i], null);
				if (values[i] == null) {
					hub.handleError(line, String.format("Unknown variable %s", parameters[i]));
					result = Status.CANCEL_STATUS;
				}
			}
			if (result.getSeverity() == Status.OK) {
				result = runFunction(function, values);
			}
			return result;
		}
		
		// Splits on commas that are not inside double quotes
		private String[] splitComma(String str)
		{
			int start = 0;
			List<String> toks = new ArrayList<String>();
			boolean withinQuote = false;
			// For a, "x,y", b the tokens are a, space "x,y" and space b. Quotes are kept and
			// tokens are not trimmed, since getVariable trims later.
			for (int end = 0; end < str.length(); end++) {
				char c = str.charAt(end);
				switch (c) {
				case '"':
					withinQuote = !withinQuote;
					break;
				case ',':
					if (!withinQuote) {
						toks.add(str.substring(start, end));
						start = end + 1;
					}
					break;
				default : {}
				}
			}
			// As a result, an empty argument list or a trailing comma adds no empty token.
			if (start < str.length()) {
				toks.add(str.substring(start));
			}
			return toks.toArray(new String[toks.size()]);
		}
		
		// Loaded once per hub on first call. Only "script" elements count, and ones whose handler
		// cannot be created are logged and skipped.
		private IScriptActionHandler[] scriptHandlers = null;
		
		private IScriptActionHandler[] getHandlers()
		{
			if (scriptHandlers == null) {
				ArrayList<IScriptActionHandler> handlers = new ArrayList<IScriptActionHandler>();
				IExtensionRegistry reg = Platform.getExtensionRegistry();
				IConfigurationElement[] extensions = reg.getConfigurationElementsFor("com.fenvavio.utils.scriptaction"); 
				for (IConfigurationElement element : extensions) 
				{
					String name = element.getName();
					if (name.equals("script")) {
						try {
							handlers.add((IScriptActionHandler)element.createExecutableExtension("handler"));
						} catch (CoreException e) {
							Activator.getDefault().log(e.getStatus());
						}
					}
				}
				scriptHandlers =  handlers.toArray(new IScriptActionHandler[handlers.size()]);
			}
			return scriptHandlers;
		}
		
		private IStatus runFunction(String name, String[] args)
		{
			IStatus result = Status.OK_STATUS;
			boolean handled = false;
			// The first handler in extension registry order whose canRunAction accepts the name
			// runs the action. If none does, a message is printed and OK is still returned.
			for (IScriptActionHandler handler : getHandlers()) {
				if (handler.canRunAction(ScriptHub.this, name, args)) {
					result = handler.runAction(ScriptHub.this, name, args);
					handled = true;
					break;
				}
			}
			if (!handled) {
				System.out.println(String.format("No handler for %s(%s)", name, Arrays.toString(args)));
			}
			return result;
		}			
	};
	
	/**
	 * Tried top to bottom, so comments win first and the catch-all must stay last.
	 */
	final AbstractLineHandler[] handlers = new AbstractLineHandler[] {
			commentStatement,
			assignStatement,
			actionStatement,
			defaultStatement
			};
	
	private final File	fScript;
	/**
	 * 1-based, reset by each runScript and readable by actions through getLine.
	 */
	private int currentLine;

	public ScriptHub(File script)
	{
		fScript = script;
	}

	@Override
	public int getLine()
	{
		return currentLine;
	}

	public IStatus runScript()
	{
		MultiStatus result = new MultiStatus(Activator.getDefault().getPluginID(), IStatus.OK, null, null);
		try (BufferedReader reader = new BufferedReader(new FileReader(fScript, StandardCharsets.UTF_8))) {
			currentLine = 0;
			String line = null;
			while ((line = reader.readLine()) != null) {
				currentLine++;
				// Blank lines still count, so reported numbers match the file.
				if (line.trim().isEmpty()) {
					continue;
				}
				IStatus status = Status.OK_STATUS;
				boolean handled = false;
				for (AbstractLineHandler handler : handlers) {
					Matcher m = handler.getPattern().matcher(line);
					if (m.matches()) {
						try {
							status = handler.handleStatement(currentLine, this, m);
							handled = true;
							break;
						} catch (Exception e) {
							handleException(currentLine, e);
							status = new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), e.getMessage(), e);
							handled = true;
							break;
						}
					}
				}
				// Reached only by non-comment lines that do not end in a semicolon.
				if (!handled) {
					handleError(currentLine, String.format("Unknown statement at line %1$d: %2$s", currentLine, line));
				}
				if (!status.isOK()) {
					result.add(status);
				}
			}
		} catch (IOException e) {
			// Statuses from lines already run stay in the result.
			result.add(new Status(IStatus.ERROR, Activator.getDefault().getPluginID(),
					"Problem reading script file", e));
		}
		return result;
	}

	@Override
	public void handleException(int line, Exception e)
	{
		handleError(line, e.getMessage());
	}

	@Override
	public void handleError(int line, String error)
	{
		System.out.println(String.format("Near line %d: %s", line, error));
	}

	/**
	 * Names are trimmed and lower-cased on both store and lookup, so Foo and foo are one variable.
	 */
	private final Properties variables = new Properties();

	public void setVariable(String name, String value)
	{
		if (name != null) {
			variables.setProperty(name.trim().toLowerCase(), value);
		}
	}

	@Override
	public String getVariable(String name)
	{
		if (name==null) return null;
		return variables.getProperty(name.trim().toLowerCase());
	}

	@Override
	public String getVariable(String name, String defaultValue)
	{
		// A null name gives null even when a default is supplied.
		if (name==null) return null;
		return variables.getProperty(name.trim().toLowerCase(), defaultValue);
	}
	
}
