// Stand-in for Eclipse CDT's CDataUtil (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public final class CDataUtil {
	private CDataUtil() {
	}

	/**
	 * isFolder is ignored, and a path equal to a source root is skipped; CDT's setExcluded can
	 * remove or add whole source entries instead.
	 */
	public static ICSourceEntry[] setExcluded(IPath path, boolean isFolder, boolean excluded, ICSourceEntry[] entries) throws CoreException {
		ICSourceEntry[] result = entries.clone();
		for (int i = 0; i < result.length; i++) {
			IPath root = result[i].getFullPath();
			if (root == null || !root.isPrefixOf(path) || root.segmentCount() == path.segmentCount()) {
				continue;
			}
			IPath relative = path.removeFirstSegments(root.segmentCount()).makeRelative().removeTrailingSeparator();
			Set<IPath> patterns = new LinkedHashSet<>(Arrays.asList(result[i].getExclusionPatterns()));
			if (excluded ? patterns.add(relative) : patterns.remove(relative)) {
				result[i] = new CSourceEntry(root, patterns.toArray(new IPath[0]), result[i].getFlags());
			}
		}
		return result;
	}
}
