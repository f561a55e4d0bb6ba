// Stand-in for Eclipse CDT's ArrayUtil (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.parser.util;

import java.util.Objects;

public final class ArrayUtil {
	private ArrayUtil() {
	}

	public static boolean containsEqual(Object[] array, Object obj) {
		if (array != null) {
			for (Object element : array) {
				if (Objects.equals(obj, element)) {
					return true;
				}
			}
		}
		return false;
	}
}
