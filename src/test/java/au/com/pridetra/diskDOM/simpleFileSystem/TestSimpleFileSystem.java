package au.com.pridetra.diskDOM.simpleFileSystem;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Test Cases for the Simple File System.
 */
public class TestSimpleFileSystem extends TestCase {
	/**
	 * The BlockIO instance.
	 */
	protected BlockIO blockIO = null;
	
	/**
	 * The SimpleFileSystem instance.
	 */
	protected SimpleFileSystem sfs = null;
	
	/**
	 * Creates a new TestSimpleFileSystem test with the given name.
	 */
	public TestSimpleFileSystem(String name) {
		super(name);
	}

	/**
	 * Creates a new SimpleFileSystem instance that is backed by a 
	 * RAMBlockIO instance.
	 */
	public void setUp() throws Exception {
		blockIO = new RAMBlockIO();
		sfs = new DefaultSimpleFileSystem(blockIO);
	}

	/**
	 * Closes the Simple File System and then the block IO.
	 */
	public void tearDown() throws Exception {
		sfs.close();
		blockIO.close();
	}

	/**
	 * Writes data to a file and ensures the size of the file is as expected,
	 * and then reads the data from the file.
	 */
	public void testWriteAndReadOneFile ()
		throws Exception
	{
		boolean doesPass = false;
		SimpleFileSystemHandle sfsh = sfs.openFile("test");
		
		try {
			byte[] outputBuffer = new byte[15000];
			for (int loop = 0; loop < 15000; loop++) {
				// Masking gives a repeating 0 to 255 pattern, so the byte at offset n holds n mod
				// 256. For example, offset 300 holds 44.
				outputBuffer[loop] = (byte)(loop & 0xFF);
			}
			sfs.write(sfsh, outputBuffer);
			
			if (sfs.size(sfsh) == 15000) {
				// The write leaves the position at the end of the file, so the handle is moved
				// back before reading.
				sfs.seek(sfsh, SimpleFileSystem.SEEK_START, 0);
				byte[] inputBuffer = new byte[15000];
				sfs.read(sfsh, inputBuffer);
				
				doesPass = true;
				for (int loop = 0; loop < inputBuffer.length; loop++) {
					// There is no early exit. Once any byte differs, the flag stays false.
					if (outputBuffer[loop] != inputBuffer[loop]) {
						doesPass = false;
					}
				}
				
				if (doesPass) {
					doesPass = false;
					// This checks seeking into the middle of the file. The test expects seek(sfsh,
					// 1, 3) to make the next read return the byte written at index 3, which is 3.
					sfs.seek(sfsh, SimpleFileSystem.SEEK_START, 3);
					byte[] tempByte = new byte[1];
					sfs.read(sfsh, tempByte);
					
					if (tempByte[0] == 3) {
						doesPass = true;
					}
				}
			}
		} finally {
			// The handle is closed even when a write, read or comparison throws.
			sfs.closeFile(sfsh);
		}
			
		assertTrue(doesPass);
	}

	/**
	 * Returns true if all items in an array match a given value.
	 */
	protected boolean doesArrayContain (byte[] array, byte value)
	{
		// An empty array returns true.
		boolean doesPass = true;
		
		for (int loop = 0; loop < array.length; loop++) {
			if (array[loop] != value) {
				doesPass = false;
			}
		}
		
		return doesPass;
	}	
	
	/**
	 * Writes data to three files and ensures the size of the files matches the
	 * data. Then reads and compares the data in the files.
	 */
	public void testWriteAndReadMultipleFiles ()
		throws Exception
	{
		boolean doesPass = false;
		SimpleFileSystemHandle sfsh1 = sfs.openFile("test1");
		SimpleFileSystemHandle sfsh2 = sfs.openFile("test2");
		SimpleFileSystemHandle sfsh3 = sfs.openFile("test3");
		
		try {
			byte[] outputBuffer1 = new byte[1000];
			byte[] outputBuffer2 = new byte[1000];
			byte[] outputBuffer3 = new byte[1000];
			
			// Initalises first third of buffers.
			for (int loop = 0; loop < 1000; loop++) {
				outputBuffer1[loop] = (byte)'a';
				outputBuffer2[loop] = (byte)'b';
				outputBuffer3[loop] = (byte)'c';
			}
			
			// Writes alternate between the three handles, so all three files grow together. The
			// read-back then shows that none overwrote another.
			sfs.write(sfsh1, outputBuffer1);
			sfs.write(sfsh2, outputBuffer2);
			sfs.write(sfsh3, outputBuffer3);
	
			// Initalises second third of buffers.
			for (int loop = 0; loop < 1000; loop++) {
				outputBuffer1[loop] = (byte)'b';
				outputBuffer2[loop] = (byte)'c';
				outputBuffer3[loop] = (byte)'a';
			}
			
			sfs.write(sfsh1, outputBuffer1);
			sfs.write(sfsh2, outputBuffer2);
			sfs.write(sfsh3, outputBuffer3);

			// Initalises third third of buffers.
			for (int loop = 0; loop < 1000; loop++) {
				outputBuffer1[loop] = (byte)'c';
				outputBuffer2[loop] = (byte)'a';
				outputBuffer3[loop] = (byte)'b';
			}
			
			sfs.write(sfsh1, outputBuffer1);
			sfs.write(sfsh2, outputBuffer2);
			sfs.write(sfsh3, outputBuffer3);
			
			// Checks the size of the files.
			if ((sfs.size(sfsh1) == 3000) && (sfs.size(sfsh2) == 3000) && (sfs.size(sfsh3) == 3000)) {
				// Checks the data matches.
				byte[] inputBuffer1 = new byte[1000];
				byte[] inputBuffer2 = new byte[1000];
				byte[] inputBuffer3 = new byte[1000];
				
				sfs.seek(sfsh1, SimpleFileSystem.SEEK_START, 0);
				sfs.seek(sfsh2, SimpleFileSystem.SEEK_START, 0);
				sfs.seek(sfsh3, SimpleFileSystem.SEEK_START, 0);
				sfs.read(sfsh1, inputBuffer1);
				sfs.read(sfsh2, inputBuffer2);
				sfs.read(sfsh3, inputBuffer3);
				
				if (doesArrayContain (inputBuffer1, (byte)'a') && doesArrayContain(inputBuffer2, (byte)'b') && doesArrayContain (inputBuffer3, (byte)'c')) {
					// No seek is made here, so each read continues where the last one stopped.
					// This read gets bytes 1000 to 1999.
					sfs.read(sfsh1, inputBuffer1);
					sfs.read(sfsh2, inputBuffer2);
					sfs.read(sfsh3, inputBuffer3);
					
					if (doesArrayContain (inputBuffer1, (byte)'b') && doesArrayContain(inputBuffer2, (byte)'c') && doesArrayContain (inputBuffer3, (byte)'a')) {
						sfs.read(sfsh1, inputBuffer1);
						sfs.read(sfsh2, inputBuffer2);
						sfs.read(sfsh3, inputBuffer3);
						
						if (doesArrayContain (inputBuffer1, (byte)'c') && doesArrayContain(inputBuffer2, (byte)'a') && doesArrayContain (inputBuffer3, (byte)'b')) {
							 doesPass = true;
						}
					}
				}
			}
			
		} finally {
			sfs.closeFile(sfsh1);
			sfs.closeFile(sfsh2);
			sfs.closeFile(sfsh3);
		}
		
		assertTrue(doesPass);
	}
	
