/*
 * Drives the ESB preference page inside a real preferences dialog by typing into its two text
 * fields, and checks page validity, error messages, whether the AS field is enabled, and what
 * performOk stores. Each test starts from empty stored locations. Every test must call open,
 * because close() closes the dialog that open created.
 */
package org.jboss.soa.esb.eclipse.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.jboss.soa.esb.eclipse.template.Activator;
import org.jboss.soa.esb.eclipse.util.Layouts;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ESBPreferencePageTest {
	/**
	 * The id under which the plug-in registers the page; ActivatorTest looks up the same id.
	 */
	private static final String PAGE_ID = "org.jboss.soa.esb.eclipse.preferences.ESBPreferencePage";

	@TempDir
	File dir;

	/**
	 * This store belongs to the running plug-in and outlives each test, which is why clearStore
	 * empties both keys first.
	 */
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	private PreferenceDialog dialog;
	private ESBPreferencePage page;
	private Text esbText;
	private Text asText;

	@BeforeEach
	void clearStore() {
		store.setValue(ESBPreferenceConstants.ESB_LOCATION, "");
		store.setValue(ESBPreferenceConstants.AS_LOCATION, "");
	}

	@AfterEach
	void close() {
		dialog.close();
	}

	/** Opens Window > Preferences on the ESB page; its two text fields are the ESB and AS ones. */
	private void open() {
		dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE_ID, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The dialog was opened on PAGE_ID, so the selected page is the ESB page.
		page = (ESBPreferencePage) dialog.getSelectedPage();
		List<Text> texts = new ArrayList<Text>();
		collectTexts((Composite) page.getControl(), texts);
		// Relies on the ESB field being created before the AS field, since collectTexts keeps
		// widget tree order.
		esbText = texts.get(0);
		asText = texts.get(1);
	}

	/** Adds the text fields under parent to texts, in widget tree order. */
	public static void collectTexts(Composite parent, List<Text> texts) {
		// Depth-first over the children, so the list follows the order in which the controls were
		// created.
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				texts.add((Text) child);
			} else if (child instanceof Composite) {
				collectTexts((Composite) child, texts);
			}
		}
	}

	/** Replaces the text as a keystroke would: modify event, then key release. */
	private static void type(Text text, String value) {
		text.setText(value);
		// setText already fires SWT.Modify, and the empty KeyUp event is what the field editors'
		// key-stroke validation listens for, so the two arrive in the same order as real typing.
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	@Test
	void storesBothLocationsAndShowsThemWhenReopened() throws Exception {
		String esb = Layouts.standaloneESB(new File(dir, "esb"));
		String as = Layouts.appServer(new File(dir, "as"));
		open();
		type(esbText, esb);
		type(asText, as);
		assertTrue(page.isValid());
		// performOk writes both fields to the store, and reopening the dialog then shows that the
		// page loads them back.
		assertTrue(page.performOk());
		dialog.close();
		assertEquals(esb, store.getString(ESBPreferenceConstants.ESB_LOCATION));
		assertEquals(as, store.getString(ESBPreferenceConstants.AS_LOCATION));

		open();
		assertEquals(esb, esbText.getText());
		assertEquals(as, asText.getText());
		assertTrue(page.isValid());
	}

	@Test
	void pageIsValidExactlyWhenBothEnabledFieldsAre() throws Exception {
		String server = Layouts.esbServer(new File(dir, "server"));
		String esb = Layouts.standaloneESB(new File(dir, "esb"));
		String as = Layouts.appServer(new File(dir, "as"));
		open();
		// Blank fields are accepted, so a page with nothing stored is valid.
		assertTrue(page.isValid(), "nothing stored yet");

		// An application server tree is not an ESB location, so the ESB field's error message is
		// shown.
		type(esbText, as);
		assertFalse(page.isValid());
		assertEquals("Invalid ESB Install Location", page.getErrorMessage());

		type(esbText, esb);
		assertTrue(asText.getEnabled());
		type(asText, esb);
		assertFalse(page.isValid());
		assertEquals("Invalid Application Server Install Location", page.getErrorMessage());

		// A full ESB server disables the AS field, and a disabled AS editor counts as valid even
		// though it still holds the standalone ESB path.
		type(esbText, server);
		assertFalse(asText.getEnabled());
		assertTrue(page.isValid(), "a disabled AS field does not count");

		type(esbText, esb);
		assertTrue(asText.getEnabled());
		// Re-enabling the AS field brings its invalid text back into the check.
		assertFalse(page.isValid());
		type(asText, as);
		assertTrue(page.isValid());
		// The trailing space is accepted, because the location checks trim their input, as
		// ESBUtilsTest shows with a padded path.
		type(asText, as + " ");
		assertTrue(page.isValid(), "typing that keeps both fields valid");
		type(esbText, esb);
		assertTrue(page.isValid(), "typing that leaves the text as it was");
	}
}
