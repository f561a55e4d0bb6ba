// Stand-in for Eclipse CDT's managed-build Option (not served by any registry): only the members com.fenvavio.utils calls, plus a plain constructor.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * A tool option of one of CDT's value types, as a tool-chain definition declares it. List values
 * are kept as ArrayList, an enumerated value is the id of the selected entry.
 */
public class Option implements IOption {
	private final String id;
	private final String name;
	private final int valueType;
	private final String command;
	private final Object defaultValue;
	private final Map<String, String[]> enumerations;
	private IBuildObject parent;
	private Object value;

	/** The default is a Boolean, a String (also the enum id) or a String[] (list types). */
	public Option(String id, String name, int valueType, String command, Object defaultValue) {
		this(id, name, valueType, command, defaultValue, new LinkedHashMap<>());
	}

	private Option(String id, String name, int valueType, String command, Object defaultValue, Map<String, String[]> enumerations) {
		this.id = id;
		this.name = name;
		this.valueType = valueType;
		this.command = command;
		this.defaultValue = defaultValue instanceof String[] list ? new ArrayList<>(Arrays.asList(list)) : defaultValue;
		this.enumerations = enumerations;
		value = copy(this.defaultValue);
	}

	/** Adds an entry of an enumerated option: its id, the name shown and the command it gives. */
	public Option addEnum(String enumId, String enumName, String enumCommand) {
		enumerations.put(enumId, new String[] { enumName, enumCommand });
		return this;
	}

	Option copy() {
		Option copy = new Option(id, name, valueType, command, defaultValue, enumerations);
		copy.value = copy(value);
		return copy;
	}

	void setParent(IBuildObject parent) {
		this.parent = parent;
	}

	private static Object copy(Object value) {
		return value instanceof ArrayList<?> list ? new ArrayList<>(list) : value;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The id without the number a child id gets (see ManagedBuildManager.calculateChildId). */
	@Override
	public String getBaseId() {
		return id.replaceFirst("\\.\\d+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IBuildObject getParent() {
		return parent;
	}

	@Override
	public int getValueType() {
		return valueType;
	}

	@Override
	public int getBasicValueType() {
		return valueType == BOOLEAN || valueType == ENUMERATED || valueType == STRING ? valueType : STRING_LIST;
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public String getCommandFalse() {
		return null;
	}

	/** Null, as for a CDT option whose definition gives no value handler extra argument. */
	@Override
	public String getValueHandlerExtraArgument() {
		return null;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setValue(boolean newValue) throws BuildException {
		check(valueType == BOOLEAN);
		value = newValue;
	}

	@Override
	public void setValue(String newValue) throws BuildException {
		check(valueType == STRING || valueType == ENUMERATED);
		value = newValue;
	}

	@Override
	public void setValue(String[] newValue) throws BuildException {
		check(getBasicValueType() == STRING_LIST);
		value = new ArrayList<>(Arrays.asList(newValue));
	}

	@Override
	public boolean getBooleanValue() throws BuildException {
		check(valueType == BOOLEAN);
		return Boolean.TRUE.equals(value);
	}

	@Override
	public String getStringValue() throws BuildException {
		check(valueType == STRING || valueType == ENUMERATED);
		return (String) value;
	}

	@Override
	public String getSelectedEnum() throws BuildException {
		check(valueType == ENUMERATED);
		return (String) value;
	}

	@Override
	public String[] getBasicStringListValue() throws BuildException {
		check(getBasicValueType() == STRING_LIST);
		return value == null ? new String[0] : ((ArrayList<?>) value).toArray(new String[0]);
	}

	@Override
	public String[] getStringListValue() throws BuildException {
		return list(STRING_LIST);
	}

	@Override
	public String[] getIncludePaths() throws BuildException {
		return list(INCLUDE_PATH);
	}

	@Override
	public String[] getDefinedSymbols() throws BuildException {
		return list(PREPROCESSOR_SYMBOLS);
	}

	@Override
	public String[] getLibraries() throws BuildException {
		return list(LIBRARIES);
	}

	@Override
	public String[] getLibraryPaths() throws BuildException {
		return list(LIBRARY_PATHS);
	}

	@Override
	public String[] getUserObjects() throws BuildException {
		return list(OBJECTS);
	}

	@Override
	public String[] getApplicableValues() {
		return enumerations.values().stream().map(e -> e[0]).toArray(String[]::new);
	}

	@Override
	public String getEnumeratedId(String enumName) {
		return enumerations.entrySet().stream().filter(e -> e.getValue()[0].equals(enumName)).map(Map.Entry::getKey).findFirst().orElse(null);
	}

	@Override
	public String getEnumCommand(String enumId) {
		String[] entry = enumeration(enumId);
		return entry == null ? "" : entry[1]; //$NON-NLS-1$
	}

	@Override
	public String getEnumName(String enumId) {
		String[] entry = enumeration(enumId);
		return entry == null ? "" : entry[0]; //$NON-NLS-1$
	}

	/** The entry of an enum id, or of an enum name where no id matches (CDT accepts either). */
	private String[] enumeration(String idOrName) {
		String[] entry = enumerations.get(idOrName);
		return entry != null ? entry : enumerations.get(getEnumeratedId(idOrName));
	}

	private String[] list(int type) throws BuildException {
		check(valueType == type);
		return getBasicStringListValue();
	}

	private void check(boolean typeMatches) throws BuildException {
		if (!typeMatches) {
			throw new BuildException("Bad value type " + valueType + " of option " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
