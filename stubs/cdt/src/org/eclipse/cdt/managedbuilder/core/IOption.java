// Stand-in for Eclipse CDT's IOption (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption extends IBuildObject {
	int BOOLEAN = 0;
	int ENUMERATED = 1;
	int STRING = 2;
	int STRING_LIST = 3;
	int INCLUDE_PATH = 4;
	int PREPROCESSOR_SYMBOLS = 5;
	int LIBRARIES = 6;
	int OBJECTS = 7;
	int INCLUDE_FILES = 8;
	int LIBRARY_PATHS = 9;
	int LIBRARY_FILES = 10;
	int MACRO_FILES = 11;
	int UNDEF_INCLUDE_PATH = -INCLUDE_PATH;
	int UNDEF_PREPROCESSOR_SYMBOLS = -PREPROCESSOR_SYMBOLS;
	int UNDEF_INCLUDE_FILES = -INCLUDE_FILES;
	int UNDEF_LIBRARY_PATHS = -LIBRARY_PATHS;
	int UNDEF_LIBRARY_FILES = -LIBRARY_FILES;
	int UNDEF_MACRO_FILES = -MACRO_FILES;

	IBuildObject getParent();

	int getValueType() throws BuildException;

	int getBasicValueType() throws BuildException;

	String getCommand();

	String getCommandFalse();

	String getValueHandlerExtraArgument();

	Object getValue();

	Object getDefaultValue();

	void setValue(boolean value) throws BuildException;

	void setValue(String value) throws BuildException;

	void setValue(String[] value) throws BuildException;

	boolean getBooleanValue() throws BuildException;

	String getStringValue() throws BuildException;

	String[] getStringListValue() throws BuildException;

	String[] getBasicStringListValue() throws BuildException;

	String[] getIncludePaths() throws BuildException;

	String[] getDefinedSymbols() throws BuildException;

	String[] getLibraries() throws BuildException;

	String[] getLibraryPaths() throws BuildException;

	String[] getUserObjects() throws BuildException;

	String[] getApplicableValues();

	String getSelectedEnum() throws BuildException;

	String getEnumeratedId(String name) throws BuildException;

	String getEnumCommand(String id) throws BuildException;

	String getEnumName(String id) throws BuildException;
}
