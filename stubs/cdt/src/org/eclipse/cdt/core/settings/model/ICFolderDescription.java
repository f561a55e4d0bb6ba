// Stand-in for Eclipse CDT's ICFolderDescription (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

public interface ICFolderDescription {
	ICLanguageSetting[] getLanguageSettings();
}
