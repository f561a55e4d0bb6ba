package com.fenvavio.utils.general;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.automation.AutomationPreferences;
import com.fenvavio.utils.config.ProductConfiguration;
import com.fenvavio.utils.dialogs.DisplayTextDialogStdImage;
import com.fenvavio.utils.gui.MessageDialogWithLink;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXParseException;

/**
 * Class to present error reports in a consistent form
 * Has both trace and log methods Use trace for recording information for
 * debugging and log for recording events that might be useful at other times
 */
public class Reporter
{
	/**
	 * Lets callers supply their own ErrorDialog. errorDialog falls back to CRTErrorDialogFactory
	 * when the factory is null.
	 */
	public interface IErrorDialogFactory
	{
		ErrorDialog createErrorDialog(Shell parent, String dialogTitle, String message, IStatus status, int displayMask);
	}

	private enum DebugLevel
	{
		/**
		 * Order matters because log compares ordinals: a message is written only when its level is
		 * at or above the "loggerDebugLevel" preference, so with WARNING set, DEBUG and INFO are
		 * dropped. The preference must hold one of these names exactly, or valueOf throws
		 * IllegalArgumentException.
		 */
		DEBUG, INFO, WARNING, ERROR
	}

	public static class CRTErrorDialogFactory implements IErrorDialogFactory
	{
		@Override
		public ErrorDialog createErrorDialog(Shell parent, String dialogTitle, String message, IStatus status,
			int displayMask)
		{
			return new CRTErrorDialog(parent, dialogTitle, message, status, displayMask);
		}
	}

	private static final String EMPTY_STRING = "";
	/**
	 * Read once when the class is initialized, so later changes to the debugging flag are not
	 * seen. Activator must already be started when Reporter is first used, and the same holds for
	 * the store below.
	 */
	private static final boolean isDebug = Activator.getDefault().isDebugging();
	/**
	 * Constants to use with showMessageText dialog
	 */
	public static final int iT_CONFIRM = 0;
	public static final int iT_YESNO = 1;
	public static final int iT_ERROR = 2;
	public static final int iT_INFO = 3;
	public static final int iT_WARN = 4;
	public static final String sFALSE = Boolean.toString(false);

	public static final int iS_SHOW_CANCEL = 2;
	public static final int iS_SHOW_OK = 1;
	/**
	 * Splits on LF, on CRLF, or on a literal backslash followed by n, so text holding an escaped
	 * newline is split too. For example, a backslash-n between "a" and "b" gives "a" and "b".
	 */
	public static final String NEWLINE_PATTERN = "\n|\r\n|(\\\\n)";
	/**
	 * Maps a tracing name to "true" or "false". isTracing fills it lazily and setTracing overrides
	 * it.
	 */
	private static Properties traceCache = new Properties();
	private static IStatusLineManager statusLineManager = null;
	private static boolean batchMode = false;

	static IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	public static int errorDialog(String title, String message, IStatus status)
	{
		return internalErrorDialog(title, message, status, iS_SHOW_OK);
	}

	/**
	 * Shows error message dialog with OK button
	 * 
	 * @param title
	 *            the title to use for this error dialog
	 * @param message
	 *            the message to show in this dialog, or <code>null</code> to indicate
	 *            that the error's message should be shown as the primary message
	 * @param status
	 *            the error to show to the user
	 * @param factory
	 *            the error dialog factory
	 * 
	 * @return the code of the button that was pressed that resulted in this dialog
	 *         closing. Will be OK or CANCEL.
	 */
	public static int errorDialog(String title, String message, IStatus status, IErrorDialogFactory factory)
	{
		return errorDialog(title, message, status, iS_SHOW_OK, factory);
	}

	/**
	 * Shows error message dialog with OK button
	 * 
	 * @param title
	 *            the title to use for this error dialog
	 * @param message
	 *            the message to show in this dialog, or <code>null</code> to indicate
	 *            that the error's message should be shown as the primary message
	 * @param status
	 *            the error to show to the user
	 * @param button
	 *            indicates which button to display
	 * @param factory
	 *            the error dialog factory
	 * 
	 * @return the code of the button that was pressed that resulted in this dialog
	 *         closing. Will be OK or CANCEL.
	 */
	public static int errorDialog(String title, String message, IStatus status, int button, IErrorDialogFactory factory)
	{
		if (factory == null)
			factory = new CRTErrorDialogFactory();

		return internalErrorDialog(title, message, status, button, factory);
	}

	/**
	 * Shows error message dialog
	 * 
	 * @param title
	 *            the title to use for this error dialog
	 * @param message
	 *            the message to show in this dialog, or <code>null</code> to indicate
	 *            that the error's message should be shown as the primary message
	 * @param status
	 *            the error to show to the user
	 * @param style
	 *            the style to use for this error dialog
	 * 
	 * @return the code of the button that was pressed that resulted in this dialog
	 *         closing. Will be OK or CANCEL.
	 */
	public static int errorDialog(String title, String message, IStatus status, int style)
	{
		return internalErrorDialog(title, message, status, style);
	}

