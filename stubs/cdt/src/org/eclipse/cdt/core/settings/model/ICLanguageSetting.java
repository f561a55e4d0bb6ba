// Stand-in for Eclipse CDT's ICLanguageSetting (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public interface ICLanguageSetting extends ICSettingObject {
	ICLanguageSettingEntry[] getSettingEntries(int kind);

	void setSettingEntries(int kind, ICLanguageSettingEntry[] entries);
}
