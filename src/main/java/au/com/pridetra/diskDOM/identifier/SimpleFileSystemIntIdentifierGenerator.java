package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.helpers.IntToBytes;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

public class SimpleFileSystemIntIdentifierGenerator implements IdentifierGenerator {

	/**
	 * Static, so all generators share and advance one counter, and constructing another one
	 * moves it on to the value saved in the file when that is higher.
	 */
	static int count = 0;

	protected byte[] fourBytes = new byte[4];
	protected SimpleFileSystem sfs = null;

	public SimpleFileSystemIntIdentifierGenerator(SimpleFileSystem sfs)
	        throws SimpleFileSystemException {
		this.sfs = sfs;
		SimpleFileSystemHandle handle = this.sfs.openFile("SimpleFileSystemIntIdentifierGenerator");
		try {
    		// The saved counter is used only when the file holds exactly four bytes and it is higher
    		// than the current count, which is 0 in a fresh process. A lower one would hand out
    		// identifiers already issued in this process again.
    		if (this.sfs.size(handle) == 4) {
    			this.sfs.read(handle, fourBytes);
    			count = Math.max(count, IntToBytes.bytesToInt(fourBytes));
    		}
		}
		finally
		{
			this.sfs.closeFile(handle);
		}
	}
	
	public Identifier createIdentifier() {
		// Increments before use, so a fresh counter yields 1 first and never INVALID_VALUE.
		count++;
		return new IntIdentifier(count);
	}
	
	public void close() throws IdentifierGeneratorException {
		try
		{
			SimpleFileSystemHandle handle = sfs.openFile("SimpleFileSystemIntIdentifierGenerator");
			try {
				// Saves the last issued value so a later constructor continues after it.
				IntToBytes.intToBytes(count, fourBytes);
				sfs.write(handle, fourBytes);
			}
			finally
			{
				sfs.closeFile(handle);
			}
		}
		catch(SimpleFileSystemException e)
		{
			throw new IdentifierGeneratorException(e);
		}
	}
}
