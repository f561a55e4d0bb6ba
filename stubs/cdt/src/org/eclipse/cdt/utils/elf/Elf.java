// Stand-in for Eclipse CDT's Elf (not served by any registry): only the members com.fenvavio.utils calls.
package org.eclipse.cdt.utils.elf;

import java.io.IOException;

import org.eclipse.cdt.core.IAddress;

public class Elf {
	private final String file;
	private final long offset;
	private Symbol[] symbols = new Symbol[0];

	public Elf(String file) throws IOException {
		this(file, 0);
	}

	public Elf(String file, long offset) throws IOException {
		this.file = file;
		this.offset = offset;
	}

	public Section[] getSections() throws IOException {
		return new Section[0];
	}

	public void loadSymbols() throws IOException {
	}

	public Symbol[] getSymbols() {
		return symbols;
	}

	public void dispose() {
		symbols = new Symbol[0];
	}

	public static class Section {
		public long sh_type;
		public IAddress sh_addr;
		public long sh_size;
		private final String name;

		public Section(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Symbol {
		public IAddress st_value;
		public long st_size;
		public byte st_info;
		public short st_shndx;
		private final String name;

		public Symbol(String name) {
			this.name = name;
		}

		public int st_type() {
			return st_info & 0xf;
		}

		public int st_bind() {
			return (st_info >> 4) & 0xf;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
