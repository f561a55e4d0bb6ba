// Stand-in for Eclipse CDT's CSourceEntry (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core.settings.model;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

public final class CSourceEntry implements ICSourceEntry {
	private final IPath fullPath;
	private final IPath[] exclusionPatterns;
	private final int flags;

	public CSourceEntry(IFolder folder, IPath[] exclusionPatterns, int flags) {
		// Flags are stored exactly as passed, while CDT's constructor from a resource also sets
		// the resolved and workspace-path flags, so getFlags can return less here.
		this(folder.getFullPath(), exclusionPatterns, flags);
	}

	public CSourceEntry(IPath fullPath, IPath[] exclusionPatterns, int flags) {
		this.fullPath = fullPath;
		this.exclusionPatterns = exclusionPatterns == null ? new IPath[0] : exclusionPatterns.clone();
		this.flags = flags;
	}

	@Override
	public int getKind() {
		return SOURCE_PATH;
	}

	/** The path relative to the project, as .cproject keeps it: "" for the project itself, "src" for /p/src. */
	@Override
	public String getName() {
		return fullPath.removeFirstSegments(1).toString();
	}

	@Override
	public String getValue() {
		return getName();
	}

	@Override
	public IPath getFullPath() {
		return fullPath;
	}

	@Override
	public IPath[] getExclusionPatterns() {
		return exclusionPatterns.clone();
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public boolean equalsByContents(ICSettingEntry entry) {
		return entry instanceof ICSourceEntry other && fullPath.equals(other.getFullPath())
				&& new LinkedHashSet<>(Arrays.asList(exclusionPatterns)).equals(new LinkedHashSet<>(Arrays.asList(other.getExclusionPatterns())));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CSourceEntry other && flags == other.flags && equalsByContents(other);
	}

	@Override
	public int hashCode() {
		return fullPath.hashCode();
	}

	@Override
	public String toString() {
		return fullPath.toString();
	}
}
