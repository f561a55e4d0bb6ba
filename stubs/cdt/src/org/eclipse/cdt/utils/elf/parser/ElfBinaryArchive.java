// Stand-in for Eclipse CDT's ElfBinaryArchive (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.utils.elf.parser;

import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.core.runtime.IPath;

public class ElfBinaryArchive implements IBinaryFile {
	private final IPath path;

	public ElfBinaryArchive(IPath path) {
		this.path = path;
	}

	@Override
	public int getType() {
		return ARCHIVE;
	}
}
