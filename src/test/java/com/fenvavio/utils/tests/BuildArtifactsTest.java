/*
 * Builds small ARM inputs once into a shared temporary folder with the cross binutils, then checks
 * what BuildArtifactParser reads from them: an executable, an object file and a static library. It
 * also covers the symbol tree helpers, demangling and bin/hex to ELF conversion. Each test parses
 * its files anew, so no parser state passes between tests. The only shared state is the generated
 * files, which makeInputs writes before any test runs. The tool runs look up the arm-none-eabi
 * programs on the path, while the conversions and demangling use the tools home.
 */
package com.fenvavio.utils.tests;

import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.bfutils.ElfConverter;
import com.fenvavio.utils.buildartifacts.AbstractBuildArtifactSymbol;
import com.fenvavio.utils.buildartifacts.BuildArtifactParser;
import com.fenvavio.utils.buildartifacts.BuildArtifactSymbol;
import com.fenvavio.utils.general.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 8: ELF sections and symbols, archives, the symbol tree, demangling, bin/hex to ELF. Inputs made with arm-none-eabi binutils. */
public class BuildArtifactsTest {
	@TempDir
	static Path dir;

	/**
	 * Gives one symbol of each kind the tests look for: global functions main and the mangled
	 * _Z3fooi, a weak tick, a global object counter and a local bss object buf. It also has a
	 * 32-byte common symbol, an undefined ext_func that main calls, and an absolute LIMIT.
	 */
	static final String MAIN_S = String.join("\n", "\t.syntax unified", "\t.thumb", "\t.text",
			"\t.global main", "\t.type main, %function", "\t.thumb_func", "main:", "\tpush {r7, lr}", "\tbl _Z3fooi", "\tbl ext_func",
			"\tpop {r7, pc}", "\t.size main, .-main",
			"\t.global _Z3fooi", "\t.type _Z3fooi, %function", "\t.thumb_func", "_Z3fooi:", "\tadds r0, r0, #1", "\tbx lr", "\t.size _Z3fooi, .-_Z3fooi",
			"\t.weak tick", "\t.type tick, %function", "\t.thumb_func", "tick:", "\tbx lr", "\t.size tick, .-tick",
			"\t.data", "\t.global counter", "\t.type counter, %object", "\t.size counter, 4", "counter:", "\t.word 42",
			"\t.bss", "\t.type buf, %object", "\t.size buf, 16", "buf:", "\t.space 16",
			"\t.comm shared_buf, 32, 4", "\t.global LIMIT", "\t.set LIMIT, 0x1235", "");
	/**
	 * Assembled under a member name longer than the 16-character name field of an ar header, so
	 * the library test also covers long member names.
	 */
	static final String UTIL_S = String.join("\n", "\t.syntax unified", "\t.thumb", "\t.text", "\t.global util_add",
			"\t.type util_add, %function", "\t.thumb_func", "util_add:", "\tadds r0, r0, r1", "\tbx lr", "\t.size util_add, .-util_add", "");

