/*
 * Collects a project name and the ESB locations over two wizard pages, then on finish builds the
 * classpath, creates and opens the project with the Java nature, and writes that classpath to it.
 * addPages must run before performFinish, because performFinish reads both pages' fields. The
 * preference store is read only while the pages are added. A CoreException during creation is
 * shown in an error dialog and the wizard stays open.
 */
package org.jboss.soa.esb.eclipse.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.jboss.soa.esb.eclipse.preferences.ESBPreferenceConstants;
import org.jboss.soa.esb.eclipse.template.Activator;
import org.jboss.soa.esb.eclipse.util.ESBUtils;

/**
 * New ESB Project wizard: a project name page and the ESB server page, whose locations start from
 * the ESB preferences. Finish creates a Java project whose build path holds the ESB libraries.
 */
public class ESBProjectWizard extends Wizard implements INewWizard {
	/**
	 * Both pages are created in addPages, so these stay null until the wizard is shown.
	 */
	private WizardNewProjectCreationPage projectPage;
	private ESBServerPage esbServerPage;

	public ESBProjectWizard() {
		setWindowTitle("New ESB Project");
	}

	/**
	 * The workbench and the selection are ignored, so the pages do not depend on where the wizard
	 * was started from.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	public void addPages() {
		projectPage = new WizardNewProjectCreationPage("projectPage");
		projectPage.setTitle("ESB Project");
		projectPage.setDescription("Create a new ESB project.");
		addPage(projectPage);

		// Activator.getDefault() is set only while the plug-in is started, so this needs the
		// bundle to be active.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		esbServerPage = new ESBServerPage("esbServerPage");
		esbServerPage.setTitle("ESB Server");
		esbServerPage.setDescription("Choose the ESB install and, for a standalone ESB, the application server.");
		// The page starts from the locations last saved on the ESB preference page; an unset
		// preference reads as an empty string.
		esbServerPage.setInitialESBLocation(store.getString(ESBPreferenceConstants.ESB_LOCATION));
		esbServerPage.setInitialASLocation(store.getString(ESBPreferenceConstants.AS_LOCATION));
		addPage(esbServerPage);
	}

	public boolean performFinish() {
		String esbLocation = esbServerPage.getESBLocation();
		IProject project = projectPage.getProjectHandle();
		try {
			// The classpath is assembled before the project exists, and its first entry makes the
			// project root the source folder.
			List<IClasspathEntry> classpath = new ArrayList<IClasspathEntry>();
			classpath.add(JavaCore.newSourceEntry(project.getFullPath()));
			// A full ESB server supplies its own client jar, so the application server location is
			// read only for a standalone ESB.
			classpath.addAll(Arrays.asList(ESBUtils.isESBServerLocation(esbLocation)
					? ESBUtils.getESBServerArtifactClasspath(esbLocation)
					: ESBUtils.getESBArtifactClasspath(esbLocation, esbServerPage.getASLocation())));

			IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
			// A null location URI puts the project in the default workspace location.
			description.setLocationURI(projectPage.useDefaults() ? null : projectPage.getLocationURI());
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			// The project must exist and be open before JavaCore can set its classpath, hence
			// create, open, then setRawClasspath.
			project.create(description, null);
			project.open(null);
			JavaCore.create(project).setRawClasspath(classpath.toArray(new IClasspathEntry[classpath.size()]), null);
		} catch (CoreException e) {
			// Returning false keeps the wizard open so the user can change the input.
			ErrorDialog.openError(getShell(), getWindowTitle(), null, e.getStatus());
			return false;
		}
		return true;
	}
}
