/*
 * Runs real shell commands and processes through the utilities' process classes and checks exit
 * codes, output, environment, timeouts, named pipes and terminal launching. RunCommand returns the
 * collected output as a string, while ExecCommand returns exit codes and passes output to an input
 * handler. The bin and lib directories set in the preferences are put in front of PATH and
 * LD_LIBRARY_PATH. withPrefs sets those preferences around a piece of code and restores them
 * afterwards. The tests need sh, sleep, printf, /proc and xterm.
 */
package com.fenvavio.utils.tests;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.CommandPrompt;
import com.fenvavio.utils.general.ExecCommand;
import com.fenvavio.utils.general.ExecCommandWithProgress;
import com.fenvavio.utils.general.IExecCommandInputHandler;
import com.fenvavio.utils.general.PipeUtils;
import com.fenvavio.utils.general.ProcessUtils;
import com.fenvavio.utils.general.ProcessUtils.StreamConsumer;
import com.fenvavio.utils.general.RunCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Running tools as other plug-ins do: commands, processes and streams, named pipes, the terminal. */
public class RunningToolsTest {
	/** Runs code with the given preference values, then puts the old ones back. */
	static void withPrefs(Map<String, String> values, Executable code) throws Throwable {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		Map<String, String> old = new HashMap<>();
		for (String key : values.keySet()) {
			// A key that was still at its default is remembered as null and reset to its default
			// afterwards, so the store is not left with an explicit copy of the default.
			old.put(key, store.isDefault(key) ? null : store.getString(key));
			store.setValue(key, values.get(key));
		}
		try {
			code.execute();
		} finally {
			old.forEach((key, value) -> { if (value == null) store.setToDefault(key); else store.setValue(key, value); });
		}
	}

	@Test
	void commandsRunWithHandlerStderrFolderAndProgress() throws Exception {
		RunCommand run = new RunCommand();
		assertEquals("hello", run.run("echo hello"));
		assertEquals(0, run.getExitCode());

		File dir = Files.createTempDirectory("rtt").toFile();
		StringBuilder seen = new StringBuilder();
		String[] task = new String[1];
		// The command writes pwd to stderr and the handler receives that text, which shows both
		// that stderr reaches the handler and that the child runs in dir.
		ExecCommand exec = new ExecCommand((msg, in, pm) -> seen.append(new String(in.readAllBytes(), UTF_8)), true, dir);
		exec.setProgressMonitor(new NullProgressMonitor() {
			@Override
			public void beginTask(String name, int work) {
				task[0] = name;
			}
		});
		// Exit code 3 comes back unchanged, and the second argument becomes the task name given to
		// beginTask.
		assertEquals(3, exec.exec("sh -c 'pwd >&2; exit 3'", "where"));
		assertEquals(dir.getCanonicalPath() + "\n", seen.toString());
		assertEquals("where", task[0]);
		// Output written after the drain threads start is still read, so the child does not fail.
		assertEquals(0, new ExecCommand().exec("sh -c 'sleep 0.3; echo out; echo err >&2'", "late"));
		// A child still running after the wait for exit: ERROR, not an unbounded wait.
		long start = System.nanoTime();
		// sleep 3 outlives the wait, so ERROR is returned, and the 2.5 s bound shows the call did
		// not wait for the process to end.
		assertEquals(ExecCommand.ERROR, new ExecCommand().exec("sleep 3", "slow"));
		assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(2500));

