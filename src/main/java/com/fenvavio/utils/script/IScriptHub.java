/*
 * What actions may use from a hub: line-tagged error reporting, variable lookup and the current
 * line.
 */
package com.fenvavio.utils.script;

public interface IScriptHub
{
	void handleException(int line, Exception e);
	
	void handleError(int line, String error);

	String getVariable(String name);
	
	String getVariable(String name, String defaultValue);
	
	int getLine();
}
