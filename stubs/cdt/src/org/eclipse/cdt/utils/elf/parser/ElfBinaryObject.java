// Stand-in for Eclipse CDT's ElfBinaryObject (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.utils.elf.parser;

import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.core.runtime.IPath;

public class ElfBinaryObject implements IBinaryFile {
	private final IPath path;
	private final int type;

	public ElfBinaryObject(IPath path, int type) {
		this.path = path;
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}
}