		StringBuilder fromUi = new StringBuilder();
		IExecCommandInputHandler collect = (msg, in, pm) -> fromUi.append(new String(in.readAllBytes(), UTF_8));
		// The command runs on the UI thread. The lambda cannot throw checked exceptions, so they
		// are wrapped.
		assertEquals(0, (int) HostTest.ui(() -> {
			try {
				return new ExecCommandWithProgress(collect).exec("echo ui", "from the UI thread");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		assertEquals("ui\n", fromUi.toString());
	}

	@Test
	void newlinesAreKeptOnlyWhenAsked() throws Exception {
		RunCommand run = new RunCommand();
		// Without newlines the lines are joined with nothing, so a\nb\n gives ab.
		assertEquals("ab", run.run("printf 'a\\nb\\n'"));
		run.setNewlines(true);
		// With newlines on, every line, the last included, is followed by the platform line
		// separator.
		assertEquals("a" + System.lineSeparator() + "b" + System.lineSeparator(), run.run("printf 'a\\nb\\n'"));
	}

	@Test
	void aFailedStartReportsItsErrorAndKeepsNothingFromTheRunBefore() throws Exception {
		RunCommand run = new RunCommand(false, false);
		assertEquals("first", run.run("echo first"));
		// A command that cannot start returns null rather than the previous output first, and the
		// exit code becomes ERROR.
		assertNull(run.run("no_such_cmd_rtt"));
		assertEquals(ExecCommand.ERROR, run.getExitCode());
		ExecCommand thrower = new ExecCommand();
		thrower.setThrowException();
		IOException thrown = assertThrows(IOException.class, () -> thrower.exec("no_such_cmd_rtt", "missing"));
		// The reported error equals the IOException message from starting the same missing
		// command.
		assertEquals(thrown.getMessage(), run.getReportedError());
	}

	@Test
	void aCommandThatOutrunsItsTimeoutIsDestroyed() throws Exception {
		List<Process> started = new ArrayList<>();
		RunCommand run = new RunCommand(false, false) {
			@Override
			protected Process exec2(String[] command, String[] envp, File workingDir) throws IOException {
				Process p = super.exec2(command, envp, workingDir);
				started.add(p);
				return p;
			}
		};
		long start = System.nanoTime();
		// A 500 ms timeout on a 5 s sleep must throw TimeoutException well within 3 s.
		assertThrows(TimeoutException.class, () -> run.run("sleep 5", 500));
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
		// The sleep would otherwise run for about 5 s, so ending within 2 s shows it was
		// destroyed.
		assertTrue(started.get(0).waitFor(2, TimeUnit.SECONDS));
	}

	@Test
	void theEnvironmentPutsThePreferenceDirectoriesFirst() throws Throwable {
		Path bin = Files.createTempDirectory("rttbin");
		Path tool = Files.writeString(bin.resolve("rtt_tool"), "#!/bin/sh\necho \"$PATH\"\n");
		tool.toFile().setExecutable(true);
		// The bin preference lists /a and the temp folder separated by ';'. In the result they are
		// joined with ':' and placed before the existing value.
		withPrefs(Map.of("directories.bin", "/a;" + bin, "directories.lib", "/l"), () -> {
			String dirs = "/a:" + bin + ":";
			// The variable keeps its own spelling: an entry named Path is extended as Path.
			assertArrayEquals(new String[] { "Path=" + dirs + "/usr/bin" }, ExecCommand.buildEnvpFromMap(Map.of("Path", "/usr/bin")));
			assertEquals("PATH=" + dirs + System.getenv("PATH"), ExecCommand.buildEnvpFromMap(null)[0]);
			Map<String, String> env = new HashMap<>(Map.of("PATH", "/p", "LD_LIBRARY_PATH", "/q", "HOME", "/h"));
			// The same map comes back, changed in place. The lib directory goes before
			// LD_LIBRARY_PATH, and other variables are left unchanged.
			assertSame(env, ExecCommand.buildEnvironmentMap(env));
			assertEquals(Map.of("PATH", dirs + "/p", "LD_LIBRARY_PATH", "/l:/q", "HOME", "/h"), env);
			// rtt_tool is found only through the prepended temp folder, and it prints the PATH it
			// received.
			assertEquals(dirs + System.getenv("PATH"), new RunCommand().run("rtt_tool"));
		});
		// An empty preference adds no empty entry, which would search the current folder first.
		withPrefs(Map.of("directories.bin", ""), () ->
			assertArrayEquals(new String[] { "PATH=/usr/bin" }, ExecCommand.buildEnvpFromMap(Map.of("PATH", "/usr/bin"))));
	}

	@Test
	void aSleepIsFoundByNameAndKilledByPid() throws Exception {
		Process sleep = new ProcessBuilder("sleep", "300").start();
		try {
			assertTrue(List.of(ProcessUtils.getPids("sleep")).contains(String.valueOf(sleep.pid())));
			// A result of 0 followed by a successful waitFor shows the sleep ended.
			// destroyForcibly in finally covers the case where an assertion fails.
			assertEquals(0, ProcessUtils.killProcessByPID(sleep.pid()));
			assertTrue(sleep.waitFor(5, TimeUnit.SECONDS));
		} finally {
			sleep.destroyForcibly();
		}
	}

	@Test
	void streamsAreDrainedAndACancelKillsTheProcess() throws Exception {
		List<String> out = new ArrayList<>(), err = new ArrayList<>();
		Process p = new ProcessBuilder("sh", "-c", "echo a; echo b >&2").start();
		// Each line goes to its consumer, and a cancel check that returns false lets the process
		// run until it exits.
		StreamConsumer.processWaitAndConsumeStreams(p, out::add, err::add, () -> false);
		assertEquals(List.of("a"), out);
		assertEquals(List.of("b"), err);

		Process sleep = new ProcessBuilder("sleep", "300").start();
		// A cancel check that returns true aborts with OperationCanceledException, and the sleep
		// is killed, as the later waitFor shows.
		assertThrows(OperationCanceledException.class, () -> StreamConsumer.processWaitAndConsumeStreams(sleep, out::add, err::add, () -> true));
		assertTrue(sleep.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	void aFifoWrittenByAChildIsReadBack() throws Exception {
		String name = PipeUtils.getPipeBaseName() + "rtt_pipe";
		// createPipe makes a FIFO, which exists but is neither a regular file nor a folder.
		assertTrue(PipeUtils.createPipe(name));
		try {
			Path path = Path.of(name);
			assertTrue(Files.exists(path) && !Files.isRegularFile(path) && !Files.isDirectory(path));
			// Creating the same pipe a second time still returns true.
			assertTrue(PipeUtils.createPipe(name));
			// Opening a FIFO for writing waits for a reader, so the writer starts in its own
			// process and is released by the read below.
			Process writer = new ProcessBuilder("sh", "-c", "echo hi > " + name).start();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(PipeUtils.getPipeInputStream(name), UTF_8))) {
				assertEquals("hi", in.readLine());
				// Once the writer closes, the reader sees end of stream.
				assertNull(in.readLine());
			}
			assertEquals(0, writer.waitFor());
		} finally {
			PipeUtils.disposePipe(name);
		}
		assertFalse(new File(name).exists());
		// A missing parent folder makes createPipe return false.
		assertFalse(PipeUtils.createPipe(PipeUtils.getPipeBaseName() + "no_such_dir/rtt_pipe"));
	}

	@Test
	void aTerminalOpensInTheFolderWithTheToolPath() throws Throwable {
		Path dir = Files.createTempDirectory("rtt_term").toRealPath();
		withPrefs(Map.of("commandPrompt", "xterm"), () -> {
			new CommandPrompt(dir.toFile());
			String pid = null;
			// Polls up to 50 times, 100 ms apart, for an xterm whose /proc cwd link points at the
			// temp folder. toRealPath above makes that comparison match the resolved link.
			for (int i = 0; i < 50 && pid == null; i++, Thread.sleep(100))
				for (String p : ProcessUtils.getPids("xterm"))
					try {
						if (Files.readSymbolicLink(Path.of("/proc", p, "cwd")).equals(dir))
							pid = p;
					} catch (IOException gone) {
						// another xterm that has just ended
					}
			assertNotNull(pid);
			String path = String.join(":", ExecCommand.getDirectories("directories.bin")) + ":";
			String environ = Files.readString(Path.of("/proc", pid, "environ"));
			// PATH is either the first entry in environ or follows a NUL separator. In both cases
			// it must begin with the bin directories joined by ':'.
			assertTrue(environ.startsWith("PATH=" + path) || environ.contains("\0PATH=" + path), environ);
			// Ends the terminal this test opened.
			assertEquals(0, ProcessUtils.killProcessByPID(Long.parseLong(pid)));
		});
	}
}
