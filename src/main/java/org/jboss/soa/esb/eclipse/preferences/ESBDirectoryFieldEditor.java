package org.jboss.soa.esb.eclipse.preferences;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.jboss.soa.esb.eclipse.util.ESBUtils;

/**
 * Directory field editor for the ESB install location: a full ESB server or a standalone ESB.
 * An empty field is allowed, so that a page with nothing stored yet is valid.
 */
public class ESBDirectoryFieldEditor extends DirectoryFieldEditor {

	public ESBDirectoryFieldEditor(Composite parent) {
		this(ESBPreferenceConstants.ESB_LOCATION, "ESB Install Location:", "Invalid ESB Install Location", parent);
	}

	protected ESBDirectoryFieldEditor(String name, String labelText, String errorMessage, Composite parent) {
		init(name, labelText);
		setErrorMessage(errorMessage);
		setChangeButtonText(JFaceResources.getString("openBrowse"));
		// Validated on each key release, after the page's modify listener has re-checked it.
		setValidateStrategy(VALIDATE_ON_KEY_STROKE);
		createControl(parent);
	}

	protected boolean doCheckState() {
		String location = getTextControl().getText();
		return location.trim().length() == 0 || isLocation(location);
	}

	protected boolean isLocation(String location) {
		return ESBUtils.isESBServerOrESBLocation(location);
	}
}
