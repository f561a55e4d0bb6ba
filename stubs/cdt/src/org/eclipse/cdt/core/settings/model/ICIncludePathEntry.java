// Stand-in for Eclipse CDT's ICIncludePathEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public interface ICIncludePathEntry extends ICPathEntry, ICLanguageSettingEntry {
}
