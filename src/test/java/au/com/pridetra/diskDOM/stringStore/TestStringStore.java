package au.com.pridetra.diskDOM.stringStore;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.DefaultSimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.FileBlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.RAMBlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

/**
 * JUnit Test Cases for the various StringStore implementations.
 */
public class TestStringStore extends TestCase {
	
	/**
	 * Creates a new TestStringStore test case with the given name.
	 */
	public TestStringStore(String name) {
		super(name);
	}

	/**
	 * Tests the appending and retrieval of strings from the given store.
	 * Strings are appended to the store, retrieved and then compared.
	 * @param store The store to test.
	 */
	protected boolean testStringStore (StringStore store)
		throws Exception
	{
		boolean doesPass = false;
		Identifier id1 = store.appendString("abc");
		Identifier id2 = store.appendString("def1234");
		// This 108-character string needs ten 16-byte blocks in the file-backed store, so it
		// exercises chained blocks.
		Identifier id3 = store.appendString("abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz1234567890");

		String string1 = store.getString(id1);
		String string2 = store.getString(id2);
		String string3 = store.getString(id3);
		
		if (string1.equals("abc")) {
			if (string2.equals("def1234") ) {
				if (string3.equals("abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz1234567890abcdefghijklmnopqrstuvwxyz1234567890")) {
					// The new value is 6 characters plus the terminator and fits in a single
					// block, so this checks an overwrite through the same identifier.
					store.setString(id2, "rewqwe");
					string2 = store.getString(id2);
					if (string2.equals("rewqwe")) {
						doesPass = true;
					}
				}
			}
		}
		
		return doesPass;
	}
	
	/**
	 * Tests creating and using a SimpleFileSystemStringStore instance.
	 */
	public void testSimpleFileSystemStringStore ()
		throws Exception
	{
		// The backing file sits at a fixed path under /tmp.
		BlockIO bio = new FileBlockIO("/tmp/testSimpleFileSystemStringStore");
		SimpleFileSystem sfs = new DefaultSimpleFileSystem(bio);
		boolean doesPass = false;
		try {
			StringStore store = new SimpleFileSystemStringStore(sfs);
			
			doesPass = testStringStore(store);
		} finally {
			// Both are closed even when a check throws. The file system is closed before the block
			// IO that backs it.
			sfs.close();
			bio.close();
		}
		
		assertTrue(doesPass);
	}

	/**
	 * Characters 128 to 255 come back unchanged, also after the store is closed and reopened.
	 */
	public void testLatinCharactersAfterReopen ()
		throws Exception
	{
		new java.io.File("/tmp/testLatinStringStore").delete();
		BlockIO bio = new FileBlockIO("/tmp/testLatinStringStore");
		SimpleFileSystem sfs = new DefaultSimpleFileSystem(bio);
		StringStore store = new SimpleFileSystemStringStore(sfs);
		Identifier id = store.appendString("caf\u00e9 \u00ff");
		assertEquals("caf\u00e9 \u00ff", store.getString(id));
		store.close();
		sfs.close();
		bio.close();

		bio = new FileBlockIO("/tmp/testLatinStringStore");
		sfs = new DefaultSimpleFileSystem(bio);
		try {
			assertEquals("caf\u00e9 \u00ff", new SimpleFileSystemStringStore(sfs).getString(id));
		} finally {
			sfs.close();
			bio.close();
		}
	}

	/**
	 * Characters beyond 255, also ones that take more bytes than a block has left, come back
	 * unchanged when a string is appended and when it is set.
	 */
	public void testCharactersBeyondLatin ()
		throws Exception
	{
		SimpleFileSystem sfs = new DefaultSimpleFileSystem(new RAMBlockIO());
		StringStore store = new SimpleFileSystemStringStore(sfs);
		String greek = "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac \u65e5\u672c\u8a9e \ud834\udd1e \u0100";
		Identifier id = store.appendString(greek);
		assertEquals(greek, store.getString(id));
		store.setString(id, "x\u4e2d\u6587");
		assertEquals("x\u4e2d\u6587", store.getString(id));
	}

	/**
	 * Creates a test suite containing all the test cases.
	 */
	public static Test suite() {
		TestSuite suite= new TestSuite();
		suite.addTest(new TestStringStore("testSimpleFileSystemStringStore"));
		suite.addTest(new TestStringStore("testLatinCharactersAfterReopen"));
		suite.addTest(new TestStringStore("testCharactersBeyondLatin"));
		return suite;
	}
	
	/**
	 * Runs the tests in the swing runner. 
	 */
	public static void main(String args[]){
		// The swing runner opens a window, so it needs a graphical display.
		TestRunner.run(TestStringStore.class);
	}
}
