// Stand-in for Eclipse CDT's CCorePlugin (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.index.IndexerSetupParticipant;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IProgressMonitor;

public class CCorePlugin {
	private static final CCorePlugin DEFAULT = new CCorePlugin();
	private static final IndexManager INDEX_MANAGER = new IndexManager();

	private final VariableManager variableManager = new VariableManager();
	private final EnvironmentManager environmentManager = new EnvironmentManager();

	public static CCorePlugin getDefault() {
		return DEFAULT;
	}

	public static IIndexManager getIndexManager() {
		return INDEX_MANAGER;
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

	private static final class VariableManager implements ICdtVariableManager {
		private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]*)\\}");
		private final Map<ICConfigurationDescription, Map<String, ICdtVariable>> variables = Collections.synchronizedMap(new HashMap<>());

		@Override
		public ICdtVariable[] getVariables(ICConfigurationDescription cfg) {
			Map<String, ICdtVariable> vars = variables.get(cfg);
			return vars == null ? new ICdtVariable[0] : vars.values().toArray(new ICdtVariable[0]);
		}

		@Override
		public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, ICConfigurationDescription cfg) throws CdtVariableException {
			Map<String, ICdtVariable> vars = variables.get(cfg);
			if (value == null || vars == null) {
				return value;
			}
			StringBuilder sb = new StringBuilder();
			Matcher m = MACRO.matcher(value);
			int last = 0;
			while (m.find()) {
				ICdtVariable var = vars.get(m.group(1));
				sb.append(value, last, m.start()).append(var == null ? m.group() : var.getStringValue());
				last = m.end();
			}
			return sb.append(value.substring(last)).toString();
		}
	}

	private static final class EnvironmentManager implements IEnvironmentVariableManager, IContributedEnvironment {
		private final Map<ICConfigurationDescription, Map<String, String>> variables = Collections.synchronizedMap(new HashMap<>());

		@Override
		public IContributedEnvironment getContributedEnvironment() {
			return this;
		}

		@Override
		public void addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription cfg) {
			Map<String, String> vars = variables.computeIfAbsent(cfg, c -> new HashMap<>());
			String old = vars.get(name);
			vars.put(name, op == IEnvironmentVariable.ENVVAR_APPEND && old != null ? old + delimiter + value : value);
		}
	}

	private static final class IndexManager implements IIndexManager {
		private static final IIndex EMPTY_INDEX = new EmptyIndex();
		private final List<IndexerSetupParticipant> participants = new CopyOnWriteArrayList<>();
		private final Map<ICProject, String> indexerIds = Collections.synchronizedMap(new HashMap<>());
		private volatile String defaultIndexerId = "org.eclipse.cdt.core.fastIndexer"; //$NON-NLS-1$

		@Override
		public IIndex getIndex(ICProject project) {
			return EMPTY_INDEX;
		}

		@Override
		public IIndex getIndex(ICProject project, int options) {
			return EMPTY_INDEX;
		}

		@Override
		public void addIndexerSetupParticipant(IndexerSetupParticipant participant) {
			participants.add(participant);
		}

		@Override
		public String getDefaultIndexerId() {
			return defaultIndexerId;
		}

		@Override
		public void setDefaultIndexerId(String indexerId) {
			defaultIndexerId = indexerId;
		}

		@Override
		public String getIndexerId(ICProject project) {
			String id = indexerIds.get(project);
			return id == null ? defaultIndexerId : id;
		}

		@Override
		public void setIndexerId(ICProject project, String indexerId) {
			indexerIds.put(project, indexerId);
		}
	}

	private static final class EmptyIndex implements IIndex {
		@Override
		public void acquireReadLock() {
		}

		@Override
		public void releaseReadLock() {
		}

		@Override
		public IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) {
			return new IIndexBinding[0];
		}

		@Override
		public IIndexBinding[] findBindings(char[][] names, IndexFilter filter, IProgressMonitor monitor) {
			return new IIndexBinding[0];
		}

		@Override
		public IIndexName[] findNames(IBinding binding, int flags) {
			return new IIndexName[0];
		}
	}
}
