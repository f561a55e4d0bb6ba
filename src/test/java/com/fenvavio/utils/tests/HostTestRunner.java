/*
 * Runs the bundle's JUnit 5 test classes inside the started workbench when the host.tests.result
 * property names a result file, then closes the workbench. earlyStartup reads the properties and
 * calls run, which selects classes named *Test whose simple name matches the host.tests pattern
 * and runs them with the Jupiter engine alone. The count line it returns is printed and written to
 * the file, and then a workbench close is posted to the display.
 */
package com.fenvavio.utils.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs this bundle's *Test classes with JUnit 5 once the workbench has started (host/eclipse.sh test
 * sets host.tests.result), writes "N passed, N failed" to that file and closes the workbench.
 */
public class HostTestRunner implements IStartup {
	@Override
	public void earlyStartup() {
		String result = System.getProperty("host.tests.result");
		// With no result file set, this is an ordinary start and no tests run.
		if (result == null)
			return;
		String line;
		try {
			line = run(Pattern.compile(System.getProperty("host.tests", ".*")));
		} catch (Throwable e) {
			e.printStackTrace();
			// A failure in discovery or launching still yields a line that reports one failure.
			line = "0 passed, 1 failed";
		}
		System.out.println(line);
		try {
			Files.writeString(Path.of(result), line + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The close is posted to the display thread, because this method runs apart from it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private String run(Pattern filter) throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		// Points the context class loader at this bundle so the JUnit launcher loads classes
		// through it.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		List<DiscoverySelector> selectors = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// For example, "/com/x/FooTest.class" becomes "com.x.FooTest", and the filter must
			// fully match "FooTest".
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			if (filter.matcher(name.substring(name.lastIndexOf('.') + 1)).matches())
				selectors.add(selectClass(bundle.loadClass(name)));
		}
		// With every auto-registration off, only the Jupiter engine given here and the two
		// listeners passed to execute take part.
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.enableTestExecutionListenerAutoRegistration(false).enablePostDiscoveryFilterAutoRegistration(false)
				.enableLauncherDiscoveryListenerAutoRegistration(false).enableLauncherSessionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		TestExecutionListener printer = new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier id, TestExecutionResult r) {
				// Prints every test, and any container that did not succeed, with the engine
				// segment cut from its unique id.
				if (id.isTest() || r.getStatus() != TestExecutionResult.Status.SUCCESSFUL)
					System.out.println("TEST " + r.getStatus() + " " + id.getUniqueId().replaceAll("\\[engine:[^\\]]*\\]/", ""));
			}
		};
		// Sets a default timeout of 120 s for each test.
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors)
				.configurationParameter("junit.jupiter.execution.timeout.default", "120 s").build(), summary, printer);
		TestExecutionSummary s = summary.getSummary();
		s.printFailuresTo(new PrintWriter(System.out, true), 25);
		// Failed containers, such as a class that cannot be set up, are counted as failures
		// alongside failed tests.
		return String.format("%d passed, %d failed, %d skipped", s.getTestsSucceededCount(),
				s.getTestsFailedCount() + s.getContainersFailedCount(), s.getTestsSkippedCount());
	}
}
