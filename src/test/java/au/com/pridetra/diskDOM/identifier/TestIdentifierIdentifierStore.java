/*
 * Runs one round trip through SimpleFileSystemIdentifierStore on a file-backed simple file system:
 * it appends two IntIdentifiers, checks that the first reads back equal, then replaces the second
 * and checks that the replacement reads back.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.simpleFileSystem.BlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.DefaultSimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.FileBlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

public class TestIdentifierIdentifierStore extends TestCase {
   public TestIdentifierIdentifierStore(String name) {
      super(name);
   }

   public void testEverything() throws Exception  {
      boolean testResult = false;
      BlockIO bIO = new FileBlockIO("/tmp/testEverything");
      SimpleFileSystem sfs = new DefaultSimpleFileSystem(bIO);
      try {
         IdentifierStore store = new SimpleFileSystemIdentifierStore(sfs);

         IntIdentifier storeIdentifier1 = new IntIdentifier(1);
         IntIdentifier storeIdentifier2 = new IntIdentifier(2);
         IntIdentifier storeIdentifier3 = new IntIdentifier(3);

         IdentifierIdentifier ii1 = store.appendIdentifier(storeIdentifier1);
         IdentifierIdentifier ii2 = store.appendIdentifier(storeIdentifier2);

         if (storeIdentifier1.equals(store.getIdentifier(ii1))) {
            // Only reached when the first value read back matches, so a failed read leaves
            // testResult false.
            store.setIdentifier(ii2, storeIdentifier3);
            if (store.getIdentifier(ii2).equals(storeIdentifier3)) {
               testResult = true;
            }
         }
      }
      finally {
         // The file system is closed before the block I/O it writes through.
         sfs.close();
         bIO.close();
      }
      // The flag is asserted only after the finally block, so both resources are closed whether or
      // not a check fails.
      assertTrue(testResult);
   }

   /**
    * Builds a suite holding just testEverything, for JUnit runners and main.
    */
   public static Test suite() {
      TestSuite suite = new TestSuite();
      suite.addTest(new TestIdentifierIdentifierStore("testEverything"));
      return suite;
   }

   public static void main(String[] args) {
      TestRunner.run(TestIdentifierIdentifierStore.class);
   }
}
