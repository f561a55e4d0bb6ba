package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;

public class CommandPrompt {

	public CommandPrompt(File workingDir) throws IOException {
		// Read the command prompt string from the preference store
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The preference string is passed to exec as the command line to launch.
		String commandPrompt = store.getString("commandPrompt");

		// Create an environment akin to what tools would be launched
		// with, to include the toolchain path.
		String[] envp = new RunCommand().buildEnvp(System.getenv());

		// Load Terminal with working directory and environment
		Runtime.getRuntime().exec(commandPrompt, envp, workingDir);
		
		// The cd and PATH export are sent as scripts to Terminal's front window, after the launch.
		if (Utils.isMacOSX()) {
			// Terminal on Mac needs cd command applied
			osxCdCommand(workingDir);
			osxPathCommand(envp);
		}
	}

	// Quote for the shell, then escape for the AppleScript string literal
	private static String quoteForTerminal(String arg) {
		// Shell quoting comes first, e.g. it's becomes 'it'\''s'. Its backslashes and any double
		// quotes are then escaped so the string survives inside the AppleScript literal.
		String shellQuoted = "'" + arg.replace("'", "'\\''") + "'";
		return shellQuoted.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private void osxCdCommand(File workingDir) throws IOException {
		if (workingDir != null) {
			String[] osxCdCommand = {"osascript", "-e",
					String.format("tell application \"Terminal\" to do script \"cd %s\" in front window", quoteForTerminal(workingDir.getAbsolutePath()))};
			ProcessBuilder pb = new ProcessBuilder(osxCdCommand);
			pb.start();
		}
	}

	private void osxPathCommand(String[] envp) throws IOException {
		for (String element : envp) {
			// This is a prefix match, and only the first matching entry is exported.
			if (element.startsWith("PATH")) {
				String[] osxExportCommand = {"osascript", "-e",
						String.format("tell application \"Terminal\" to do script \"export %s\" in front window", quoteForTerminal(element))};
				ProcessBuilder pb = new ProcessBuilder(osxExportCommand);
				pb.start();
				return;
			}
		}
	}
}
