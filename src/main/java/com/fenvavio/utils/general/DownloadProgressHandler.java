package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class DownloadProgressHandler {

	private static final char NOTE_START_PATTERN_START = 'N';
	/**
	 * For example, "Nt: Writing 4096 ..." sets the total to 4096 and restarts the count.
	 */
	private static final Pattern NOTE_START_PATTERN = Pattern
			.compile("Nt: Writing\\s+(\\d+).*");

	// This is called periodically during writing process.
	// For readers, each element may be read in separately so progress
	// totals may not add up but will give reader some indication the process
	// is still working and how long it has left. Reported as a % so must be
	// between 0 and 100.
	private static final char PROGRESS_BYTES_PATTERN_START = 'P';
	private static final char PROGRESS_BYTES_PS_PATTERN_ID = 's';
	/**
	 * The greedy match takes the number after the last colon, e.g. "Ps: blk: 512" gives 512.
	 */
	private static final Pattern PROGRESS_BYTES_PS_PATTERN = Pattern
			.compile("Ps:.*:\\s+(\\d+).*");
	private static final char PROGRESS_BYTES_PF_PATTERN_ID = 'f';
	/**
	 * Takes the first number that is followed by "bytes", e.g. "Pf: wrote 256 bytes" gives 256.
	 */
	private static final Pattern PROGRESS_BYTES_PF_PATTERN = Pattern
			.compile("Pf:.*?\\s(\\d+)\\s+bytes.*");

	private long downloadTotalBytes = 0;
	private long downloadCurrentCount = 0;

	// verbose denotes whether progress messages should be shown
	// as the progress monitor's task name.
	private boolean verbose = false;

	// this keeps track of previous progress so only the increment
	// of work is reported to the progress monitor.
	private long previousPercent;
	private IProgressMonitor progressMonitor;
	
	/**
	 * When set, trace and status messages go to standard output instead of the plugin.
	 */
	boolean standalone = false;
	
	private void trace ( String msg ) {
		if ( standalone ) {
			System.out.println(msg);
		} else {
			Activator.getDefault().trace(msg);
		}
	}
	
	private void statusMessage ( String msg, boolean isError ) {
		if ( standalone ) {
			System.out.println( (isError ? "Error:" : "") + msg );
		} else {
			Reporter.statusMessage(msg, isError);
		}
	}

	public DownloadProgressHandler() {
		this(null);
	}
	
	public DownloadProgressHandler(IProgressMonitor monitor) {
		setProgressMonitor(monitor);
	}

	public void dispose() {
		progressMonitor = null;
	}

	/**
	 * This method should be called by the processed that processes the stream
	 * of progress messages.
	 *
	 * Parses the message to view if it contains any progress updates and
	 * reports the progress, also to the progress monitor's task name if the
	 * verbose flag is set.
	 *
	 * Also reports whether a cancel has been requested on the progressMonitor.
	 *
	 * @param msg
	 * @return true if progress is cancelled, else false
	 */
	public boolean handleMessage(String msg) {
		boolean cancelled = false;	
		Matcher m = null;
		try {
			// Lines of three characters or fewer are skipped, which keeps charAt(1) in range.
			// Lines that match no pattern change nothing.
			if (msg.length() > 3) {
				switch (msg.charAt(0)) {
				case NOTE_START_PATTERN_START:
					m = NOTE_START_PATTERN.matcher(msg);
					if (m.matches()) {
						downloadTotalBytes = Long.parseLong(m.group(1));
						downloadCurrentCount = 0;
					}
					break;
				case PROGRESS_BYTES_PATTERN_START:
					switch (msg.charAt(1)) {
					case PROGRESS_BYTES_PS_PATTERN_ID:
						m = PROGRESS_BYTES_PS_PATTERN.matcher(msg);
						if (m.matches()) {
							updateDownloadBytes(Long.parseLong(m.group(1)));
						}
						break;
					case PROGRESS_BYTES_PF_PATTERN_ID:
						m = PROGRESS_BYTES_PF_PATTERN.matcher(msg);
						if (m.matches()) {
							updateDownloadBytes(Long.parseLong(m.group(1)));
						}
						break;
					}
					break;
				}
			}
		} catch (Exception e) {
			// A parse failure, such as a number too large for a long, is logged rather than
			// thrown. Cancellation is still checked below.
			Activator.getDefault().log(this.getClass().getSimpleName(), e);
		}

		if (progressMonitor != null) {
			cancelled = progressMonitor.isCanceled();
		}
		
		return cancelled;
	}

	private void updateDownloadBytes(long bytes) {
		// Byte counts are increments and are summed. For example, with a total of 4096, 1024 +
		// 1024 gives 50%. Without a positive total, 100% is reported. Results are capped at 100.
		downloadCurrentCount += bytes;
		long percent = 100;
		if (downloadTotalBytes > 0) {
			percent = downloadCurrentCount * 100 / downloadTotalBytes;
		}
		if (percent > 100) {
			percent = 100;
		}
		reportWork(percent);
		reportStatus(percent, downloadCurrentCount);
	}

	private void reportStatus(long percent, long current) {
		String status = String.format("%d%%: Downloaded %d bytes", percent, current);
		if (verbose) {
			if ( progressMonitor != null ) {
				progressMonitor.setTaskName(status);
			}
		}
		statusMessage(status, false);
		trace(status);
	}

	private void reportWork(long percent) {
		// Only rises are reported, e.g. 20 then 50 adds 30 work. A lower percent adds nothing.
		long work = percent - previousPercent;
		if (work > 0) {
			previousPercent = percent;
			if ( progressMonitor != null ) {
				progressMonitor.worked((int) work);
			}
		}
	}
	
	public void setProgressMonitor(IProgressMonitor monitor) {
		progressMonitor = monitor;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	/**
	 * args[0] is a progress file, read as UTF-8 and fed line by line. Output goes to standard
	 * output.
	 */
	public static void main(String[] args) {
		File progress = new File(args[0]);
		
		DownloadProgressHandler h = new DownloadProgressHandler();
		h.standalone = true;
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(progress, StandardCharsets.UTF_8));
			String line = null;
			while ( (line = reader.readLine()) != null ) {
				h.handleMessage(line);
			}
			reader.close();
		} catch (Exception e) {
			
		}
	}

}
