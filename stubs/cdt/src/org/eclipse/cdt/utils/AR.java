// Stand-in for Eclipse CDT's AR (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.utils;

import java.io.IOException;

public class AR {
	private final String filename;

	public AR(String filename) throws IOException {
		this.filename = filename;
	}

	public ARHeader[] getHeaders() throws IOException {
		return new ARHeader[0];
	}

	public void close() {
	}

	public static class ARHeader {
		private final String archiveName;
		private final String objectName;
		private final long objectDataOffset;

		public ARHeader(String archiveName, String objectName, long objectDataOffset) {
			this.archiveName = archiveName;
			this.objectName = objectName;
			this.objectDataOffset = objectDataOffset;
		}

		public String getArchiveName() {
			return archiveName;
		}

		public String getObjectName() {
			return objectName;
		}

		public long getObjectDataOffset() {
			return objectDataOffset;
		}
	}
}
