// Stand-in for Eclipse CDT's ITranslationUnit (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.model;

public interface ITranslationUnit extends ICElement {
}
