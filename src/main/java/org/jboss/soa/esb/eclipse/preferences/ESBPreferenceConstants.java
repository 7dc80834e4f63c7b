package org.jboss.soa.esb.eclipse.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class ESBPreferenceConstants {

	// Preference store keys
	public final static String ESB_LOCATION = "esbLocation";
	/**
	 * Application server root; the preference page disables it when the ESB location is a full ESB
	 * server install.
	 */
	public final static String AS_LOCATION = "asLocation";
}
