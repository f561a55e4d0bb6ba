// Stand-in for Eclipse CDT's Elf (not served by any registry): only the members com.fenvavio.utils calls.
// Reads the section headers and the symbol table of an ELF file (32/64-bit, either byte order), which
// may start at an offset inside another file (an archive member); written from the ELF format.
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.IAddress;

public class Elf {
	private static final int SHT_SYMTAB = 2;

	private final String file;
	private final long offset;
	private RandomAccessFile raf;
	private final boolean is64;
	private final ByteOrder order;
	/** ELF header field e_type: 1 relocatable, 2 executable, 3 shared object, 4 core. */
	private final int e_type;
	private Section[] sections;
	private Symbol[] symbols = new Symbol[0];

	public Elf(String file) throws IOException {
		this(file, 0);
	}

	public Elf(String file, long offset) throws IOException {
		this.file = file;
		this.offset = offset;
		raf = new RandomAccessFile(file, "r");
		byte[] ident = new byte[16];
		raf.seek(offset);
		raf.readFully(ident);
		if (ident[0] != 0x7f || ident[1] != 'E' || ident[2] != 'L' || ident[3] != 'F' || ident[4] < 1 || ident[4] > 2) {
			raf.close();
			throw new IOException("Not an ELF file: " + file + " at offset " + offset); //$NON-NLS-1$ //$NON-NLS-2$
		}
		is64 = ident[4] == 2;
		order = ident[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
		e_type = read(16, 2).getShort() & 0xffff;
	}

	/** @return e_type of the ELF header (1 relocatable, 2 executable, 3 shared object, 4 core). */
	public int getELFType() {
		return e_type;
	}

	private ByteBuffer read(long pos, int len) throws IOException {
		if (raf == null) {
			throw new IOException("ELF file disposed: " + file); //$NON-NLS-1$
		}
		byte[] b = new byte[len];
		raf.seek(offset + pos);
		raf.readFully(b);
		return ByteBuffer.wrap(b).order(order);
	}

	private long word(ByteBuffer b) {
		return is64 ? b.getLong() : b.getInt() & 0xffffffffL;
	}

	private static IAddress address(long value) {
		BigInteger v = BigInteger.valueOf(value);
		return () -> v;
	}

	private static String name(byte[] strtab, long index) {
		int end = (int) index;
		if (index < 0 || index >= strtab.length) {
			return ""; //$NON-NLS-1$
		}
		while (end < strtab.length && strtab[end] != 0) {
			end++;
		}
		return new String(strtab, (int) index, end - (int) index, StandardCharsets.UTF_8);
	}

	private byte[] contents(Section s) throws IOException {
		return read(s.sh_offset, (int) s.sh_size).array();
	}

	/** @return All section headers in file order (index 0 is the null section). */
	public Section[] getSections() throws IOException {
		if (sections == null) {
			ByteBuffer h = read(is64 ? 40 : 32, is64 ? 24 : 20);
			long shoff = word(h);
			h.position(h.position() + 4 + 2 + 2 + 2); // e_flags, e_ehsize, e_phentsize, e_phnum
			int shentsize = h.getShort() & 0xffff, shnum = h.getShort() & 0xffff, shstrndx = h.getShort() & 0xffff;
			Section[] secs = new Section[shoff == 0 ? 0 : shnum];
			long[] nameIndex = new long[secs.length];
			for (int i = 0; i < secs.length; i++) {
				ByteBuffer b = read(shoff + (long) i * shentsize, is64 ? 64 : 40);
				Section s = new Section();
				nameIndex[i] = b.getInt() & 0xffffffffL;
				s.sh_type = b.getInt() & 0xffffffffL;
				word(b); // sh_flags
				s.sh_addr = address(word(b));
				s.sh_offset = word(b);
				s.sh_size = word(b);
				s.sh_link = b.getInt() & 0xffffffffL;
				b.getInt(); // sh_info
				word(b); // sh_addralign
				s.sh_entsize = word(b);
				secs[i] = s;
			}
			byte[] names = shstrndx < secs.length ? contents(secs[shstrndx]) : new byte[0];
			for (int i = 0; i < secs.length; i++) {
				secs[i].name = name(names, nameIndex[i]);
			}
			sections = secs;
		}
		return sections;
	}

	/** Reads the symbols of the symbol table (.symtab), in file order (index 0 is the null symbol). */
	public void loadSymbols() throws IOException {
		Section[] secs = getSections();
		List<Symbol> syms = new ArrayList<>();
		for (Section s : secs) {
			if (s.sh_type != SHT_SYMTAB || s.sh_link >= secs.length) {
				continue;
			}
			byte[] strtab = contents(secs[(int) s.sh_link]);
			int entsize = s.sh_entsize > 0 ? (int) s.sh_entsize : is64 ? 24 : 16;
			ByteBuffer b = read(s.sh_offset, (int) s.sh_size);
			for (int pos = 0; pos + entsize <= s.sh_size; pos += entsize) {
				b.position(pos);
				long nameIndex = b.getInt() & 0xffffffffL;
				long value;
				long size;
				byte info;
				short shndx;
				if (is64) {
					info = b.get();
					b.get(); // st_other
					shndx = b.getShort();
					value = b.getLong();
					size = b.getLong();
				} else {
					value = b.getInt() & 0xffffffffL;
					size = b.getInt() & 0xffffffffL;
					info = b.get();
					b.get(); // st_other
					shndx = b.getShort();
				}
				Symbol sym = new Symbol(name(strtab, nameIndex));
				sym.st_value = address(value);
				sym.st_size = size;
				sym.st_info = info;
				sym.st_shndx = shndx;
				syms.add(sym);
			}
		}
		symbols = syms.toArray(new Symbol[0]);
	}

	public Symbol[] getSymbols() {
		return symbols;
	}

	public void dispose() {
		symbols = new Symbol[0];
		sections = null;
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
		}
		raf = null;
	}

	public static class Section {
		public long sh_type;
		public IAddress sh_addr;
		public long sh_offset;
		public long sh_size;
		public long sh_link;
		public long sh_entsize;
		private String name = ""; //$NON-NLS-1$

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Symbol {
		public IAddress st_value;
		public long st_size;
		public byte st_info;
		/** Section index; the reserved ones read as negative numbers (SHN_ABS -15, SHN_COMMON -14). */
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
