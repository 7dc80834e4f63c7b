package org.jboss.soa.esb.eclipse.preferences;

import org.eclipse.swt.widgets.Composite;
import org.jboss.soa.esb.eclipse.util.ESBUtils;

/**
 * Directory field editor for the application server location. An empty field is allowed, and a
 * disabled editor (the ESB location is a full ESB server) never makes the page invalid.
 */
public class ASDirectoryFieldEditor extends ESBDirectoryFieldEditor {

	public ASDirectoryFieldEditor(Composite parent) {
		super(ESBPreferenceConstants.AS_LOCATION, "Application Server Location:",
				"Invalid Application Server Install Location", parent);
	}

	protected boolean isLocation(String location) {
		return ESBUtils.isASLocation(location);
	}

	public boolean isValid() {
		return super.isValid() || !getTextControl().getEnabled();
	}
}
