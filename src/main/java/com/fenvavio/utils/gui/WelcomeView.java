/*
 * Opens a welcome page in a workbench browser editor. The page is a local file under the install
 * home's "pages" directory, addressed as a file URL. Unless the caller forces it, show checks the
 * "showWelcomeView" preference and, on Linux, an environment variable before opening anything. The
 * browser is created on the calling thread, while the page itself is opened later by a UIJob on
 * the UI thread. Most failures are silently ignored or only traced.
 */
package com.fenvavio.utils.gui;

import com.fenvavio.utils.Activator;
import com.fenvavio.utils.general.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.progress.UIJob;

public class WelcomeView {

	public static final String WELCOME_ID = "com.fenvavio.utils.welcome";

	private static final String PAGES = "pages";
	private static final String registeredPage = "registered";
	private static final String WEB_FORMAT = "%1$s/%2$s%3$s.htm";

	public static String getPagesHome() {
		return "file://" + Utils.getInstallHome().append(PAGES).toPortableString();
	}
	
	private static final String WELCOME_NAME = "Welcome";
	private static final String WELCOME_TIP = "Welcome page";
	private String welcomeTitle = WELCOME_NAME;
	private String welcomeTip = WELCOME_TIP;
	private String welcomeId;
	/**
	 * Computed once in the constructor, so later changes to the install home do not affect this
	 * instance.
	 */
	private final String unconnectedHome;

	public WelcomeView() {
		this(null);
	}

	public WelcomeView(String id) {
		this(id, null, null);
	}

	/**
	 * A null id, title or tip falls back to the default; both public constructors pass null for
	 * title and tip.
	 */
	private WelcomeView(String id, String title, String tip) {
		welcomeId = id;
		if (id == null) {
			welcomeId = WELCOME_ID;
		}
		unconnectedHome = getPagesHome();

		if (title != null) {
			welcomeTitle = title;
		}
		if (tip != null) {
			welcomeTip = tip;
		}
	}

	/**
	 * Returns true only if the content can be fetched; any I/O failure, including an unresolvable
	 * host, gives false. The cast expects an HTTP or HTTPS URL.
	 */
	private boolean isInternetReachable(URL url) {
		try {
			// open a connection to the site
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			// load the content
			urlConnect.getContent();
		} catch (UnknownHostException exception) {
			return false;
		} catch (IOException exception) {
			return false;
		}
		return true;
	}

	private void show(String additional, boolean force) {
		if (additional == null) {
			// Without this, String.format would insert the word "null" into the page name.
			additional = new String();
		}
		try {
			boolean showWelcome = true;
			URL welcomeURL;
			String page;

			page = String.format(WEB_FORMAT, unconnectedHome, registeredPage, additional);
			welcomeURL = new URL(page);

			if (!force) {
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				// The environment variable is consulted only when the preference is true, so it
				// can hide the page but never show a disabled one.
				showWelcome = store.getBoolean("showWelcomeView");
				if (showWelcome && Utils.isLinux()) {
					// an environment variable can override the preference
					String env = System.getenv("NXP_SHOW_WELCOME");
					if (env != null) {
						// Only "true", in any case, keeps the page shown; any other value hides
						// it.
						showWelcome = Boolean.parseBoolean(env);
					}
				}
			}

			if (showWelcome || force) {
				show(welcomeURL);
			}
		} catch (Exception e) {
		}
	}

	public void show() {
		show(false);
	}

	public void show(boolean force) {
		show(null, force);
	}

	private void showPage(IWebBrowser browser, URL url) {
		try {
			browser.openURL(url);
		} catch (Exception e) {
			Activator.getDefault().trace(e);
		}
	}

	private void showPageJob(final IWebBrowser browser, final URL url) {

		try {
			// The job is named after the browser id and runs showPage on the UI thread.
			Job job = new UIJob(browser.getId()) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					showPage(browser, url);
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		} catch (Exception e) {
			Activator.getDefault().trace(e);
		}
	}

	public void show(URL url) {
		try {
			// Opens as an editor with status, navigation and location bars, identified by
			// welcomeId.
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(
					IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.STATUS
							| IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.LOCATION_BAR,
					welcomeId, welcomeTitle, welcomeTip);

			showPageJob(browser, url);
		} catch (Exception e) {
		}
	}
}
