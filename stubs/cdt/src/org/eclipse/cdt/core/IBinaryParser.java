// Stand-in for Eclipse CDT's IBinaryParser (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.core;

public interface IBinaryParser {
	interface IBinaryFile {
		int OBJECT = 0x01;
		int EXECUTABLE = 0x02;
		int SHARED = 0x04;
		int ARCHIVE = 0x08;
		int CORE = 0x10;

		int getType();
	}
}
