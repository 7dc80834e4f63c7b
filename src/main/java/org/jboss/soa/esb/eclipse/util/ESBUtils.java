/*
 * Recognises ESB and application server install directories on the local file system, and builds
 * JDT library classpath entries from the jars they hold. The three public location checks each
 * trim their input and treat null or blank input as no match. Each then requires a directory with
 * fixed children, which the private has* helpers probe one part at a time. The two classpath
 * builders add jars in a set order: the jbossesb.sar lib jars, then the jars directly inside each
 * ESB artifact directory, then the client jar. A shared set of jar file names makes any later jar
 * with an already-seen name get skipped.
 */
package org.jboss.soa.esb.eclipse.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;

public class ESBUtils
{
   private static final String ESB_SAR = "jbossesb.sar";
   /**
    * hasESBArtifacts requires every one of these together with ESB_SAR, and the classpath builders
    * visit them in this array order.
    */
   private static final String[] ESB_ARTIFACTS = new String[] {
      "jbossesb.esb", "jbpm.esb", "jbrules.esb", "smooks.esb", "soap.esb", "spring.esb"
   };
   
   /**
    * True only for a full server layout: a directory holding a JBossORG-EULA.txt file,
    * samples/quickstarts, and server/default/deploy with every ESB artifact plus jbossesb.sar. The
    * && chain stops at the first failed check, so a missing root is never probed further.
    */
   public static boolean isESBServerLocation(String location)
   {
      String normalisedLocation = normalise(location);
      if (normalisedLocation != null)
      {
         IPath path = Path.fromOSString(normalisedLocation);
         IFileStore esbFileStore = EFS.getLocalFileSystem().getStore(path);
         
         if (isDirectory(esbFileStore) &&
             hasEULA(esbFileStore) && hasQuickstarts(esbFileStore) && hasDeployESBDirs(esbFileStore))
         {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Accepts all that isESBServerLocation accepts, and also a standalone layout whose artifacts
    * sit under lib instead of server/default/deploy.
    */
   public static boolean isESBServerOrESBLocation(String location)
   {
      String normalisedLocation = normalise(location);
      if (normalisedLocation != null)
      {
         IPath path = Path.fromOSString(normalisedLocation);
         IFileStore esbFileStore = EFS.getLocalFileSystem().getStore(path);
         
         if (isDirectory(esbFileStore) && 
             hasEULA(esbFileStore) && hasQuickstarts(esbFileStore) && (hasDeployESBDirs(esbFileStore) || hasLibESBDirs(esbFileStore)))
         {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Needs a server directory and client/jbossall-client.jar; the jar is only tested for
    * existence, so a directory of that name also passes.
    */
   public static boolean isASLocation(String location)
   {
      String normalisedLocation = normalise(location);
      if (normalisedLocation != null)
      {
         IPath path = Path.fromOSString(normalisedLocation);
         IFileStore asFileStore = EFS.getLocalFileSystem().getStore(path);
         
         if (isDirectory(asFileStore) &&
             hasServer(asFileStore) && hasClientLibs(asFileStore))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns the trimmed text, or null for null or whitespace-only input; for example "  /opt/esb
    * " gives "/opt/esb" and "   " gives null, which every caller reads as no match.
    */
   private static String normalise(String location)
   {
      if (location != null)
      {
         String trimmedLocation = location.trim();
         return (trimmedLocation.length() > 0 ? trimmedLocation : null);
      }
      return null;
   }

   private static boolean hasEULA(IFileStore location)
   {
      // The EULA must exist as a regular file; a directory of this name fails the check.
      IFileStore eulaFileStore = location.getChild("JBossORG-EULA.txt");
      IFileInfo eulaFileInfo = eulaFileStore.fetchInfo();
                 
      if (eulaFileInfo.exists() && !eulaFileInfo.isDirectory())
      {
         return true;
      }
      return false;
   }

   private static boolean hasQuickstarts(IFileStore location)
   {
      IFileStore samples = location.getChild("samples");
      if (isDirectory(samples))
      {
         IFileStore quickstarts = samples.getChild("quickstarts");
         return isDirectory(quickstarts);
      }
      return false;
   }

   private static boolean hasLibESBDirs(IFileStore location)
   {
      IFileStore libDir = location.getChild("lib");
      if (isDirectory(libDir) && hasESBArtifacts(libDir))
      {
         return true;
      }
      return false;
   }

   /**
    * Each level (server, default, deploy) must be a directory before its child is looked up.
    */
   private static boolean hasDeployESBDirs(IFileStore location)
   {
      IFileStore serverDir = location.getChild("server");
      if (isDirectory(serverDir))
      {
         IFileStore defaultDir = serverDir.getChild("default");
         if (isDirectory(defaultDir))
         {
            IFileStore deployDir = defaultDir.getChild("deploy");
            if (isDirectory(deployDir) && hasESBArtifacts(deployDir))
            {
               return true;
            }
         }
      }
      return false;
   }

   private static boolean hasClientLibs(IFileStore location)
   {
      IFileStore client = location.getChild("client");
      if (isDirectory(client))
      {
         IFileStore jbossAll = client.getChild("jbossall-client.jar");
         return jbossAll.fetchInfo().exists();
      }
      return false;
   }

   private static boolean hasServer(IFileStore location)
   {
      IFileStore server = location.getChild("server");
      return isDirectory(server);
   }

   /**
    * Returns false at the first missing artifact in array order, then also requires jbossesb.sar;
    * only existence is tested, so files and directories both count.
    */
   private static boolean hasESBArtifacts(IFileStore location)
   {
      int numArtifacts = ESB_ARTIFACTS.length;
      for (int count = 0; count < numArtifacts; count++)
      {
         String artifact = ESB_ARTIFACTS[count];
         
         IFileStore artifactFile = location.getChild(artifact);
         if (artifactFile.fetchInfo().exists() == false)
         {
            return false;
         }
      }
      IFileStore esbSarFile = location.getChild(ESB_SAR);
      return esbSarFile.fetchInfo().exists();
   }

   /**
    * A missing entry yields false because exists is tested before isDirectory.
    */
   private static boolean isDirectory(IFileStore file)
   {
      IFileInfo fileInfo = file.fetchInfo();
      
      if (fileInfo.exists() && fileInfo.isDirectory())
      {
         return true;
      }
      return false;
   }

   /**
    * Server layout: jars come from server/default/deploy and the client jar from the same root.
    * Unlike the checks, esbLocation is used as given, without trimming, and a CoreException from
    * listing a directory reaches the caller.
    */
   public static IClasspathEntry[] getESBServerArtifactClasspath(String esbLocation) throws CoreException
   {
      ArrayList classpathEntries = new ArrayList();
      HashSet jarEntries = new HashSet();

      IPath esbLocationPath = Path.fromOSString(esbLocation);
      IPath deployPath = esbLocationPath.append("server/default/deploy");
      
      addSARArtifactJars(classpathEntries, jarEntries, deployPath, ESB_SAR);
      addESBArtifactJars(classpathEntries, jarEntries, deployPath, ESB_ARTIFACTS);
      addClientJars(classpathEntries, jarEntries, esbLocationPath);

      return (IClasspathEntry[]) classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]);
   }

   /**
    * Standalone layout: jars come from the ESB lib directory, while the client jar is taken from
    * the separate application server root.
    */
   public static IClasspathEntry[] getESBArtifactClasspath(String esbLocation, String asLocation) throws CoreException
   {
      ArrayList classpathEntries = new ArrayList();
      HashSet jarEntries = new HashSet();

      IPath esbLocationPath = Path.fromOSString(esbLocation);
      IPath asLocationPath = Path.fromOSString(asLocation);
      IPath esbLibPath = esbLocationPath.append("lib");

      addSARArtifactJars(classpathEntries, jarEntries, esbLibPath, ESB_SAR);
      addESBArtifactJars(classpathEntries, jarEntries, esbLibPath, ESB_ARTIFACTS);
      addClientJars(classpathEntries, jarEntries, asLocationPath);

      return (IClasspathEntry[]) classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]);
   }

   private static void addSARArtifactJars(List classpathEntries, Set jarEntries, IPath parent, String sarArtifact) throws CoreException
   {
      // For example, a parent of /opt/esb/lib gives /opt/esb/lib/jbossesb.sar/lib.
      IPath sarLibPath = parent.append(sarArtifact + "/lib");
      addAllJars(classpathEntries, jarEntries, sarLibPath);
   }

   private static void addESBArtifactJars(List classpathEntries, Set jarEntries, IPath parent, String[] esbArtifacts) throws CoreException
   {
      // A null array counts as zero artifacts, so nothing is added.
      int numArtifacts = (esbArtifacts == null ? 0 : esbArtifacts.length);
      for (int count = 0; count < numArtifacts; count++)
      {
         IPath artifactPath = parent.append(esbArtifacts[count]);
         addAllJars(classpathEntries, jarEntries, artifactPath);
      }
   }

   private static void addClientJars(List classpathEntries, Set jarEntries, IPath asRoot)
   {
      // The client jar is added without checking that it exists, unlike the jars found by
      // addAllJars.
      IPath clientJarPath = asRoot.append("client/jbossall-client.jar");
      addEntry(classpathEntries, jarEntries, clientJarPath);
   }

   /**
    * Lists only the direct children of root and keeps each name ending in ".jar" that exists and
    * is not a directory; subdirectories are not searched. Children are taken in the order the file
    * system lists them, so for duplicate names within one directory listing the first one listed
    * wins.
    */
   private static void addAllJars(List classpathEntries, Set jarEntries, IPath root) throws CoreException
   {
      IFileStore rootStore = EFS.getLocalFileSystem().getStore(root);
      String[] names = rootStore.childNames(EFS.NONE, null);
      
      int numNames = (names == null ? 0 : names.length);
      for (int count = 0; count < numNames; count++)
      {
         String child = names[count];
         if (child != null && child.endsWith(".jar"))
         {
            IFileStore childStore = rootStore.getChild(child);
            IFileInfo childInfo = childStore.fetchInfo();
            
            if (childInfo.exists() && !childInfo.isDirectory())
            {
               IPath childPath = root.append(child);
               addEntry(classpathEntries, jarEntries, childPath);               
            }
         }
      }
   }

   /**
    * Duplicates are judged by file name alone, not full path: if jbossesb.sar/lib/foo.jar was
    * added, a later jbpm.esb/foo.jar is dropped. Set.add returns false for a repeat, which keeps
    * the list and the set in step.
    */
   private static void addEntry(List classpathEntries, Set jarEntries, IPath jarPath)
   {
      String jarName = jarPath.lastSegment();
      if (jarEntries.add(jarName))
      {
         classpathEntries.add(JavaCore.newLibraryEntry(jarPath, null, null));
      }
   }
}