	public static int errorDialog(String pluginID, String title, String message, Exception e, int style)
	{
		return errorDialog(pluginID, title, message, e, null, style);
	}

	public static int errorDialog(String pluginID, String title, String message, Exception e, String[] details,
		int style)
	{
		// Without explicit details, the printed stack trace is used. e must not be null, since its
		// message and trace are read.
		if (details == null)
		{
			details = getStackTrace(e);
		}
		MultiStatus ms = toStatus(pluginID, e.getMessage(), e, details);
		return internalErrorDialog(title, message, ms, style);
	}

	/**
	 * Each set flag is followed by "|", e.g. CONTENT and MARKERS give "CONTENT|MARKERS|". No flags
	 * gives "NONE".
	 */
	private static String flagsToString(int flags)
	{
		StringBuilder sb = new StringBuilder();
		if ((flags & IResourceDelta.ADDED) != 0)
			sb.append("ADDED|");
		if ((flags & IResourceDelta.REMOVED) != 0)
			sb.append("REMOVED|");
		if ((flags & IResourceDelta.CHANGED) != 0)
			sb.append("CHANGED|");
		if ((flags & IResourceDelta.ADDED_PHANTOM) != 0)
			sb.append("ADDED_PHANTOM|");
		if ((flags & IResourceDelta.REMOVED_PHANTOM) != 0)
			sb.append("REMOVED_PHANTOM|");
		if ((flags & IResourceDelta.CONTENT) != 0)
			sb.append("CONTENT|");
		if ((flags & IResourceDelta.MOVED_FROM) != 0)
			sb.append("MOVED_FROM|");
		if ((flags & IResourceDelta.MOVED_TO) != 0)
			sb.append("MOVED_TO|");
		if ((flags & IResourceDelta.COPIED_FROM) != 0)
			sb.append("COPIED_FROM|");
		if ((flags & IResourceDelta.OPEN) != 0)
			sb.append("OPEN|");
		if ((flags & IResourceDelta.TYPE) != 0)
			sb.append("TYPE|");
		if ((flags & IResourceDelta.SYNC) != 0)
			sb.append("SYNC|");
		if ((flags & IResourceDelta.MARKERS) != 0)
			sb.append("MARKERS|");
		if ((flags & IResourceDelta.REPLACED) != 0)
			sb.append("REPLACED|");
		if ((flags & IResourceDelta.DESCRIPTION) != 0)
			sb.append("DESCRIPTION|");
		if ((flags & IResourceDelta.ENCODING) != 0)
			sb.append("ENCODING|");
		if ((flags & IResourceDelta.LOCAL_CHANGED) != 0)
			sb.append("LOCAL_CHANGED|");
		if ((flags & IResourceDelta.DERIVED_CHANGED) != 0)
			sb.append("DERIVED_CHANGED|");
		if (flags == 0)
			sb.append("NONE");
		return sb.toString();
	}

	private static String formatException(Throwable e, String[] stack)
	{
		String causeMsg = EMPTY_STRING;
		if (e instanceof SAXParseException)
		{
			SAXParseException spe = (SAXParseException) e;
			// nonNull drops a missing part together with its label, so a parse error with no
			// system ID omits " file=".
			causeMsg = String.format("%s%s\nline:%d col:%d\n%s",
				nonNull(" file=", spe.getSystemId()), nonNull(" base=", spe.getPublicId()), spe.getLineNumber(),
				spe.getColumnNumber(), nonNull("Cause:", getCause(spe)));
		}
		else if (e instanceof CoreException)
		{
			CoreException ce = (CoreException) e;
			IStatus status = ce.getStatus();
			// Only a MultiStatus contributes a cause; other CoreException statuses leave causeMsg
			// empty.
			if (status instanceof MultiStatus)
			{

				Throwable x = ((MultiStatus) status).getException();
				if (x != null)
				{
					causeMsg = x.getMessage();
				}
				else
				{
					causeMsg = status.getMessage();
				}
			}
		}
		String msg = e.getMessage();
		if (msg == null)
		{
			// A null message falls back to the simple class name, e.g. "NullPointerException".
			msg = e.getClass().getSimpleName();
		}
		// The cause is appended only when it differs, ignoring case, so a repeated message is not
		// doubled. When there is no cause text, causeMsg is empty and the result ends in a
		// newline, e.g. "disk full\n".
		if (!msg.equalsIgnoreCase(causeMsg))
		{
			msg = msg + "\n" + causeMsg;
		}
		return msg;
	}

	/**
	 * Returns the cause's localized message, or null when there is no cause.
	 */
	private static String getCause(Exception e)
	{
		String msg = null;

		Throwable cause = e.getCause();
		if (cause != null)
		{
			msg = cause.getLocalizedMessage();
		}
		return msg;
	}

