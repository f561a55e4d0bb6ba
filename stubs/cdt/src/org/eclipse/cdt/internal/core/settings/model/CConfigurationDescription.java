// Stand-in for Eclipse CDT's CConfigurationDescription (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.internal.core.settings.model;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;

public class CConfigurationDescription implements ICConfigurationDescription {
	private final String id;
	private final String name;
	private final ICProjectDescription project;
	private final List<ICLanguageSetting> languageSettings = new CopyOnWriteArrayList<>();
	private final ICFolderDescription rootFolder = () -> languageSettings.toArray(new ICLanguageSetting[0]);
	private volatile CConfigurationData data;

	public CConfigurationDescription(String id, String name, ICProjectDescription project, CConfigurationData data) {
		this.id = id;
		this.name = name;
		this.project = project;
		this.data = data == null ? new CConfigurationData() : data;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public ICProjectDescription getProjectDescription() {
		return project;
	}

	@Override
	public boolean isActive() {
		return project != null && project.getActiveConfiguration() == this;
	}

	@Override
	public ICFolderDescription getRootFolderDescription() {
		return rootFolder;
	}

	/** Adds the language setting of one input of the tool chain (the root folder's settings). */
	public void addLanguageSetting(String settingId, String settingName) {
		languageSettings.add(new LanguageSetting(settingId, settingName, new ConcurrentHashMap<>()));
	}

	@Override
	public CConfigurationData getConfigurationData() {
		return data;
	}

	public void setConfigurationData(CConfigurationData data) {
		data.setSourceEntries(this.data.getSourceEntries());
		this.data = data;
	}

	@Override
	public ICSourceEntry[] getSourceEntries() {
		return data.getSourceEntries();
	}

	/**
	 * This never throws WriteAccessException, unlike CDT, which throws it when the configuration
	 * belongs to a read-only project description.
	 */
	@Override
	public void setSourceEntries(ICSourceEntry[] entries) {
		data.setSourceEntries(entries);
	}

	/** The entries of a language setting, by kind; only entries of that kind are kept. */
	private record LanguageSetting(String getId, String getName, Map<Integer, ICLanguageSettingEntry[]> entries) implements ICLanguageSetting {
		@Override
		public ICLanguageSettingEntry[] getSettingEntries(int kind) {
			return entries.getOrDefault(kind, new ICLanguageSettingEntry[0]).clone();
		}

		@Override
		public void setSettingEntries(int kind, ICLanguageSettingEntry[] settingEntries) {
			entries.put(kind, Arrays.stream(settingEntries).filter(e -> e.getKind() == kind).toArray(ICLanguageSettingEntry[]::new));
		}
	}
}
