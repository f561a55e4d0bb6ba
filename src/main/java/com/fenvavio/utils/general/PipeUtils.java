/*
 * Creates, opens and removes named pipes: a FIFO made with mkfifo on non-Windows systems, and a
 * Windows named pipe through WinPipes otherwise. createPipe must run before getPipeInputStream. On
 * Windows the handle it gets is kept in a static map keyed by pipe name, which getPipeInputStream
 * reads and disposePipe closes and removes. On other systems the name is used directly as the file
 * path.
 */
package com.fenvavio.utils.general;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.eclipse.core.resources.ResourcesPlugin;

public class PipeUtils {
	private final static int INVALID_HANDLE = -1;

	/**
	 * Windows pipe handles keyed by name; this map stays empty on other systems.
	 */
	private static HashMap<String, Integer> handles = new HashMap<>();

	public static String getPipeBaseName() {
		String baseName;
		if (Utils.isWindows()) {
			baseName = "\\\\.\\pipe\\LOCAL\\";
		} else {
			baseName = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/";
		}
		return baseName;
	}

	/**  Creates pipe for the given name.
	 * @return true if pipe is successfully created, else false.
	 */
	public static boolean createPipe(String name) {
		if (!Utils.isWindows()) {
			// Create a FIFO named pipe
			String[] command = {"mkfifo", name}; //$NON-NLS-1$
			try {
				// An existing path counts as success without any check that it is a FIFO;
				// otherwise mkfifo's zero exit status decides the result.
				if (Files.exists(Paths.get(name))) {
					return true;
				} else {
					Process process = new ProcessBuilder(command).inheritIO().start();
					if (process.waitFor() == 0) {
						return true;
					}
				}
			} catch (InterruptedException | IOException e) {
			}
		} else {
			// Failure is detected only by a returned handle equal to INVALID_HANDLE.
			int hnd = WinPipes.CreateNamedPipeA(name,
					1,			// inbound access
					0,			// byte mode
					1,			// max instances
					0,			// output buffer
					1024,		// input buffer
					-1,			// timeout
					0);
			if (hnd != INVALID_HANDLE) {
				handles.put(name, hnd);
				return true;
			}
		}
		Reporter.log("Cannot create named pipe " + name);
		return false;
	}

	public static void disposePipe(String name) {
		if (Utils.isWindows()) {
			// An unknown name gives INVALID_HANDLE, which is still passed to disconnect and close.
			int hnd = handles.getOrDefault(name, INVALID_HANDLE);
			WinPipes.DisconnectNamedPipe(hnd);
			WinPipes.CloseHandle(hnd);
			handles.remove(name);
		} else {
			try {
				Files.delete(Paths.get(name));
			} catch (IOException e) {
				Reporter.log(e);
			}
		}
	}

	/**
	 * Returns null when no handle is recorded on Windows or when the FIFO cannot be opened;
	 * opening a FIFO for reading blocks until a writer opens it.
	 */
	public static InputStream getPipeInputStream(String name) {
		InputStream stream = null;
		if (Utils.isWindows()) {
			int hnd = handles.getOrDefault(name, INVALID_HANDLE);
			if (hnd != INVALID_HANDLE) {
				stream = new WinPipes.PipeInputStream(hnd);
			}
		 } else {
			 try {
				 stream = new FileInputStream(name);
			 } catch (FileNotFoundException e) {
				 Reporter.log(e);
			 }
		 }
		return stream;
	}

}
