/*
 * Checks ESBUtils against install trees built by Layouts in a JUnit temporary directory. It covers
 * which location checks accept a full ESB server, a standalone ESB and an application server, the
 * rejection of blank input and of trees missing a file, and the exact order of the library
 * classpaths.
 */
package org.jboss.soa.esb.eclipse.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ESBUtilsTest {
	@TempDir
	File dir;

	/** The entries' paths relative to root, in classpath order. */
	public static String[] relativePaths(IClasspathEntry[] entries, String root) {
		// Every entry must be a library entry; ESBProjectWizardTest reuses this helper on a
		// project's classpath.
		return Arrays.stream(entries).map(entry -> {
			assertEquals(IClasspathEntry.CPE_LIBRARY, entry.getEntryKind());
			// For example, dir/server/client/jbossall-client.jar relative to root dir/server
			// becomes client/jbossall-client.jar.
			return entry.getPath().makeRelativeTo(Path.fromOSString(root)).toString();
		}).toArray(String[]::new);
	}

	@Test
	void recognisesServerStandaloneESBAndApplicationServer() throws IOException {
		String server = Layouts.esbServer(new File(dir, "server"));
		// The spaces around the path show that isESBServerOrESBLocation trims its input.
		String esb = " " + Layouts.standaloneESB(new File(dir, "esb")) + " ";
		String as = Layouts.appServer(new File(dir, "as"));

		assertTrue(ESBUtils.isESBServerLocation(server));
		assertTrue(ESBUtils.isESBServerOrESBLocation(server));
		// A full ESB server also passes as an application server, since it holds the client jar.
		assertTrue(ESBUtils.isASLocation(server));

		assertFalse(ESBUtils.isESBServerLocation(esb));
		assertTrue(ESBUtils.isESBServerOrESBLocation(esb));
		assertFalse(ESBUtils.isASLocation(esb));

		assertFalse(ESBUtils.isESBServerLocation(as));
		assertFalse(ESBUtils.isESBServerOrESBLocation(as));
		assertTrue(ESBUtils.isASLocation(as));
	}

	@Test
	void rejectsBlankInputAndIncompleteTrees() throws IOException {
		// Null, empty and whitespace-only input must all return false rather than throw.
		for (String blank : new String[] { null, "", "   " }) {
			assertFalse(ESBUtils.isESBServerLocation(blank));
			assertFalse(ESBUtils.isESBServerOrESBLocation(blank));
			assertFalse(ESBUtils.isASLocation(blank));
		}

		String server = Layouts.esbServer(new File(dir, "server"));
		// The jar is deleted before its directory, because File.delete removes only empty
		// directories.
		new File(server, "server/default/deploy/spring.esb/spring.jar").delete();
		new File(server, "server/default/deploy/spring.esb").delete();
		assertFalse(ESBUtils.isESBServerLocation(server));
		assertFalse(ESBUtils.isESBServerOrESBLocation(server));

		String esb = Layouts.standaloneESB(new File(dir, "esb"));
		// Deleted deepest first for the same reason, leaving the standalone tree without its
		// jbossesb.sar.
		new File(esb, "lib/jbossesb.sar/lib/rosetta.jar").delete();
		new File(esb, "lib/jbossesb.sar/lib").delete();
		new File(esb, "lib/jbossesb.sar").delete();
		assertFalse(ESBUtils.isESBServerOrESBLocation(esb));

		String as = Layouts.appServer(new File(dir, "as"));
		new File(as, "client/jbossall-client.jar").delete();
		assertFalse(ESBUtils.isASLocation(as));
		// A plain file is not an application server location.
		assertFalse(ESBUtils.isASLocation(Layouts.file(dir, "file").getPath()));
	}

	@Test
	void serverClasspathListsSarJarsThenESBJarsThenTheClientJar() throws Exception {
		// The server is built directly in dir, so the expected paths start at the server root.
		String server = Layouts.esbServer(dir);
		// Expected order: the jbossesb.sar jar, then one jar per artifact in Layouts.ESB_ARTIFACTS
		// order, then the server's own client jar.
		assertArrayEquals(new String[] {
				"server/default/deploy/jbossesb.sar/lib/rosetta.jar",
				"server/default/deploy/jbossesb.esb/jbossesb.jar",
				"server/default/deploy/jbpm.esb/jbpm.jar",
				"server/default/deploy/jbrules.esb/jbrules.jar",
				"server/default/deploy/smooks.esb/smooks.jar",
				"server/default/deploy/soap.esb/soap.jar",
				"server/default/deploy/spring.esb/spring.jar",
				"client/jbossall-client.jar" },
				relativePaths(ESBUtils.getESBServerArtifactClasspath(server), server));
	}

	@Test
	void esbClasspathTakesTheClientJarFromTheApplicationServerAndTheFirstJarOfEachName() throws Exception {
		String esb = Layouts.standaloneESB(new File(dir, "esb"));
		String as = Layouts.appServer(new File(dir, "as"));
		// Paths are taken relative to dir so that each one shows its tree: the ESB jars come from
		// esb and the client jar from as.
		assertArrayEquals(new String[] {
				"esb/lib/jbossesb.sar/lib/rosetta.jar",
				"esb/lib/jbossesb.esb/jbossesb.jar",
				"esb/lib/jbpm.esb/jbpm.jar",
				"esb/lib/jbrules.esb/jbrules.jar",
				"esb/lib/smooks.esb/smooks.jar",
				"esb/lib/soap.esb/soap.jar",
				"esb/lib/spring.esb/spring.jar",
				"as/client/jbossall-client.jar" },
				relativePaths(ESBUtils.getESBArtifactClasspath(esb, as), dir.getPath()));

		// jbpm's jar now shares the name rosetta.jar with the sar jar, and spring's jar shares the
		// name jbossall-client.jar with the application server's client jar.
		new File(esb, "lib/jbpm.esb/jbpm.jar").renameTo(new File(esb, "lib/jbpm.esb/rosetta.jar"));
		new File(esb, "lib/spring.esb/spring.jar").renameTo(new File(esb, "lib/spring.esb/jbossall-client.jar"));
		// A directory named like a jar must not be listed, so only files count.
		new File(esb, "lib/soap.esb/folder.jar").mkdir();
		// Eight entries become six: jbpm's rosetta.jar is dropped because the sar's came first,
		// and the AS client jar is dropped because spring's jbossall-client.jar came first.
		assertArrayEquals(new String[] {
				"esb/lib/jbossesb.sar/lib/rosetta.jar",
				"esb/lib/jbossesb.esb/jbossesb.jar",
				"esb/lib/jbrules.esb/jbrules.jar",
				"esb/lib/smooks.esb/smooks.jar",
				"esb/lib/soap.esb/soap.jar",
				"esb/lib/spring.esb/jbossall-client.jar" },
				relativePaths(ESBUtils.getESBArtifactClasspath(esb, as), dir.getPath()));
	}
}
