/*
 * JUnit tests for the OS, folder, file, variable, string and byte helpers of Utils, for version
 * comparison, port allocation, flash progress parsing, BlockingOperation and DebugLogging. They
 * expect a Linux host, with CRT_INSTALL naming the install folder and DEBUGLOG naming a writable
 * log file. STORE and stdout come from CoreServicesTest; a test that changes a preference or
 * static mode restores it in finally, and remembered ports are disposed.
 */
package com.fenvavio.utils.tests;

import static com.fenvavio.utils.tests.CoreServicesTest.STORE;
import static com.fenvavio.utils.tests.CoreServicesTest.stdout;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.general.BlockingOperation;
import com.fenvavio.utils.general.CRTVersion;
import com.fenvavio.utils.general.DebugLogging;
import com.fenvavio.utils.general.DownloadProgressHandler;
import com.fenvavio.utils.general.KeyValuePair;
import com.fenvavio.utils.general.NetUtils;
import com.fenvavio.utils.general.ReflectionUtils;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.StubProgressHandler;
import com.fenvavio.utils.general.Utils;
import com.fenvavio.utils.text.UtilsText;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

/** Utils' OS, folder, file, ${} and string helpers, versions, ports, progress parsing and plumbing. */
public class CoreUtilsTest {
	/**
	 * The install folder that all the folder helpers below are expected to resolve under.
	 */
	static final String CRT = System.getenv("CRT_INSTALL");

	@Test
	void osDetection() {
		// The host must be Linux: no executable extension, and /usr/local as the installation
		// path.
		assertTrue(Utils.isLinux());
		assertFalse(Utils.isWindows() || Utils.isMacOSX() || Utils.isWindows8() || Utils.isWindows10());
		assertEquals("", Utils.getExeExtension());
		assertEquals("/usr/local", Utils.getNXPInstallationPath());
		// Exactly one of the two architectures is reported.
		assertTrue(Utils.isX86_64() != Utils.isAARCH64());
		assertTrue(Utils.is64bit());
		try {
			// The window-manager preference is compared without regard to case; another name or
			// null gives false.
			STORE.setValue("linuxWindowManager", "kde");
			assertTrue(Utils.isLinux("KDE"));
			assertFalse(Utils.isLinux("gnome") || Utils.isLinux(null));
		} finally {
			STORE.setToDefault("linuxWindowManager");
		}
	}

	@Test
	void foldersComeFromTheInstallFolder() {
		assertEquals(new File(CRT), Utils.getInstallHome().toFile());
		assertEquals(new File(CRT, "bin"), Utils.getBinariesHome().toFile());
		assertEquals(new File(CRT, "tools"), Utils.getToolsHome().toFile());
		assertEquals(new File(CRT, "buildtools"), Utils.getBuildToolsHome().toFile());
		assertEquals(new File(CRT, "Data"), Utils.getDataHome().toFile());
		assertEquals(new File(CRT, "Examples"), Utils.getExamplesHome().toFile());
		assertEquals(new File(CRT, "Wizards"), Utils.getWizardHome().toFile());
		// No linkserver_path variable: the LinkServer folders fall back to the binaries home.
		assertEquals(new File(CRT, "bin/Flash"), Utils.getLinkServerFlashHome().toFile());
		try {
			// The wizardHome preference takes precedence over the install-folder default.
			STORE.setValue("wizardHome", "/opt/wizards4");
			assertEquals("/opt/wizards4", Utils.getWizardHome().toString());
		} finally {
			STORE.setToDefault("wizardHome");
		}
	}

	@Test
	void filesAreFoundOnTheSearchPath() {
		// The first listed folder holding the file wins; a folder that does not exist is skipped.
		assertEquals(new File("/bin/ls"), Utils.findInDirs(new String[] { "/none4", "/bin" }, "ls", false));
		assertNull(Utils.findInDirs(new String[] { "/none4" }, "ls", false));
		// With the last argument true, ls is still found although the only listed folder does not
		// exist.
		assertNotNull(Utils.findInDirs(new String[] { "/none4" }, "ls", true));
		assertEquals("ls", Utils.findInDirs("ls", false).getName());
		// The name is a regular expression; the result must equal the count of /bin entries
		// matching it directly.
		File[] found = Utils.findFilesInDirs(new String[] { "/none4", "/bin" }, "l.*", false);
		assertEquals(new File("/bin").list((d, n) -> n.matches("l.*")).length, found.length);
		assertTrue(Arrays.asList(found).contains(new File("/bin/ls")));
		assertEquals(0, Utils.findFilesInDirs(new String[] { "/none4" }, "l.*", false).length);
	}

