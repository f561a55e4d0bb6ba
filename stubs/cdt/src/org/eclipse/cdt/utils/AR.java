// Stand-in for Eclipse CDT's AR (not served by any registry): only the members com.fenvavio.utils calls.
// Reads the member headers of a Unix ar archive ("!<arch>\n", 60-byte headers, GNU "//" long-name table
// and "/N" names; the "/" and "/SYM64/" symbol indexes are skipped); written from the ar format.
package org.eclipse.cdt.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AR {
	public static final String MAGIC = "!<arch>\n"; //$NON-NLS-1$

	private final String filename;
	private RandomAccessFile raf;
	private ARHeader[] headers;

	public AR(String filename) throws IOException {
		this.filename = filename;
		raf = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
		byte[] magic = new byte[MAGIC.length()];
		if (raf.read(magic) != magic.length || !MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
			close();
			throw new IOException("Not an ar archive: " + filename); //$NON-NLS-1$
		}
	}

	/** @return The headers of the object members, in archive order. */
	public ARHeader[] getHeaders() throws IOException {
		if (headers == null) {
			if (raf == null) {
				throw new IOException("Archive closed: " + filename); //$NON-NLS-1$
			}
			List<ARHeader> list = new ArrayList<>();
			byte[] longNames = new byte[0];
			byte[] h = new byte[60];
			long pos = MAGIC.length();
			while (pos + h.length <= raf.length()) {
				raf.seek(pos);
				raf.readFully(h);
				String header = new String(h, StandardCharsets.US_ASCII);
				if (!header.endsWith("`\n")) { //$NON-NLS-1$
					throw new IOException("Bad ar member header at " + pos + " in " + filename); //$NON-NLS-1$ //$NON-NLS-2$
				}
				String name = header.substring(0, 16).trim();
				long size = Long.parseLong(header.substring(48, 58).trim());
				long data = pos + h.length;
				pos = data + size + (size & 1);
				if (name.equals("//")) { //$NON-NLS-1$
					longNames = new byte[(int) size];
					raf.readFully(longNames);
					continue;
				}
				if (name.equals("/") || name.equals("/SYM64/")) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				if (name.startsWith("/")) { //$NON-NLS-1$
					int start = Integer.parseInt(name.substring(1)), end = start;
					while (end < longNames.length && longNames[end] != '\n') {
						end++;
					}
					name = new String(longNames, start, end - start, StandardCharsets.UTF_8);
					name = name.endsWith("/") ? name.substring(0, name.length() - 1) : name; //$NON-NLS-1$
				} else if (name.endsWith("/")) { //$NON-NLS-1$
					name = name.substring(0, name.length() - 1);
				}
				list.add(new ARHeader(filename, name, data));
			}
			headers = list.toArray(new ARHeader[0]);
		}
		return headers;
	}

	public void close() {
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
		}
		raf = null;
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

		/** @return The path of the archive file holding the member. */
		public String getArchiveName() {
			return archiveName;
		}

		/** @return The member's name. */
		public String getObjectName() {
			return objectName;
		}

		/** @return The offset of the member's data from the start of the archive file. */
		public long getObjectDataOffset() {
			return objectDataOffset;
		}
	}
}
