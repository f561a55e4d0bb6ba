// Stand-in for Eclipse CDT's CCorePlugin (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CConfigurationDescription;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescription;
import org.eclipse.cdt.standin.SourceIndex;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILog;

public class CCorePlugin {
	private static final CCorePlugin DEFAULT = new CCorePlugin();

	private final VariableManager variableManager = new VariableManager();
	private final EnvironmentManager environmentManager = new EnvironmentManager();

	/**
	 * This instance always exists once the class loads, whereas CDT's getDefault returns the
	 * plug-in only after its bundle has been activated.
	 */
	public static CCorePlugin getDefault() {
		return DEFAULT;
	}

	public static IIndexManager getIndexManager() {
		return SourceIndex.MANAGER;
	}

	public static void log(Throwable e) {
		ILog.of(CCorePlugin.class).error(String.valueOf(e.getMessage()), e);
	}

	public ICdtVariableManager getCdtVariableManager() {
		return variableManager;
	}

	public IEnvironmentVariableManager getBuildEnvironmentManager() {
		return environmentManager;
	}

	public boolean isNewStyleProject(IProject project) {
		return CoreModel.getDefault().getProjectDescription(project, false) != null;
	}

	/** The built-in macros of a configuration: ProjName, ProjDirPath and ConfigName. */
	private static final class VariableManager implements ICdtVariableManager {
		private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

		private record Variable(String getName, String getStringValue) implements ICdtVariable {
		}

		/**
		 * Only these three macros are known here, whereas CDT's manager also resolves workspace,
		 * environment and other built-in macros.
		 */
		private static Map<String, String> values(ICConfigurationDescription cfg) {
			Map<String, String> values = new LinkedHashMap<>();
			if (cfg instanceof CConfigurationDescription des && des.getProjectDescription() instanceof CProjectDescription project) {
				values.put("ProjName", project.getProject().getName()); //$NON-NLS-1$
				values.put("ProjDirPath", project.getProject().getLocation().toOSString()); //$NON-NLS-1$
				values.put("ConfigName", cfg.getName()); //$NON-NLS-1$
			}
			return values;
		}

		@Override
		public ICdtVariable[] getVariables(ICConfigurationDescription cfg) {
			return values(cfg).entrySet().stream().map(e -> new Variable(e.getKey(), e.getValue())).toArray(ICdtVariable[]::new);
		}

		/** An unknown macro becomes nonexistentMacrosValue, or stays as it is when that is null. */
		@Override
		public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, ICConfigurationDescription cfg) throws CdtVariableException {
			if (value == null) {
				return value;
			}
			Map<String, String> values = values(cfg);
			StringBuilder sb = new StringBuilder();
			Matcher m = MACRO.matcher(value);
			int last = 0;
			while (m.find()) {
				// listDelimiter is never used here, whereas CDT uses it to join list-valued
				// macros.
				String resolved = values.getOrDefault(m.group(1), nonexistentMacrosValue);
				sb.append(value, last, m.start()).append(resolved == null ? m.group() : resolved);
				last = m.end();
			}
			return sb.append(value.substring(last)).toString();
		}
	}

	/** The contributed build environment: per configuration, and for the workspace under a null configuration. */
	public static final class EnvironmentManager implements IEnvironmentVariableManager, IContributedEnvironment {
		private record Variable(String value, int op, String delimiter) {
		}

		private final Map<ICConfigurationDescription, Map<String, Variable>> variables = Collections.synchronizedMap(new HashMap<>());

		@Override
		public IContributedEnvironment getContributedEnvironment() {
			return this;
		}

		@Override
		public void addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription cfg) {
			Map<String, Variable> vars = variables.computeIfAbsent(cfg, c -> new LinkedHashMap<>());
			Variable old = vars.get(name);
			vars.put(name, new Variable(op == IEnvironmentVariable.ENVVAR_APPEND && old != null ? old.value + delimiter + value : value, op, delimiter));
		}

		/** Applies the workspace's then the configuration's variables to a process environment; appended ones follow its value. */
		public void applyTo(Map<String, String> environment, ICConfigurationDescription cfg) {
			for (ICConfigurationDescription scope : cfg == null ? new ICConfigurationDescription[] { null } : new ICConfigurationDescription[] { null, cfg }) {
				variables.getOrDefault(scope, Map.of()).forEach((name, var) -> environment.merge(name, var.value,
						(current, value) -> var.op == IEnvironmentVariable.ENVVAR_APPEND ? current + var.delimiter + value : value));
			}
		}
	}
}