	@Test
	void variablesAreExpanded() {
		Properties v = new Properties();
		for (String[] kv : new String[][] { { "name", "X" }, { "flag", "true" }, { "n", "abcdef" }, { "idx", "2" },
				{ "gone", "$null" }, { "del", "$del_line" }, { "nul", "$null_line" } })
			v.setProperty(kv[0], kv[1]);
		// ${pre+name+post:dflt} wraps the value in pre and post, e.g. X gives "preXpost"; an
		// unknown name gives the default, which is wrapped as well.
		assertEquals("a preXpost b", Utils.replaceVariables("a ${pre+name+post:dflt} b", v, false));
		assertEquals("a predfltpost b", Utils.replaceVariables("a ${pre+other+post:dflt} b", v, false));
		// ${v?a:b} picks a when v is "true" and b when v is missing; a numeric value picks by
		// index, so idx 2 picks c.
		assertEquals("yes no c", Utils.replaceVariables("${flag?yes:no} ${other?yes:no} ${idx?a:b:c}", v, false));
		// ${n@0,3,toupper} takes characters 0 to 3 of "abcdef" and upper-cases them to "ABC";
		// names ignore case and surrounding spaces, so ${ N@2,5 } gives "cde".
		assertEquals("ABC cde", Utils.replaceVariables("${n@0,3,toupper} ${ N@2,5 }", v, false));
		// A $null value empties the whole expression, pre and post included; an unknown name with
		// no default becomes empty.
		assertEquals("[] x  y", Utils.replaceVariables("[${pre+gone+post:d}] x ${other} y", v, false));
		// With the fourth argument true, unknown variables are kept as written.
		assertEquals("x ${other} y", Utils.replaceVariables("x ${other} y", v, false, true));
		// $del_line empties the whole result, and $null_line makes it null.
		assertEquals("", Utils.replaceVariables("x ${del} y", v, false));
		assertNull(Utils.replaceVariables("x ${nul} y", v, false));
		// ${$foo} escapes to the literal ${foo}; a lone $ and an unclosed ${ are left alone.
		assertEquals("${foo} a$b", Utils.replaceVariables("${$foo} a$b", v, false));
		assertEquals("abc ${foo", Utils.replaceVariables("abc ${foo", v, false));
		assertEquals("${name}", Utils.replaceVariables("${name}", (Properties) null, false));
		// KeyValuePair names are matched without regard to case.
		assertEquals("Y", Utils.replaceVariables("${NAME}", new KeyValuePair[] { new KeyValuePair("name", "Y") }, false));
		// With the last argument true, env_var: reads the process environment.
		assertEquals(System.getenv("HOME") + "/X", Utils.replaceVariables("${env_var:HOME}/${name}", v, true));
		assertEquals("${a:b}", Utils.generateVar("a", "b"));
	}

	@Test
	void stringAndCommandLineHelpers() throws Exception {
		// Single or double quotes group words into one argument and are then removed.
		assertArrayEquals(new String[] { "-f", "my file", "x y", "z" }, Utils.splitRemovingQuotes("-f \"my file\" 'x y' z"));
		assertArrayEquals(new String[] { "gcc", "-c", "a.c" }, Utils.splitRemovingQuotes("gcc", "-c a.c"));
		assertEquals("C:/p/b", Utils.sanitize("C:\\p\\b"));
		// Outer spaces are trimmed; true quotes the value after '=' or the whole path, false
		// strips quotes.
		assertEquals("-Dx=\"a b\"", Utils.sanitizeAndXQuoteParam(" -Dx=a b ", true));
		assertEquals("-Dx=a b", Utils.sanitizeAndXQuoteParam("-Dx=\"a b\"", false));
		assertEquals("\"C:/a b\"", Utils.sanitizeAndXQuoteParam("C:\\a b", true));
		assertEquals("a b", Utils.sanitizeAndXQuoteParam("\"a b\"", false));
		// quoteString always adds quotes, even around an empty string.
		assertEquals("\"a b\" ab \"\"", Utils.quoteString("a b") + " " + Utils.quoteString("ab") + " " + Utils.quoteString(""));
		// Non-ASCII text such as "é" is not printable, and null is not either.
		assertFalse(Utils.isPrintable("caf\u00e9") || Utils.isPrintable((String) null));
		// Trimmed, lower-cased, with spaces and hyphens turned into underscores.
		assertEquals("my_board_1", Utils.mapName(" My Board-1 "));
		assertEquals("", UtilsText.safeString(null));
		// Each wrapped line keeps its trailing space before the newline; a word longer than the
		// width stays whole on its own line.
		assertEquals("aaa \nbbb ccc", Utils.wrapText("aaa bbb ccc", 8));
		assertEquals("a \nverylongword \nend", Utils.wrapText("a verylongword end", 5));
		assertEquals("verylongword \nend", Utils.wrapText("verylongword end", 5));
		// A literal backslash-n and runs of spaces both become one space; blank input gives "".
		assertEquals("a b c", Utils.wrapText("a\\nb   c", 80));
		assertEquals("", Utils.wrapText("  ", 5));
		assertEquals("abc", Utils.removeTrailingCharacters("abc//", '/'));
		assertEquals("", Utils.removeTrailingCharacters("///", '/'));
		// An extension is added only when the file name has none; a dot in a folder name does not
		// count.
		assertEquals("/d.x/f.elf", Utils.addExtensionToFile("/d.x/f", ".elf"));
		assertEquals("f.axf", Utils.addExtensionToFile("f.axf", ".elf"));
		assertEquals("file:/a%20b", Utils.toURL(new File("/a b")).toString());
		try {
			// Batch mode is on around the reflective calls, as where it keeps Reporter from
			// opening dialogs.
			Reporter.setBatchMode(true);
			assertEquals(3, ReflectionUtils.invoke(String.class, "abc", "length"));
			assertEquals("abcd", ReflectionUtils.invoke(String.class, "abc", "concat", "d"));
		} finally {
			Reporter.setBatchMode(false);
		}
	}

