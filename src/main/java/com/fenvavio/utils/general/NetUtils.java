/*
 * Finds free TCP ports and opens client sockets with retry and timeout. findAvailablePort tests a
 * candidate port by binding a short-lived ServerSocket, then records the port it returns in a
 * shared static list so later calls skip it until disposePort removes it; addBusyPort marks a port
 * as taken without testing it. connectOnPort runs a background system Job that keeps trying to
 * connect until it succeeds, is canceled or ten seconds pass, while the caller waits on that Job
 * for the same limit and gets either the socket or null.
 */
package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class NetUtils {
	public final static int INVALID_PORT_NUMBER = -1;
	public final static int TIMEOUT_MS = 100;
	public final static int IO_TIMEOUT_MS = 10000;
	public final static int OPEN_TIMEOUT_MS = 10000;
    public final static int CONNECT_TIMEOUT_MS = 1000;
    public final static int READ_TIMEOUT_MS_INF = 0;

	/**
	 * Holds ports returned by findAvailablePort or registered through addBusyPort; each
	 * disposePort call removes one occurrence.
	 */
	private static List<Integer> usedPorts = new ArrayList<>();

    public static InetAddress getLocalHostAddress() {
		return InetAddress.getLoopbackAddress();
	}

	public static int findAvailablePort(int initialPort, int retries) {
		return findAvailablePort(initialPort, getLocalHostAddress(), retries, Collections.emptyList());
	}

	public static int findAvailablePort(int initialPort, InetAddress hostAddress, int retries) {
		return findAvailablePort(initialPort, hostAddress, retries, Collections.emptyList());
	}

	public static int findAvailablePort(int initialPort, InetAddress hostAddress, int retries, List<Integer> excudedPorts) {
		int currentPort = initialPort;
		// Each retry tests one candidate port. For example, initialPort 5000 with retries 3 tests
		// 5000, 5001 and 5002, and then returns INVALID_PORT_NUMBER if none of them was usable.
		for (int i = 0; i < retries; ++i) {
			if (excudedPorts != null) {
				// Skips over consecutive excluded ports; these skips do not use up a retry.
				while (excudedPorts.contains(currentPort)) {
					currentPort++;
				}
			}
			try {
				// Binding on hostAddress succeeds only if the port is free there; the socket is
				// closed right away, so the port is not held once the method returns.
				ServerSocket server = new ServerSocket(currentPort, 1, hostAddress); // NOSONAR "close" method is called.
				server.close();
				// A port that binds but was already handed out still uses up a retry, and the loop
				// moves on to the next port.
				if (!usedPorts.contains(currentPort)) {
					usedPorts.add(currentPort);
					return currentPort;
				}
			} catch (SocketException e) {
				Reporter.log(currentPort + " " + e.getMessage());
			} catch (IOException e) {
				Reporter.log(e);
				return INVALID_PORT_NUMBER;
			}
			currentPort++;
		}
		Reporter.log("No available ports between " + initialPort + " and " + (initialPort + retries - 1));
		return INVALID_PORT_NUMBER;
	}

	public static void addBusyPort(int port) {
		usedPorts.add(port);
	}

	public static void disposePort(int port) {
		// Integer.valueOf makes this remove the port value rather than the element at that index.
		usedPorts.remove(Integer.valueOf(port));
	}

	public static Socket connectOnPort(String hostName, int port) {
		try {
			return connectOnPort(InetAddress.getByName(hostName), port);
		} catch (UnknownHostException e) {
			Reporter.log(e);
		}
		return null;
	}

    public static Socket connectOnPort(InetAddress host, int port) {
		String hostStr = host == null ? "0.0.0.0" : host.getCanonicalHostName();
		final String CONNECTING_MSG = String.format("Connecting to %s on port %d...", hostStr, port); //$NON-NLS-1$
		final String CONNECTED_MSG = String.format("Connected to %s on port %d.", hostStr, port); //$NON-NLS-1$
		final String TIMEOUT_MSG = String.format("Cannot connect to %s on port %d. Connection timeout.", hostStr, port); //$NON-NLS-1$

		// A one-element array lets the anonymous Job store the socket that the calling thread
		// reads after join.
		Socket[] socket = new Socket[1];
		Job job = new Job(CONNECTING_MSG) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				long start = Calendar.getInstance().getTimeInMillis();
				// Each pass first checks for a connected socket from the previous pass, then
				// checks the ten-second limit, and only then makes a new attempt.
				while (true) {
					if (socket[0] != null) {
						Reporter.log( new Status(IStatus.INFO, Activator.getDefault().getPluginID(), CONNECTED_MSG));
						return Status.OK_STATUS;
					}
					long end = Calendar.getInstance().getTimeInMillis();
					if (end-start > NetUtils.IO_TIMEOUT_MS) {
						Reporter.log(new Status(IStatus.ERROR, Activator.getDefault().getPluginID(), TIMEOUT_MSG));
						return Status.CANCEL_STATUS;
					}
					try {
					    InetSocketAddress serverPort = new InetSocketAddress(host, port);
					    try {
							socket[0] = new Socket();
							socket[0].setKeepAlive(true);
							// A read timeout of 0 makes reads on the returned socket block without
							// a limit.
							socket[0].setSoTimeout(READ_TIMEOUT_MS_INF);

						    // This method will block no more than timeout ms.
							socket[0].connect(serverPort, CONNECT_TIMEOUT_MS);
					    } catch (IOException e) {
					    	Reporter.trace(Activator.getDefault().getPluginID(), e.getMessage());
					    	if (socket[0] != null) {
								try {
									socket[0].close();
								} catch (IOException e1) {
									Reporter.log(e1);
								}
								socket[0] = null;
					    	}
							// After a failed attempt the socket is discarded, the Job pauses
							// TIMEOUT_MS and checks for cancellation before it retries.
							Thread.sleep(TIMEOUT_MS);
							if (monitor.isCanceled()) {
								return Status.CANCEL_STATUS;
							}
							continue;
					    }
					} catch (Exception e) {
						if (socket[0] != null) {
							try {
								socket[0].close();
							} catch (IOException e1) {
								Reporter.log(e1);
							}
							socket[0] = null;
						}
						Reporter.log(e);
						return Status.CANCEL_STATUS;
					}
				}
			}
		};
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
		boolean jobCompleted = false;
		try {
			// join waits at most IO_TIMEOUT_MS; if the Job has not finished by then it returns
			// false, and the Job itself is not canceled here.
			jobCompleted = job.join(IO_TIMEOUT_MS, new NullProgressMonitor());
		} catch (OperationCanceledException | InterruptedException e) {
			if (socket[0] != null) {
				try {
					socket[0].close();
				} catch (IOException e1) {
					Reporter.log(e1);
				}
				socket[0] = null;
			}
			Reporter.log(e);
		}
		// The socket is returned only when the Job finished within the wait and its result is not
		// CANCEL_STATUS.
		return (jobCompleted && (job.getResult() != null) && !job.getResult().equals(Status.CANCEL_STATUS)) ?
				socket[0] : null;
	}

    public static Socket connectOnPort(int port) {
		return connectOnPort(getLocalHostAddress(), port);
	}
}
