// Stand-in for Eclipse CDT's IndexFilter (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.index;

public class IndexFilter {
	public static final IndexFilter ALL = new IndexFilter();
	public static final IndexFilter ALL_DECLARED = new IndexFilter();

	protected IndexFilter() {
	}
}
