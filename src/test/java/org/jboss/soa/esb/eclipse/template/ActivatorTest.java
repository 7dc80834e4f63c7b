/*
 * Checks inside the running workbench that the plug-in bundle is active, and that its preference
 * page and new-project wizard are registered, the wizard under a category labelled ESB.
 */
package org.jboss.soa.esb.eclipse.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class ActivatorTest {

	@Test
	void startsAndContributesThePreferencePageAndTheNewProjectWizard() {
		// getDefault() is non-null only after start has run.
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		IWorkbench workbench = PlatformUI.getWorkbench();
		assertNotNull(workbench.getPreferenceManager().find("org.jboss.soa.esb.eclipse.preferences.ESBPreferencePage"));
		assertEquals("ESB", workbench.getNewWizardRegistry()
				.findWizard("org.jboss.soa.esb.eclipse.wizards.ESBProjectWizard").getCategory().getLabel());
	}
}