	@Test
	void byteHelpers() {
		// Expected: three bytes give 0x1234 with the third unused, one byte gives 0xF0, and five
		// bytes give 0xFFFFFFF0 from the first four read as unsigned; empty gives 0.
		assertEquals(0x1234, Utils.bytesToLong(new byte[] { 0x12, 0x34, 0x56 }));
		assertEquals(0xF0, Utils.bytesToLong(new byte[] { (byte) 0xF0 }));
		assertEquals(0xFFFFFFF0L, Utils.bytesToLong(new byte[] { -1, -1, -1, (byte) 0xF0, 1 }));
		assertEquals(0, Utils.bytesToLong(new byte[0]));
		byte[] raw = { 1, 2, 3, 4 };
		// The array is reversed in place to {4,3,2,1}, then read big-endian as 0x04030201.
		assertEquals(0x04030201, Utils.swapBytesToLong(raw));
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, raw);
		byte[] odd = { 1, 2, 3 };
		// With odd length, the middle byte stays put.
		Utils.swapBytesStreamInPlace(odd);
		assertArrayEquals(new byte[] { 3, 2, 1 }, odd);
	}

	@Test
	void versions() {
		// Parts compare as numbers, so 10.0 is above 9.9.9; a qualifier part is ignored and a
		// missing part counts as 0.
		assertTrue(new CRTVersion("3.8.2").compareTo(new CRTVersion("3.9.0")) < 0);
		assertTrue(new CRTVersion("10.0").compareTo(new CRTVersion("9.9.9")) > 0);
		assertEquals(0, new CRTVersion("3.8.0.v2012").compareTo(new CRTVersion("3.8")));
		// The running platform must be 4.31, on which both isKepler and isHelios hold.
		assertTrue(CRTVersion.getPlatformVersion().startsWith("4.31."));
		assertTrue(CRTVersion.isKepler() && CRTVersion.isHelios() && !CRTVersion.isVersion("5.0"));
		// The product's about.mappings key 0 (stubs/product) is the version string.
		assertEquals("Fenvavio IDE v1.0.0.1 [Build 1]", Utils.getVersionString());
		assertEquals("1", Utils.getBuild());
	}

	@Test
	void portsAreHandedOutOnce() throws Exception {
		InetAddress local = NetUtils.getLocalHostAddress();
		int port;
		// Port 0 lets the OS pick a free port, which is closed again before the tests use it.
		try (ServerSocket probe = new ServerSocket(0, 1, local)) {
			port = probe.getLocalPort();
		}
		// A free port is returned and remembered as handed out.
		assertEquals(port, NetUtils.findAvailablePort(port, 3));
		try (ServerSocket busy = new ServerSocket(port + 1, 1, local)) {
			// port is remembered, port + 1 is bound, port + 2 is excluded.
			assertEquals(port + 3, NetUtils.findAvailablePort(port, local, 3, List.of(port + 2)));
			// Only port and port + 1 are in range, and neither is free, so INVALID_PORT_NUMBER
			// comes back.
			assertEquals(NetUtils.INVALID_PORT_NUMBER, NetUtils.findAvailablePort(port, 2));
			// Disposing forgets the port, so it can be handed out again.
			NetUtils.disposePort(port);
			assertEquals(port, NetUtils.findAvailablePort(port, 1));
			// accept runs on a pool thread so that connectOnPort can connect from this thread.
			CompletableFuture<Socket> accepted = CompletableFuture.supplyAsync(() -> {
				try { return busy.accept(); } catch (Exception e) { throw new RuntimeException(e); }
			});
			try (Socket socket = NetUtils.connectOnPort(port + 1)) {
				assertTrue(socket.isConnected());
				accepted.get(5, TimeUnit.SECONDS).close();
			}
		} finally {
			// Both remembered ports are released so later callers can have them.
			NetUtils.disposePort(port);
			NetUtils.disposePort(port + 3);
		}
		long start = System.currentTimeMillis();
		// With no listener on port, connectOnPort returns null, and only after at least 9 s.
		assertNull(NetUtils.connectOnPort(port));
		assertTrue(System.currentTimeMillis() - start >= 9000);
	}

	@Test
	void flashProgressIsParsed() throws Exception {
		List<Integer> worked = new ArrayList<>();
		List<String> tasks = new ArrayList<>();
		// Records positive work amounts and each task name, so the parsed progress can be checked.
		IProgressMonitor monitor = new NullProgressMonitor() {
			@Override
			public void worked(int work) {
				if (work > 0)
					worked.add(work);
			}

			@Override
			public void setTaskName(String name) {
				tasks.add(name);
			}
		};
		monitor.beginTask("flash", 100);
		StubProgressHandler stub = new StubProgressHandler(monitor, true);
		// "Nt:" sets the task, each "Pf: wrote 1024 bytes" adds 25 of 100 since 1024 is a quarter
		// of 4096, and "Er:" lines become tasks; processMessage returns false while not canceled.
		for (String line : new String[] { "Nt: Writing 4096", "Pf: wrote 1024 bytes", "Pf: wrote 1024 bytes", "Er: Flash failed", "Er: later" })
			assertFalse(stub.processMessage(line));
		assertEquals(List.of(25, 25), worked);
		assertEquals(List.of("Writing 4096", "25%: Downloaded 1024 bytes", "50%: Downloaded 2048 bytes", "Flash failed", "later"), tasks);
		// The last message is the first error, "Flash failed", not the later "later".
		assertEquals("Flash failed", stub.getLastMessage());
		StubProgressHandler notes = new StubProgressHandler();
		for (String line : new String[] { "Nc: Connected", "Nc: Stopped" })
			assertFalse(notes.processMessage(line));
		// The handler built with no arguments keeps the first "Nc:" note, "Connected".
		assertEquals("Connected", notes.getLastMessage());
		monitor.setCanceled(true);
		// Once the monitor is canceled, processMessage returns true.
		assertTrue(stub.processMessage("Pf: wrote 1 bytes"));

		Path file = Files.createTempFile("progress4", ".txt");
		try {
			// With a total of 100, both Ps lines report 30 bytes (30%); the Pf line brings the
			// count to 230 and the percentage stays at 100. The expected output lists that last
			// line twice.
			Files.writeString(file, "Nt: Writing 100\nPs: block: 30\nPs: 30\nPf: wrote 200 bytes\n");
			String out = stdout(() -> DownloadProgressHandler.main(new String[] { file.toString() }));
			assertEquals(List.of("30%: Downloaded 30 bytes", "30%: Downloaded 30 bytes", "100%: Downloaded 230 bytes", "100%: Downloaded 230 bytes"),
					out.lines().toList());
		} finally {
			Files.delete(file);
		}
	}

	@Test
	void blockingOperationAndDebugLog() throws Exception {
		// In both modes, the job blocks in block with "wait4" and hands that text to the
		// setOnBlock callback; resume or cancel must release it within 1 s, and cancel makes the
		// result CANCEL.
		for (boolean cancel : new boolean[] { false, true }) {
			CompletableFuture<String> blocked = new CompletableFuture<>();
			BlockingOperation operation = new BlockingOperation() {
				@Override
				public IStatus run(IProgressMonitor monitor) {
					block(monitor, "wait4");
					return Status.OK_STATUS;
				}
			};
			operation.setOnBlock(blocked::complete);
			Job job = Job.create("block4", operation);
			job.schedule();
			assertEquals("wait4", blocked.get(5, TimeUnit.SECONDS));
			long start = System.currentTimeMillis();
			if (cancel)
				job.cancel();
			else
				operation.resume();
			assertTrue(job.join(2000, new NullProgressMonitor()));
			assertEquals(cancel ? IStatus.CANCEL : IStatus.OK, job.getResult().getSeverity());
			assertTrue(System.currentTimeMillis() - start < 1000);
		}

		// getLog takes the name of an environment variable holding the log path; the file must
		// start empty for the exact read to match.
		DebugLogging log = DebugLogging.getLog("DEBUGLOG");
		log.write("x4");
		assertEquals("x4", Files.readString(Path.of(System.getenv("DEBUGLOG"))));
		// An unset variable yields a log that does not log.
		assertFalse(DebugLogging.getLog("UNSET_DEBUGLOG4").isLogging());
	}
}