	/**
	 * Writes 5000 blocks of 1024 bytes to a file and then reads it back
	 * in again and compares the data to make sure it hasn't changed.
	 */
	public void testReadAndWriteReallyBigFile ()
		throws Exception
	{
		boolean doesPass = false;
		SimpleFileSystemHandle sfsh = sfs.openFile("testReadAndWriteReallyBigFile");
		
		try {
			byte[] data = new byte[1024];
			
			for (int blocks = 0; blocks < 5000; blocks++) {
				for (int loop = 0; loop < 1024; loop++) {
					// Block fill values repeat every 256 blocks. Block 300 holds 44, the same as
					// block 44, so data shifted by a multiple of 256 blocks would still match.
					data[loop] = (byte)(blocks & 0xFF);
				}
		
				sfs.write(sfsh, data);
			}
		
			// The expected size is 5000 * 1024 = 5,120,000 bytes.
			if (sfs.size(sfsh) == (5000*1024)) {
				sfs.seek(sfsh, SimpleFileSystem.SEEK_START, 0);
				doesPass = true;
				for (int blocks = 0; blocks < 5000; blocks++) {
					sfs.read(sfsh, data);
					
					if (!doesArrayContain(data, (byte)(blocks & 0xFF))) {
						doesPass = false;
					}
				}
			}
		} finally {
			sfs.closeFile(sfsh);
		}
		
		assertTrue(doesPass);
	}

	/**
	 * A file that reuses the blocks of a deleted one keeps its data across close and reopen.
	 */
	public void testFileAfterDeleteSurvivesReopen ()
		throws Exception
	{
		byte[] data = new byte[20000];
		for (int loop = 0; loop < data.length; loop++) {
			data[loop] = (byte)(loop * 7);
		}
		SimpleFileSystemHandle sfsh = sfs.openFile("first");
		sfs.write(sfsh, new byte[10000]);
		sfs.deleteFile("first");
		sfs.write(sfs.openFile("second"), data);
		sfs.close();

		sfs = new DefaultSimpleFileSystem(blockIO);
		sfsh = sfs.openFile("second");
		byte[] read = new byte[20000];
		assertEquals(20000, sfs.read(sfsh, read));
		assertTrue(java.util.Arrays.equals(data, read));
	}

	/**
	 * A name longer than a directory entry holds, or a file past the last directory entry, is
	 * refused when the file is opened, and the files made before keep their names and data after
	 * close and reopen.
	 */
	public void testDirectoryLimits ()
		throws Exception
	{
		String longestName = "12345678901234567890123456789012345678901234567890";
		sfs.write(sfs.openFile(longestName), new byte[] {42});
		try {
			sfs.openFile(longestName + "1");
			fail("A name of 51 characters was accepted.");
		} catch (SimpleFileSystemException e) {
		}
		int opened = 0;
		try {
			for (; opened <= DefaultSimpleFileSystem.MAX_FILES; opened++) {
				sfs.write(sfs.openFile("f" + opened), new byte[] {(byte)opened});
			}
		} catch (SimpleFileSystemException e) {
		}
		// The block map file and the long name take two entries.
		assertEquals(DefaultSimpleFileSystem.MAX_FILES - 2, opened);
		sfs.close();

		sfs = new DefaultSimpleFileSystem(blockIO);
		byte[] read = new byte[1];
		sfs.read(sfs.openFile(longestName), read);
		assertEquals(42, read[0]);
		sfs.read(sfs.openFile("f" + (opened - 1)), read);
		assertEquals(opened - 1, read[0]);
	}

	/**
	 * Runs the tests in the text runner.
	 */
	public static void main(String args[]) {
		TestRunner.run(TestSimpleFileSystem.class);
	}
	
}