	/**
	 * Returns the method name found at the specified depth in the stack
	 * 
	 * @param depth
	 * @return
	 */
	private static String getMethodName(int depth)
	{
		String method = EMPTY_STRING;
		try
		{
			throw new Exception(EMPTY_STRING);
		}
		catch (Exception e)
		{
			StackTraceElement[] stack = e.getStackTrace();
			// Index 0 is getMethodName itself and index 1 is its direct caller, so depth counts
			// frames above this method. A depth of 0, or one at or past the stack length, yields
			// the placeholder text instead of a name.
			if (depth > 0 && depth < stack.length)
			{
				method = stack[depth].getClassName() + "." + stack[depth].getMethodName();
			}
			else
			{
				method = "(can't find method at depth " + depth + ")";
			}
			return method;
		}
	}

	public static Shell getShell()
	{
		Shell shell = null;
		try
		{
			shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
			// An active but hidden shell is kept as the fallback result. Workbench failures are
			// ignored so the default display can still be searched.
			if (shell != null && shell.isVisible())
				return shell;
		}
		catch (Exception e)
		{
		}

		// The first visible shell of the default display wins. If none is visible, the hidden
		// active shell, or null, is returned.
		Shell[] shells = Display.getDefault().getShells();
		for (Shell s : shells)
		{
			if (s.isVisible())
			{
				shell = s;
				break;
			}
		}
		return shell;
	}

