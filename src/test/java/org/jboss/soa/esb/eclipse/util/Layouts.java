package org.jboss.soa.esb.eclipse.util;

import java.io.File;
import java.io.IOException;

/**
 * Builds install trees of empty files, as ESBUtils reads them. Each ESB artifact directory holds
 * one jar, so the classpath order is fixed.
 */
public class Layouts {
	public static final String[] ESB_ARTIFACTS = { "jbossesb.esb", "jbpm.esb", "jbrules.esb", "smooks.esb", "soap.esb", "spring.esb" };

	/** A full ESB server: the artifacts under server/default/deploy, and the client jar. */
	public static String esbServer(File root) throws IOException {
		esb(root, "server/default/deploy");
		file(root, "client/jbossall-client.jar");
		return root.getPath();
	}

	/** A standalone ESB: the artifacts under lib. */
	public static String standaloneESB(File root) throws IOException {
		esb(root, "lib");
		return root.getPath();
	}

	public static String appServer(File root) throws IOException {
		new File(root, "server/default").mkdirs();
		file(root, "client/jbossall-client.jar");
		return root.getPath();
	}

	private static void esb(File root, String artifactDir) throws IOException {
		file(root, "JBossORG-EULA.txt");
		new File(root, "samples/quickstarts").mkdirs();
		file(root, artifactDir + "/jbossesb.sar/lib/rosetta.jar");
		for (String artifact : ESB_ARTIFACTS) {
			file(root, artifactDir + "/" + artifact + "/" + artifact.replace(".esb", ".jar"));
		}
	}

	public static File file(File root, String path) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
}
