package org.jboss.soa.esb.eclipse.template;

import java.io.PrintWriter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.TestableObject;
import org.jboss.soa.esb.eclipse.preferences.ESBPreferencePageTest;
import org.jboss.soa.esb.eclipse.util.ESBUtilsTest;
import org.jboss.soa.esb.eclipse.wizards.ESBProjectWizardTest;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * Runs the tests inside the IDE workbench: starts the IDE application with a test harness that
 * the workbench calls once it is up, runs the test classes on the UI thread, prints
 * "N passed, N failed", closes the workbench and exits with 1 when a test failed.
 */
public class TestApplication implements IApplication {
	private static final Class<?>[] TESTS = { ActivatorTest.class, ESBUtilsTest.class,
			ESBPreferencePageTest.class, ESBProjectWizardTest.class };

	private TestExecutionSummary summary;

	public Object start(IApplicationContext context) throws Exception {
		TestableObject testable = PlatformUI.getTestableObject();
		testable.setTestHarness(() -> {
			testable.testingStarting();
			testable.runTest(this::runTests);
			testable.testingFinished();
		});
		IApplication workbench = (IApplication) Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench")
				.getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
		workbench.start(context);
		return summary != null && summary.getTotalFailureCount() == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private void runTests() {
		// The engine is named: in OSGi the launcher's service lookup does not see it.
		LauncherConfig config = LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build();
		LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
		for (Class<?> test : TESTS) {
			request.selectors(DiscoverySelectors.selectClass(test));
		}
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		LauncherFactory.create(config).execute(request.build(), listener);
		summary = listener.getSummary();
		PrintWriter out = new PrintWriter(System.out, true);
		summary.printFailuresTo(out, 15);
		out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
	}

	public void stop() {
	}
}