	public static Display getDisplay()
	{
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null)
			return getDisplay(null);
		else
			return display;
	}

	public static Display getDisplay(Shell shell)
	{
		Display display = null;
		if (shell == null)
			shell = getShell();
		if (shell != null)
			display = shell.getDisplay();
		if (display == null)
		{
			Activator.getDefault().reportError("Display is null in getDisplay()");
		}
		return display;
	}

	private static String[] getStackTrace(Throwable e)
	{
		// The printed trace is turned back into text with the platform default charset.
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bs);
		e.printStackTrace(ps);
		String stack = bs.toString();
		return stack.split(NEWLINE_PATTERN);
	}

	private static IStatusLineManager getStatusLineManager()
	{
		// Only a SubStatusLineManager is reused from the cache, and it is made visible before
		// reuse. Any other kind is looked up again on each call.
		if (statusLineManager != null && statusLineManager instanceof SubStatusLineManager)
		{
			SubStatusLineManager ssl = (SubStatusLineManager) statusLineManager;
			if (!ssl.isVisible())
			{
				ssl.setVisible(true);
			}
			return statusLineManager;
		}

		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// getActiveWorkbenchWindow is null off the UI thread or when no window is active, so the
		// first window is tried instead.
		if (workbenchWindow == null)
		{
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows != null && windows.length > 0)
				workbenchWindow = windows[0];
		}

		if (workbenchWindow != null)
		{
			IWorkbenchPage activePage = workbenchWindow.getActivePage();
			if (activePage != null)
			{
				// If the active part is neither a view nor an editor, the previously cached
				// manager is kept.
				IWorkbenchPart activePart = activePage.getActivePart();

				if (activePart instanceof IViewPart)
				{
					statusLineManager = ((IViewPart) activePart).getViewSite().getActionBars()
						.getStatusLineManager();
				}
				else if (activePart instanceof IEditorPart)
				{
					statusLineManager = ((IEditorPart) activePart).getEditorSite().getActionBars()
						.getStatusLineManager();
				}
			}
			else
			{
				// With no active page, the window's own status line is used; this cast requires
				// the workbench's internal window class.
				statusLineManager = ((WorkbenchWindow) workbenchWindow).getStatusLineManager();
			}
		}

		if (statusLineManager == null)
			Activator.getDefault().trace("Warning: statusLineManager==null");

		return statusLineManager;
	}

	private static int internalErrorDialog(String title, String message, IStatus status, int style)
	{
		return internalErrorDialog(title, message, status, style, new CRTErrorDialogFactory());
	}

	private static int internalErrorDialog(final String title, final String message, final IStatus status,
		final int style, final IErrorDialogFactory factory)
	{
		// Logged before the batch check so batch runs still record the status.
		log(status);

		// In batch mode no dialog opens and OK is reported.
		if (batchMode)
			return Window.OK;

		SafeUIJob ui = new SafeUIJob()
		{
			@Override
			public int doUIBit()
			{
				// Display.getCurrent() is null except on a UI thread, so doUIBit must run there.
				ErrorDialog dlg = factory.createErrorDialog(Display.getCurrent().getActiveShell(), title, message,
					status, style);
				return dlg.open();
			}
		};
		return ui.run();
	}

	private static void internalStatusMessage(String msg, boolean isError)
	{
		// Blank text is ignored, but null is passed on to the manager unchanged.
		if (msg != null && msg.trim().isEmpty())
			return;

		IStatusLineManager slm = getStatusLineManager();
		if (slm != null)
		{
			if (isError)
				slm.setErrorMessage(msg);
			else
				slm.setMessage(msg);
		}
	}

	public static boolean isTracing(String who)
	{
		if (!Reporter.isDebug)
			return false;

		// A null name turns tracing on whenever debugging is on; traceMethod relies on this.
		if (who == null)
		{
			return true;
		}

		String trace = traceCache.getProperty(who);
		if (trace == null)
		{
			String debugOption = Activator.getDefault().getPluginID() + "/debug/" + who;

			trace = Platform.getDebugOption(debugOption);
			// A missing debug option is cached as "false", so the platform is asked only once per
			// name.
			if (trace == null)
			{
				trace = sFALSE;
			}
			traceCache.setProperty(who, trace);
		}
		// Only a value equal to "true", ignoring case, enables tracing.
		return Boolean.parseBoolean(trace);
	}

	private static String kindToString(int kind)
	{
		StringBuilder ret = new StringBuilder();
		if ((kind & IResourceDelta.ADDED) != 0)
			ret.append("ADDED,");
		if ((kind & IResourceDelta.CHANGED) != 0)
			ret.append("CHANGED,");
		if ((kind & IResourceDelta.REMOVED) != 0)
			ret.append("REMOVED,");
		return ret.toString();
	}

	/**
	 * Log status to Eclipse error log
	 * 
	 * @param status
	 *            the status to log
	 */
	public static void log(IStatus status)
	{
		Activator.getDefault().log(status);
	}

	/**
	 * Log message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void log(String msg)
	{
		log(new Status(IStatus.INFO, "com.fenvavio.log", msg));
	}

	/**
	 * Log error message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void log(String pluginID, String msg, Exception ex)
	{
		// A null plugin ID becomes "com.fenvavio.log", as in the other log overloads (Status rejects an
		// empty one); the status code is -1.
		if (pluginID == null)
		{
			pluginID = "com.fenvavio.log";
		}
		Status status = new Status(IStatus.ERROR, pluginID, -1, msg, ex);
		log(status);
	}

	/**
	 * Log exception to Eclipse error log
	 * 
	 * @param ex
	 *            the exception to log
	 */
	public static void log(Throwable ex)
	{
		// The three-argument log takes an Exception, so the Throwable is wrapped as its cause. A
		// null message becomes "Exception"; the log* overloads below do the same.
		log("com.fenvavio.log", ex.getMessage() != null ? ex.getMessage() : "Exception", new Exception(ex));
	}

	/**
	 * Log message to Eclipse error log if the configured debug level allows the
	 * given level
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	private static void log(int iStatus, DebugLevel debugLevel, String pluginID, String msg, Exception ex)
	{
		// Check debug level
		if (DebugLevel.valueOf(store.getString("loggerDebugLevel")).ordinal() > debugLevel.ordinal())
			return;

		if (pluginID == null)
		{
			pluginID = "No pluginID info";
		}
		// Every level uses the severity passed in; the level and plugin ID appear only in the
		// plugin-id text, e.g. "[WARNING] [No pluginID info]".
		Activator.getDefault().log(new Status(iStatus, "[" + debugLevel + "]" + " [" + pluginID + "]", msg, ex));
	}

	/**
	 * Log debug message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logDebug(String pluginID, String msg, Exception ex)
	{
		log(IStatus.OK, DebugLevel.DEBUG, pluginID, msg, ex);
	}

	/**
	 * Log debug message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logDebug(String pluginID, String msg)
	{
		logDebug(pluginID, msg, null);
	}

	/**
	 * Log debug message to Eclipse error log
	 * 
	 * @param ex
	 *            the exception to log
	 */
	public static void logDebug(String pluginID, Throwable ex)
	{
		logDebug(pluginID, ex.getMessage() != null ? ex.getMessage() : "Exception", new Exception(ex));
	}

	/**
	 * Log info message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logInfo(String pluginID, String msg, Exception ex)
	{
		log(IStatus.OK, DebugLevel.INFO, pluginID, msg, ex);
	}

	/**
	 * Log info message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logInfo(String pluginID, String msg)
	{
		logInfo(pluginID, msg, null);
	}

	/**
	 * Log info message to Eclipse error log
	 * 
	 * @param ex
	 *            the exception to log
	 */
	public static void logInfo(String pluginID, Throwable ex)
	{
		logInfo(pluginID, ex.getMessage() != null ? ex.getMessage() : "Exception", new Exception(ex));
	}

	/**
	 * Log warning message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logWarning(String pluginID, String msg, Exception ex)
	{
		log(IStatus.OK, DebugLevel.WARNING, pluginID, msg, ex);
	}

	/**
	 * Log warning message to Eclipse error log
	 * 
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logWarning(String pluginID, String msg)
	{
		logWarning(pluginID, msg, null);
	}

	/**
	 * Log warning message to Eclipse error log
	 * 
	 * @param ex
	 *            the exception to log
	 */
	public static void logWarning(String pluginID, Throwable ex)
	{
		logWarning(pluginID, ex.getMessage() != null ? ex.getMessage() : "Exception", new Exception(ex));
	}

	/**
	 * Log an error message to Eclipse error log
	 * 
	 * @param pluginID
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logError(String pluginID, String msg, Exception ex)
	{
		log(IStatus.OK, DebugLevel.ERROR, pluginID, msg, ex);
	}

	/**
	 * Log an error message to Eclipse error log
	 * 
	 * @param pluginID
	 * @param msg
	 *            the text to log, or <code>null</code> if there is no particular
	 *            text to log
	 */
	public static void logError(String pluginID, String msg)
	{
		logError(pluginID, msg, null);
	}

	/**
	 * Log an exception to Eclipse error log
	 * 
	 * @param pluginID
	 * @param ex
	 *            the exception to log
	 */
	public static void logError(String pluginID, Throwable ex)
	{
		logError(pluginID, ex.getMessage() != null ? ex.getMessage() : "Exception", new Exception(ex));
	}

	private static String nonNull(String prefix, String string)
	{
		// Null yields an empty string without the prefix, so absent fields leave no dangling
		// label.
		if (string == null)
			return EMPTY_STRING;
		return prefix + string;
	}

	/**
	 * Print with newline.
	 * 
	 * @param string
	 *            the string
	 */
	public static void println(String string)
	{
		System.out.println(string);
	}

	/**
	 * Report a error and record in trace file
	 * 
	 * @param who
	 *            the class name to use as the tag in the logfile
	 * @param message
	 *            the message
	 */
	public static void reportError(String who, String message)
	{
		trace(who, message);
		log(who, message, null);
		// The box appears only while the workbench is running. The log entry uses who as its
		// plugin ID.
		if (PlatformUI.isWorkbenchRunning())
			showMessageBox(ProductConfiguration.getProductName() + Messages.getString("Reporter.0"), message, iT_ERROR); //$NON-NLS-1$
	}

	/**
	 * Report a exception to user and record in trace file
	 * 
	 * @param who
	 *            the who
	 * @param ex
	 *            the exception
	 */
	public static void reportException(String who, Exception ex)
	{
		reportException(who, ex, null, iT_ERROR);
	}

	/**
	 * Report a exception to user and record in trace file
	 * 
	 * @param who
	 *            the who
	 * @param ex
	 *            the exception
	 */
	public static void reportException(String who, Exception ex, String additional)
	{
		reportException(who, ex, additional, iT_ERROR);
	}

	/**
	 * Report a exception to user and record in trace file
	 * 
	 * @param who
	 *            the who
	 * @param ex
	 *            the exception
	 */
	private static boolean reportException(String who, Exception ex, String additional, int type)
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		boolean verbose = store.getBoolean("showVerboseErrors");
		// Verbose errors come from the preference or from running with debugging on.
		verbose = verbose | Activator.getDefault().isDebugging();

		String[] stack = getStackTrace(ex);
		String msg = formatException(ex, stack);

		trace(who, msg);
		log(who, msg, ex);

		MultiStatus ms = toStatus(who, msg, ex, stack);
		// additional is never null after this, so the non-verbose message always ends with the
		// class name or the caller's text.
		if (additional == null)
			additional = ex.getClass().getSimpleName();

		// Automated debug runs log the exception a second time and return true without any UI.
		if (AutomationPreferences.isDebugAutomated())
		{
			log(ex);
			return true;
		}

		boolean result = true;
		if (verbose)
		{
			result = internalErrorDialog(ProductConfiguration.getProductName() + Messages.getString("Reporter.1"), additional, //$NON-NLS-1$
				ms, iS_SHOW_OK) == Window.OK;

		}
		else
		{
			String errmsg = ex.getMessage();
			if (errmsg == null)
				errmsg = EMPTY_STRING;
			if (additional != null)
				errmsg = errmsg.concat("\n").concat(additional);
			// Non-verbose errors go through reportError, which traces and logs again and shows a
			// plain error box.
			reportError(ProductConfiguration.getProductName(), errmsg);
		}
		return result;
	}

	public static boolean reportExceptionQuery(String who, Exception ex, String query)
	{
		return reportException(who, ex, query, iT_YESNO);
	}

	/**
	 * Report and record in trace file
	 * 
	 * @param who
	 *            the class name to use as the tag in the logfile
	 * @param message
	 *            the message
	 */
	public static void reportInfo(String who, String message)
	{
		trace(who, message);
		showMessageBox(ProductConfiguration.getProductName() + Messages.getString("Reporter.2"), message, iT_INFO); //$NON-NLS-1$
	}

	/**
	 * Names are joined without a separator; 0 gives an empty string.
	 */
	private static String rtypeToString(int rtype)
	{
		StringBuilder ret = new StringBuilder();
		if ((rtype & IResource.FILE) != 0)
			ret.append("FILE");
		if ((rtype & IResource.FOLDER) != 0)
			ret.append("FOLDER");
		if ((rtype & IResource.PROJECT) != 0)
			ret.append("PROJECT");
		if ((rtype & IResource.ROOT) != 0)
			ret.append("ROOT");
		return ret.toString();
	}

	/**
	 * Sets the batch mode.
	 * 
	 * @param mode
	 *            the new batch mode
	 */
	public static void setBatchMode(boolean mode)
	{
		// While set, error dialogs and message boxes return OK or true without showing anything;
		// showMessageText is not affected.
		batchMode = mode;
	}

	public static void setTracing(String who, boolean value)
	{
		// Overrides the cached or platform value for who, but it only takes effect while debugging
		// is on.
		traceCache.setProperty(who, Boolean.toString(value));
	}

	/**
	 * Displays a message box
	 * 
	 * @param seconds
	 * @param title
	 * @param message
	 * @param type
	 */
	public static void showMessageBox(int seconds, final String title, final String message, final int type)
	{
		// A daemon timer does not keep the JVM alive, and each delayed call starts its own timer
		// thread. seconds * 1000 must fit in an int, so seconds can be at most 2,147,483; a
		// negative delay makes schedule throw IllegalArgumentException. Zero or negative seconds
		// show the box at once.
		if (seconds > 0)
		{
			// launch timer to show later
			Timer refreshTimer = new Timer(true);
			refreshTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						// Exceptions are dropped here because anything thrown would end the
						// timer's thread.
						showMessageBox(title, message, type);
					}
					catch (Exception e)
					{
						// ignore
					}
				}
			}, seconds * 1000);
		}
		else
		{
			showMessageBox(title, message, type);
		}
	}

	/**
	 * Show message box and return whether it was confirmed. The message is
	 * not recorded in the log file
	 * 
	 * @param title
	 *            Title text to use in message box
	 * @param message
	 *            Text to show in message box
	 * @param type
	 *            the type: CONFIRM, YESNO, ERROR, INFO, WARN
	 * 
	 * @return true if the dialog was confirmed, or if it offers no choice
	 */
	public static boolean showMessageBox(final String title, final String message, final int type)
	{
		// Don't show message box in headless environment
		if (batchMode || Utils.isCDTHeadless() || Utils.isMCUXHeadless())
			return true;

		// Batch and headless runs return true without showing anything. Only CONFIRM and YESNO can
		// return false; other types, including unknown values that show nothing, return true.
		SafeUIJob ui = new SafeUIJob()
		{
			@Override
			public int doUIBit()
			{
				Shell shell = Display.getCurrent().getActiveShell();
				boolean confirmAnswer = true;

				switch (type)
				{
					case iT_CONFIRM:
						confirmAnswer = MessageDialog.openConfirm(shell, title, message);
						break;
					case iT_YESNO:
						confirmAnswer = MessageDialog.openQuestion(shell, title, message);
						break;
					case iT_ERROR:
						MessageDialog.openError(shell, title, message);
						break;
					case iT_INFO:
						MessageDialog.openInformation(shell, title, message);
						break;
					case iT_WARN:
						MessageDialog.openWarning(shell, title, message);
						break;
				}
				return (confirmAnswer ? Window.OK : Window.CANCEL);
			}
		};
		return ui.run() == Window.OK;
	}

	/**
	 * Show message box with link and return whether it was confirmed. The
	 * message is not recorded in the log file
	 * 
	 * @param title
	 *            Title text to use in message box
	 * @param message
	 *            Text to show in message box
	 * @param type
	 *            the type: iT_CONFIRM, iT_YESNO, iT_ERROR, iT_INFO, iT_WARN
	 * 
	 * @return true if the first button was clicked, or if the dialog offers no
	 *         choice
	 */
	public static boolean showMessageBoxWithLink(String title, String message, int type)
	{
		// Only batch mode is checked here; headless state is not.
		if (batchMode)
			return true;

		// getActiveWorkbenchWindow is null off the UI thread, so this must be called there with an
		// active window.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		String[] dialogButtonLabels;
		int boxType;

		// Determine which buttons to show depending on the message type.
		switch (type)
		{
			case iT_CONFIRM:
				dialogButtonLabels = new String[] {
					IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL
				};
				boxType = MessageDialog.CONFIRM;
				break;
			case iT_YESNO:
				dialogButtonLabels = new String[] {
					IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL
				};
				boxType = MessageDialog.QUESTION;
				break;
			case iT_ERROR:
				dialogButtonLabels = new String[] {
					IDialogConstants.OK_LABEL
				};
				boxType = MessageDialog.ERROR;
				break;
			case iT_INFO:
				dialogButtonLabels = new String[] {
					IDialogConstants.OK_LABEL
				};
				boxType = MessageDialog.INFORMATION;
				break;
			case iT_WARN:
				dialogButtonLabels = new String[] {
					IDialogConstants.OK_LABEL
				};
				boxType = MessageDialog.WARNING;
				break;
			// Unknown types show nothing and count as confirmed.
			default:
				return true;
		}

		final MessageDialogWithLink dialog = new MessageDialogWithLink(shell, title, null, message, boxType,
			MessageDialog.NONE, dialogButtonLabels);

		SafeUIJob ui = new SafeUIJob()
		{
			@Override
			public int doUIBit()
			{
				boolean confirmAnswer = true;
				int dialogResult = dialog.open();

				if (type == iT_CONFIRM || type == iT_YESNO)
				{
					// Button 0 is OK or YES in the label arrays above, so only that button
					// confirms.
					confirmAnswer = dialogResult == 0;
				}
				return (confirmAnswer ? Window.OK : Window.CANCEL);
			}
		};
		return ui.run() == Window.OK;
	}

	/**
	 * Show message dialog
	 * 
	 * @param seconds
	 *            after which showing the message dialog in case of dialog is supposed
	 *            to be shown later
	 * @param hdr
	 *            Header text to use in dialog
	 * @param title
	 *            Title text to use in dialog
	 * @param text
	 *            Message text to show in dialog box
	 * @param type
	 *            one of the following: iT_CONFIRM, iT_YESNO, iT_ERROR, iT_INFO,
	 *            iT_WARN
	 */
	public static void showMessageText(int seconds, final String hdr, final String title, final String text,
		final int type)
	{
		// Same timing rules as the delayed showMessageBox: a daemon timer per call, and seconds *
		// 1000 must fit in an int.
		if (seconds > 0)
		{
			// launch timer to show later
			Timer refreshTimer = new Timer(true);
			refreshTimer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					try
					{
						showMessageText(hdr, title, text, type);
					}
					catch (Exception e)
					{
						// ignore
					}
				}
			}, seconds * 1000);
		}
		else
		{
			showMessageText(hdr, title, text, type);
		}
	}

	public static boolean isHeadless()
	{
		// A missing SWT bundle, or one that is only installed, stopping or uninstalled, counts as
		// headless.
		Bundle b = Platform.getBundle("org.eclipse.swt");
		if (b == null)
			return true;

		int state = b.getState();
		if ((state == Bundle.ACTIVE || state == Bundle.STARTING || state == Bundle.RESOLVED))
			return false;

		return true;
	}

	/**
	 * Show message dialog. In headless mode the message is printed to standard
	 * output instead
	 * 
	 * @param hdr
	 *            Header text to use in dialog
	 * @param title
	 *            Title text to use in dialog
	 * @param text
	 *            Message text to show in dialog box
	 * @param type
	 *            one of the following: iT_CONFIRM, iT_YESNO, iT_ERROR, iT_INFO,
	 *            iT_WARN
	 */
	public static void showMessageText(final String hdr, final String title, final String text, final int type)
	{
		if (isHeadless())
		{
			// hdr and type are unused on this path. The format's newline plus println leaves a
			// blank line after each message.
			System.out.println(String.format("%s: %s\n", title, text));
		}
		else
		{
			// syncExec blocks the calling thread until the dialog is closed.
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					new DisplayTextDialogStdImage(getShell(), hdr, title, text, type).open();
				}
			});
		}
	}

	/**
	 * Sets the status message. The message is not recorded in the log file
	 * 
	 * @param msg
	 *            Text of message
	 */
	public static void statusMessage(final String msg, final boolean isError)
	{
		// Failures are ignored so a status update never propagates an exception to the caller.
		try
		{
			Display display = Display.findDisplay(Thread.currentThread());
			// findDisplay returns null when this thread is not a UI thread, so the update is
			// posted to the default display asynchronously. On the UI thread it runs at once.
			if (display == null)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						internalStatusMessage(msg, isError);
					}
				});
			}
			else
			{
				internalStatusMessage(msg, isError);
			}
		}
		catch (Exception e)
		{
			// ignore
		}
	}

	private static MultiStatus toStatus(String id, String msg, Exception e, String[] stack)
	{
		// Each remaining trace line becomes an ERROR child, so the error dialog can list the trace
		// in its details.
		MultiStatus status = new MultiStatus(id, 4, msg, e);
		// Starts at 1 because line 0 of a printed stack trace is the exception's own toString,
		// which is left out of the children.
		for (int i = 1; i < stack.length; i++)
		{
			status.add(new Status(IStatus.ERROR, id, IStatus.OK, stack[i], null));
		}
		return status;
	}

	/**
	 * Prints specified objects to debug stream with name of the calling method
	 * prepended
	 * 
	 * @param who
	 *            the who
	 * @param objects
	 *            the objects to print
	 * 
	 */
	public static void trace(String who, Object[] objects)
	{
		// A null array prints nothing, but a null element throws NullPointerException. Each
		// element goes through trace(String, String), so the method name printed is the caller of
		// this method's caller.
		if (objects != null)
		{
			for (Object object : objects)
			{
				trace(who, object.toString());
			}
		}
	}

	/**
	 * Prints specified String to debug stream with name of the calling method
	 * prepended
	 * 
	 * @param who
	 *            the who
	 * @param string
	 *            the string to print
	 */
	public static void trace(String who, String string)
	{
		// Depth 4 skips getMethodName, this method and two frames above it. For
		// reportException(who, ex), frames 2 and 3 are the private and public reportException, so
		// the name printed is whoever called the public one.
		if (Reporter.isTracing(who))
			System.out.println(getMethodName(4) + ":" + string);
	}

	/**
	 * Prints specified exception information to debug stream prefixed with who
	 * 
	 * @param who
	 *            the who
	 * @param e
	 *            the exception
	 */
	public static void trace(String who, Throwable e)
	{
		// Prints whether or not tracing is on for who.
		String[] stack = getStackTrace(e);
		String msg = formatException(e, stack);

		System.out.println(who + ":" + msg);
		e.printStackTrace();
	}

	/**
	 * Print method name from depth in the current stack at depth
	 * 
	 * @param depth
	 *            the depth to travel up the stack to find the method name
	 * @param additional
	 *            information to follow the method name, or null
	 */
	public static void traceMethod(int depth, String additional)
	{
		// Depth is counted from getMethodName, so 2 names the caller of traceMethod and each step
		// above adds one frame.
		if (Reporter.isTracing(null))
			System.out.println("Method:" + Reporter.getMethodName(depth) + ":"
				+ (additional == null ? EMPTY_STRING : additional));
	}

	/**
	 * Print method name from depth 2 in the current stack
	 * 
	 * @param additional
	 *            information to follow the method name, or null
	 */
	public static void traceMethod(String additional)
	{
		if (Reporter.isTracing(null))
			System.out.println("Method:" + Reporter.getMethodName(2) + ":"
				+ (additional == null ? EMPTY_STRING : additional));
	}

	/**
	 * Print change information for specified resource to trace stream
	 * 
	 * @param who
	 *            the who
	 * @param delta
	 *            the delta for the resource
	 * @param msg
	 *            the msg
	 * @param level
	 *            the level
	 * @param all
	 *            whether to trace the affected children as well
	 */
	private static void traceResourceDelta(String who, IResourceDelta delta, String msg, int level, boolean all)
	{
		if (delta == null)
			return;

		// Kind is traced as ADDED, CHANGED or REMOVED; phantom kinds give an empty field.
		String kind = kindToString(delta.getKind());
		int flags = delta.getFlags();
		IResource rsrc = delta.getResource();
		String name = "null";
		boolean access = false;
		int rtype = 0;
		// A delta with no resource is traced as "null", with no type and access false.
		if (rsrc != null)
		{
			access = rsrc.isAccessible();
			name = rsrc.getName();
			rtype = rsrc.getType();
		}
		String type = rtypeToString(rtype);

		trace(who, String.format("%s %d:Delta:%s:type=%s:kind=%s:flags=%s:access=%s", msg, level, name, type, kind,
			flagsToString(flags), Boolean.toString(access)));

		// Children are fetched every time but walked only when all is set, each one level deeper.
		IResourceDelta[] deltas = delta.getAffectedChildren();
		if (all)
		{
			for (IResourceDelta childDelta : deltas)
			{
				traceResourceDelta(who, childDelta, msg, level + 1, all);
			}
		}
	}

	/**
	 * Print change information for specified resource to trace stream
	 * 
	 * @param who
	 *            the who
	 * @param rce
	 *            the resource change event
	 * @param deltas
	 *            the deltas
	 */
	public static void traceResourceEvent(String who, IResourceChangeEvent rce, boolean deltas)
	{
		int itype = rce.getType();
		// getResource is set only for some event types, so a null resource is traced as "null".
		IResource rsrc = rce.getResource();
		String name = "null";
		int rtype = 0;
		if (rsrc != null)
		{
			name = rsrc.getName();
			rtype = rsrc.getType();
		}
		String type = typeToString(itype);
		trace(who, String.format("resourceChanged:%s [%s]=%s", name, rtypeToString(rtype), type));

		if (deltas)
			traceResourceDelta(who, rce.getDelta(), "", 0, true);
	}

	/**
	 * Each listed type is followed by a comma; types not listed give an empty string.
	 */
	private static String typeToString(int type)
	{
		StringBuilder ret = new StringBuilder();
		if ((type & IResourceChangeEvent.PRE_BUILD) != 0)
			ret.append("PRE_BUILD,");
		if ((type & IResourceChangeEvent.PRE_CLOSE) != 0)
			ret.append("PRE_CLOSE,");
		if ((type & IResourceChangeEvent.PRE_DELETE) != 0)
			ret.append("PRE_DELETE,");
		if ((type & IResourceChangeEvent.POST_BUILD) != 0)
			ret.append("POST_BUILD,");
		if ((type & IResourceChangeEvent.POST_CHANGE) != 0)
			ret.append("POST_CHANGE,");
		return ret.toString();
	}

	public static boolean isDebug()
	{
		// True only when the configured level is DEBUG. This is separate from the isDebug field,
		// which comes from the activator's debugging flag. The same valueOf rule applies.
		if (DebugLevel.valueOf(store.getString("loggerDebugLevel")).ordinal() == DebugLevel.DEBUG
			.ordinal())
		{
			return true;
		}
		return false;
	}
}
