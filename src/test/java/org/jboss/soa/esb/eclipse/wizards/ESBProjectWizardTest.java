/*
 * Opens the new-project wizard in a non-blocking dialog after seeding the preference store, and
 * names the project esb. It checks that finishing creates a Java project whose library entries
 * match ESBUtils' classpath, and that the server page is complete only for valid pairs of
 * locations. Every test must call open, because close() closes the dialog and deletes the esb
 * project so that the next test can create it again.
 */
package org.jboss.soa.esb.eclipse.wizards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jboss.soa.esb.eclipse.preferences.ESBPreferenceConstants;
import org.jboss.soa.esb.eclipse.preferences.ESBPreferencePageTest;
import org.jboss.soa.esb.eclipse.template.Activator;
import org.jboss.soa.esb.eclipse.util.ESBUtils;
import org.jboss.soa.esb.eclipse.util.ESBUtilsTest;
import org.jboss.soa.esb.eclipse.util.Layouts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ESBProjectWizardTest {
	@TempDir
	File dir;

	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh wizard.
	 */
	private ESBProjectWizard wizard = new ESBProjectWizard();
	private WizardDialog dialog;
	private ESBServerPage page;

	@AfterEach
	void close() throws Exception {
		dialog.close();
		ResourcesPlugin.getWorkspace().getRoot().getProject("esb").delete(true, null);
	}

	/** Stores the locations as the preference page does, then opens the wizard on a project named esb. */
	private void open(String esbLocation, String asLocation) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// This writes the plug-in's shared store, which the wizard reads when it adds its pages.
		store.setValue(ESBPreferenceConstants.ESB_LOCATION, esbLocation);
		store.setValue(ESBPreferenceConstants.AS_LOCATION, asLocation);
		dialog = new WizardDialog(null, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> texts = new ArrayList<Text>();
		ESBPreferencePageTest.collectTexts((Composite) wizard.getPage("projectPage").getControl(), texts);
		// The first text on the project page is taken to be the project name field.
		texts.get(0).setText("esb");
		// The test reads the page's location fields directly, which works because it is in the
		// same package as the page.
		page = (ESBServerPage) wizard.getPage("esbServerPage");
	}

	/** Finishes the wizard; returns the project's raw classpath relative to root, less the source folder. */
	private String[] finish(String root) throws Exception {
		// canFinish is true only when every page reports itself complete.
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("esb");
		assertTrue(project.hasNature(JavaCore.NATURE_ID));
		IClasspathEntry[] classpath = JavaCore.create(project).getRawClasspath();
		assertEquals(IClasspathEntry.CPE_SOURCE, classpath[0].getEntryKind());
		// Index 0 is the source folder, so only the library entries are compared.
		return ESBUtilsTest.relativePaths(Arrays.copyOfRange(classpath, 1, classpath.length), root);
	}

	@Test
	void finishBuildsTheServerClasspath() throws Exception {
		String server = Layouts.esbServer(dir);
		// A full ESB server needs no application server location, so the stored AS location is
		// left empty.
		open(server, "");
		assertEquals(server, page.esbLocationField.getText());
		// The expected paths come from ESBUtils itself, so this checks how the wizard uses them,
		// not their order.
		assertArrayEquals(ESBUtilsTest.relativePaths(ESBUtils.getESBServerArtifactClasspath(server), server), finish(server));
	}

	@Test
	void finishBuildsTheStandaloneESBClasspathWithTheApplicationServer() throws Exception {
		String esb = Layouts.standaloneESB(new File(dir, "esb"));
		String as = Layouts.appServer(new File(dir, "as"));
		open(esb, as);
		assertEquals(as, page.asLocationField.getText());
		// Both sides are made relative to esb, so the AS client jar shows as
		// ../as/client/jbossall-client.jar on each side.
		assertArrayEquals(ESBUtilsTest.relativePaths(ESBUtils.getESBArtifactClasspath(esb, as), esb), finish(esb));
	}

	@Test
	void pageIsCompleteOnlyForAServerOrAStandaloneESBWithAnApplicationServer() throws Exception {
		String server = Layouts.esbServer(new File(dir, "server"));
		String esb = Layouts.standaloneESB(new File(dir, "esb"));
		String as = Layouts.appServer(new File(dir, "as"));
		// The trees are swapped: the ESB field gets the application server and the AS field gets
		// the standalone ESB.
		open(as, esb);
		assertEquals("Invalid ESB Install Location", page.getErrorMessage());
		assertFalse(wizard.canFinish());

		page.esbLocationField.setText(esb);
		// Unlike the preference test, plain setText is enough here for the page to check the
		// fields again.
		assertEquals("Invalid Application Server Install Location", page.getErrorMessage());
		assertFalse(page.isPageComplete());
		page.asLocationField.setText(as);
		assertNull(page.getErrorMessage());
		assertTrue(page.isPageComplete());

		// A full ESB server disables the AS field and clears its text.
		page.esbLocationField.setText(server);
		assertFalse(page.asLocationField.getEnabled());
		assertEquals("", page.asLocationField.getText());
		assertTrue(page.isPageComplete());

		// Once the field is enabled again, the empty AS field is an error here, while the
		// preference page accepts a blank field.
		page.esbLocationField.setText(esb);
		assertTrue(page.asLocationField.getEnabled());
		assertEquals("Invalid Application Server Install Location", page.getErrorMessage());
		assertFalse(page.isPageComplete());
	}
}