	/**
	 * Runs a tool in the temp folder with stderr merged into stdout. Reading all output before
	 * waitFor keeps a full pipe from stalling the process, and that output becomes the failure
	 * message on a nonzero exit.
	 */
	static void tool(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), String.join(" ", cmd) + ": " + out);
	}

	@BeforeAll
	static void makeInputs() throws Exception {
		Files.writeString(dir.resolve("main.s"), MAIN_S);
		Files.writeString(dir.resolve("util.s"), UTIL_S);
		// -g adds the .debug_* sections that the executable test expects the section list to leave
		// out.
		tool("arm-none-eabi-as", "-g", "-o", "main.o", "main.s");
		tool("arm-none-eabi-as", "-o", "a_rather_long_member_name.o", "util.s");
		// Text at 0x100 gives the addresses asserted below. Unresolved symbols are ignored so that
		// ext_func may stay undefined in the executable.
		tool("arm-none-eabi-ld", "-Ttext=0x100", "-e", "main", "--unresolved-symbols=ignore-all", "-o", "app.elf", "main.o");
		// The member order given here is the file order the library test expects.
		tool("arm-none-eabi-ar", "rcs", "lib.a", "main.o", "a_rather_long_member_name.o");
	}

	static BuildArtifactParser parse(String name) throws Exception {
		return new BuildArtifactParser(dir.resolve(name).toString());
	}

	/**
	 * Returns the first symbol with that name, or null. The cast assumes the list holds
	 * BuildArtifactSymbol instances.
	 */
	static BuildArtifactSymbol find(List<AbstractBuildArtifactSymbol> list, String name) {
		return (BuildArtifactSymbol) list.stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
	}

	static List<String> names(List<AbstractBuildArtifactSymbol> list) {
		return list.stream().map(AbstractBuildArtifactSymbol::getName).collect(Collectors.toList());
	}

	@Test
	void executableSectionsHoldTheirSymbols() throws Exception {
		BuildArtifactParser p = parse("app.elf");
		assertFalse(p.isObjectFile());
		assertFalse(p.isStaticLibrary());
		List<String> sections = names(p.getSections());
		// Only the relative order of these five names is checked, after every other name has been
		// filtered out: the real sections first, then the three pseudo-sections.
		assertEquals(List.of(".text", ".data", "*ABS*", "*COM*", "*UND*"), sections.stream()
				.filter(n -> List.of(".text", ".data", "*ABS*", "*COM*", "*UND*").contains(n)).collect(Collectors.toList()));
		// Debug, symbol-table, string-table and attribute sections must not be listed, and neither
		// may the unnamed null section.
		for (String excluded : List.of(".debug_info", ".debug_line", ".symtab", ".strtab", ".shstrtab", ".ARM.attributes", ""))
			assertFalse(sections.contains(excluded), excluded);
		BuildArtifactSymbol text = find(p.getSections(), ".text");
		assertEquals(0x100, text.getRunAddress());
		// 18 = main's 12 bytes (push 2, two 4-byte bl, pop 2) + _Z3fooi's 4 + tick's 2.
		assertEquals(18, text.getSize());
		// main's st_value is 0x101 (Thumb), _Z3fooi's 0x10d: the bit is cleared for functions only
		BuildArtifactSymbol main = (BuildArtifactSymbol) text.getChildByName("main");
		assertEquals("main\t0x100\tn/a\t12\tglobal function", main.stringRepr(false, false, false));
		// 0x100 plus main's 12 bytes.
		assertEquals(0x10c, text.getChildByName("_Z3fooi").getRunAddress());
		assertEquals("weak function", ((BuildArtifactSymbol) text.getChildByName("tick")).getTypeStr());
		BuildArtifactSymbol counter = (BuildArtifactSymbol) find(p.getSections(), ".data").getChildByName("counter");
		assertEquals("global object", counter.getTypeStr());
		assertEquals(4, counter.getSize());
		// For an absolute symbol the run address is the value given with .set.
		assertEquals(0x1235, find(p.getSections(), "*ABS*").getChildByName("LIMIT").getRunAddress());
		// Once linked, the common symbol is allocated in .bss, so it hangs under .bss rather than
		// *COM*.
		assertSame(find(p.getSections(), ".bss"), find(p.getSymbols(), "shared_buf").getParent());
	}

	@Test
	void sixtyFourBitElfFilesOfThisMachineGiveTheirSections() throws Exception {
		// Uses the running JVM's own native library as a 64-bit ELF input. That path fits
		// Linux-style JDK layouts.
		BuildArtifactParser p = new BuildArtifactParser(Path.of(System.getProperty("java.home"), "lib", "libjava.so").toString());
		assertTrue(names(p.getSections()).contains(".text"));
	}

	@Test
	void objectFileSymbolsGoToThePseudoSections() throws Exception {
		BuildArtifactParser p = parse("main.o");
		assertTrue(p.isObjectFile());
		// Relocation sections are not listed as sections.
		assertNull(find(p.getSections(), ".rel.text"));
		assertEquals("*COM*", find(p.getSymbols(), "shared_buf").getParent().getName());
		// Before linking, the common symbol sits in *COM* with the size declared in .comm.
		assertEquals(32, find(p.getSymbols(), "shared_buf").getSize());
		assertEquals("*UND*", find(p.getSymbols(), "ext_func").getParent().getName());
		assertEquals("*ABS*", find(p.getSymbols(), "LIMIT").getParent().getName());
		// buf has no .global, so it is local.
		assertEquals("local object", find(p.getSymbols(), "buf").getTypeStr());
		assertEquals(".bss", find(p.getSymbols(), "buf").getParent().getName());
	}

	@Test
	void staticLibraryHasOneFileNodePerMember() throws Exception {
		BuildArtifactParser p = parse("lib.a");
		assertTrue(p.isStaticLibrary());
		// Each section's parent is the node of its member file. distinct keeps the first-seen
		// order, which follows the archive.
		List<String> files = p.getSections().stream().map(s -> s.getParent().getName()).distinct().collect(Collectors.toList());
		assertEquals(List.of("main.o", "a_rather_long_member_name.o"), files);
		AbstractBuildArtifactSymbol util = find(p.getSymbols(), "util_add");
		// The chain runs symbol, then section, then member file.
		assertEquals("a_rather_long_member_name.o", util.getParent().getParent().getName());
		assertEquals("file", util.getParent().getParent().getType());
		assertEquals("*UND*", find(p.getSymbols(), "ext_func").getParent().getName());
	}

	@Test
	void symbolTreeUtilities() throws Exception {
		BuildArtifactParser lib = parse("lib.a");
		AbstractBuildArtifactSymbol member = find(lib.getSymbols(), "util_add").getParent().getParent();
		// The member, its sections and their symbols make three levels.
		assertEquals(3, AbstractBuildArtifactSymbol.findLongestPath(member));
		// six sections (.text .data .bss and the three pseudo ones), then $t and util_add in .text
		assertEquals(8, AbstractBuildArtifactSymbol.getNumberOfElements(member));
		// Only util_add starts with "util". The $t mapping symbol does not match.
		assertEquals(List.of("util_add"), member.search((s, n) -> s.getName().startsWith(n), "util").map(s -> s.getName()).collect(Collectors.toList()));
		BuildArtifactParser obj = parse("main.o");
		BuildArtifactSymbol com = find(obj.getSections(), "*COM*");
		assertEquals(32, com.getComputedSize()); // size 0: the sum of its symbols
		// The same 18 bytes as in the executable, since main.o holds that code.
		assertEquals(18, find(obj.getSections(), ".text").getComputedSize());
		// Children are printed one per line, indented by two spaces. shared_buf's 0x4 is the
		// alignment from .comm, which an object file keeps as a common symbol's value.
		assertEquals("*COM*\t0x0\tn/a\t0\tsection\n  shared_buf\t0x4\tn/a\t32\tglobal object\n", com.toString());
		// A deep copy gets new children whose parent is the copy. A shallow copy, as below, has no
		// children.
		AbstractBuildArtifactSymbol copy = com.duplicate(true);
		assertEquals(com.toString(), copy.toString());
		assertNotSame(com.getChildren().get(0), copy.getChildren().get(0));
		assertSame(copy, copy.getChildren().get(0).getParent());
		assertTrue(com.duplicate(false).getChildren().isEmpty());
		// 1536 / 1024 = 1.5 keeps two decimals, while exact multiples such as 2048 and 3 << 20 (3
		// × 1048576) drop them.
		assertEquals("1.50 KB", AbstractBuildArtifactSymbol.getFormattedSize(1536));
		assertEquals("2 KB", AbstractBuildArtifactSymbol.getFormattedSize(2048));
		assertEquals("0 B", AbstractBuildArtifactSymbol.getFormattedSize(0));
		assertEquals("3 MB", AbstractBuildArtifactSymbol.getFormattedSize(3 << 20));
	}

	@Test
	void demangledNamesComeFromCxxfilt() throws Exception {
		BuildArtifactParser p = parse("app.elf");
		// The mangled name goes through c++filt. main lacks the _Z prefix and comes back
		// unchanged.
		assertEquals("foo(int)", find(p.getSymbols(), "_Z3fooi").getDemangledName(0));
		assertEquals("main", find(p.getSymbols(), "main").getDemangledName(0));
	}

	@Test
	void binAndHexBecomeArmElf() throws Exception {
		File bin = dir.resolve("app.bin").toFile(), hex = dir.resolve("app.hex").toFile();
		Files.write(bin.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		// One 4-byte data record followed by the end-of-file record, so hex.elf gets a 4-byte
		// section.
		Files.writeString(hex.toPath(), ":04000000DEADBEEFC4\n:00000001FF\n");
		assertTrue(ElfConverter.convertBin(bin, dir.resolve("bin.elf").toString()));
		assertTrue(ElfConverter.convertHex(hex, dir.resolve("hex.elf").toString()));
		byte[] elf = Files.readAllBytes(dir.resolve("bin.elf"));
		assertEquals(40, elf[18]); // e_machine EM_ARM
		BuildArtifactParser p = parse("bin.elf");
		assertEquals(8, find(p.getSections(), ".data").getSize());
		// objcopy builds the size symbol's name from the input path, so only the suffix is
		// matched. Its value is the 8 input bytes.
		assertEquals(8, p.getSymbols().stream().filter(s -> s.getName().endsWith("_app_bin_size")).findFirst().get().getRunAddress());
		// Intel HEX input yields sections named .sec1 and up.
		assertEquals(4, find(parse("hex.elf").getSections(), ".sec1").getSize());
	}

	@Test
	void conversionFailsWithoutObjcopyOrInput() throws Exception {
		// First case: the input file does not exist yet.
		File bin = dir.resolve("none.bin").toFile();
		assertFalse(ElfConverter.convertBin(bin, dir.resolve("none.elf").toString()));
		Files.write(bin.toPath(), new byte[] { 1 });
		// Second case: the input exists but objcopy is moved aside. The finally block moves it
		// back even if the assertion fails, because the other conversion test needs it.
		Path objcopy = Path.of(Utils.getToolsHome().append("bin").append("arm-none-eabi-objcopy").toOSString());
		Path aside = objcopy.resolveSibling("objcopy.aside");
		Files.move(objcopy, aside);
		try {
			assertFalse(ElfConverter.convertBin(bin, dir.resolve("none.elf").toString()));
		} finally {
			Files.move(aside, objcopy);
		}
		// Neither failed attempt may leave an output file behind.
		assertFalse(Files.exists(dir.resolve("none.elf")));
	}
}
