// Stand-in for Eclipse CDT's ElfParser (not served by any registry): only the members com.fenvavio.utils calls.
// Tells an ar archive from an ELF file by their first bytes; written from the ar and ELF formats.
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.utils.AR;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.IPath;

public class ElfParser implements IBinaryParser {
	/**
	 * @return An ElfBinaryArchive for an ar archive, an ElfBinaryObject typed by the ELF header's e_type
	 *         for an ELF file, or null for any other file.
	 * @throws IOException if the file cannot be read.
	 */
	public IBinaryFile getBinary(IPath path) throws IOException {
		byte[] hint = new byte[AR.MAGIC.length()];
		try (InputStream in = Files.newInputStream(Paths.get(path.toOSString()))) {
			hint = Arrays.copyOf(hint, in.readNBytes(hint, 0, hint.length));
		}
		if (Arrays.equals(hint, AR.MAGIC.getBytes(StandardCharsets.US_ASCII))) {
			return new ElfBinaryArchive(path);
		}
		if (hint.length < 4 || hint[0] != 0x7f || hint[1] != 'E' || hint[2] != 'L' || hint[3] != 'F') {
			return null;
		}
		Elf elf = new Elf(path.toOSString());
		try {
			switch (elf.getELFType()) {
			case 1:
				return new ElfBinaryObject(path, IBinaryFile.OBJECT);
			case 2:
				return new ElfBinaryObject(path, IBinaryFile.EXECUTABLE);
			case 3:
				return new ElfBinaryObject(path, IBinaryFile.SHARED);
			case 4:
				return new ElfBinaryObject(path, IBinaryFile.CORE);
			default:
				return null;
			}
		} finally {
			elf.dispose();
		}
	}
}
