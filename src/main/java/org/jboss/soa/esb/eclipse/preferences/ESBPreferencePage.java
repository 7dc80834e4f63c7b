package org.jboss.soa.esb.eclipse.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.jboss.soa.esb.eclipse.template.Activator;
import org.jboss.soa.esb.eclipse.util.ESBUtils;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows us to create a page
 * that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class ESBPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private ESBDirectoryFieldEditor esbEditor;
	private ASDirectoryFieldEditor asEditor;

	public ESBPreferencePage() {
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("ESB preference page");
	}

	/**
	 * Creates the ESB preference field editors and adds them to the page.
	 */
	public void createFieldEditors() {
		String esbLocation = getPreferenceStore().getString(ESBPreferenceConstants.ESB_LOCATION);
		// The AS location is needed only when the ESB location is not a full ESB server, so the AS
		// editor starts disabled for a server install.
		boolean enabled = !ESBUtils.isESBServerLocation(esbLocation);
		Composite parent = getFieldEditorParent();
		ModifyListener validator = new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				// Any keystroke in either field re-checks the page against the field editors' last
				// results; the editors report the new values on key release.
				checkState();
			}
		};

		esbEditor = new ESBDirectoryFieldEditor(parent);
		addField(esbEditor);
		esbEditor.getTextControl(parent).addModifyListener(validator);

		asEditor = new ASDirectoryFieldEditor(parent);
		addField(asEditor);
		asEditor.setEnabled(enabled, parent);
		asEditor.getTextControl(parent).addModifyListener(validator);

	}

	public void propertyChange(PropertyChangeEvent event) {
		// Only ESB location value changes can toggle the AS editor, but a value change in either
		// editor re-checks page validity; super still runs for every event so JFace keeps its own
		// validity tracking.
		if (FieldEditor.VALUE.equals(event.getProperty())) {
			validateEditors();
		}
		super.propertyChange(event);
	}

	private void validateEditors() {
		String esbLocation = esbEditor.getStringValue();
		boolean enabled = !ESBUtils.isESBServerLocation(esbLocation);
		asEditor.setEnabled(enabled, getFieldEditorParent());
		// Page validity must be recomputed after the AS editor is enabled or disabled.
		checkState();
	}

	public void init(IWorkbench workbench) {

	}
}
