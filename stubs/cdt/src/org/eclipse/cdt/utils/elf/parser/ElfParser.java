// Stand-in for Eclipse CDT's ElfParser (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.IPath;

public class ElfParser implements IBinaryParser {
	public IBinaryFile getBinary(IPath path) throws IOException {
		return null;
	}
}
