/*
 * Keeps IntIdentifier values as fixed four-byte records in a file named "FileIntIdentifierStore"
 * inside the given SimpleFileSystem. appendIdentifier writes a new record at the end of the file
 * and returns its byte offset wrapped in an IntIdentifierIdentifier. setIdentifier and
 * getIdentifier seek to that offset to overwrite or read the record. A null identifier is stored
 * as IntIdentifier.INVALID_VALUE and read back as null. The file handle stays open from
 * construction until close.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.helpers.IntToBytes;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

public class FileIntIdentifierStore implements IdentifierStore {

	protected SimpleFileSystem sfs = null;
	protected SimpleFileSystemHandle handle = null;
	/**
	 * Scratch buffer shared by every read and write; each record passes through it on its way to
	 * or from IntToBytes.
	 */
	protected byte[] fourBytes = new byte[4];

	public FileIntIdentifierStore(SimpleFileSystem sfs)
	        throws IdentifierStoreException {
		this.sfs = sfs;
		try {
			// The file name is fixed, so every instance over the same SimpleFileSystem opens the
			// same file.
			handle = this.sfs.openFile("FileIntIdentifierStore");
		} catch (SimpleFileSystemException e) {
			throw new IdentifierStoreException(e);
		}
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.identifier.IdentifierStore#appendIdentifier(au.com.pridetra.diskDOM.identifier.Identifier)
	 */
	public IdentifierIdentifier appendIdentifier(Identifier i)
	        throws IdentifierStoreException {
		IdentifierIdentifier intIdentifierIdentifier = null;
		IntIdentifier nextId = (IntIdentifier)i;
		// A null identifier is written as -1. Because getIdentifier maps -1 back to null, storing
		// IntIdentifier(-1) also reads back as null.
		int nextIntId = IntIdentifier.INVALID_VALUE;
		if (nextId != null) {
			nextIntId = nextId.getValue();
		}

		try {
			IntToBytes.intToBytes(nextIntId, fourBytes);
        
        	// Example: with three records (12 bytes) in the file, this record goes at offset 12
        	// and IntIdentifierIdentifier(12) is returned. The value is a byte offset, not a slot
        	// number.
        	int nextInsertPosition = sfs.size(handle);
        	sfs.seek(handle, nextInsertPosition);
        	sfs.write(handle, fourBytes);
        	intIdentifierIdentifier = new IntIdentifierIdentifier(nextInsertPosition);
		} catch (SimpleFileSystemException e) {
			throw new IdentifierStoreException(e);
		}
		return intIdentifierIdentifier;
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.identifier.IdentifierStore#setIdentifier(au.com.pridetra.diskDOM.identifier.IdentifierIdentifier, au.com.pridetra.diskDOM.identifier.Identifier)
	 */
	public void setIdentifier(IdentifierIdentifier id, Identifier i)
	        throws IdentifierStoreException {
	    // A null id makes the call do nothing.
	    if (id != null) {
	    	int intId = ((IntIdentifierIdentifier)id).getValue();

	    	int intVal = IntIdentifier.INVALID_VALUE;
	    	if (i != null) {
	        	intVal = ((IntIdentifier)i).getValue();
	    	}
	    	
	    	try {
	    		IntToBytes.intToBytes(intVal, fourBytes);
				// intId is the byte offset that appendIdentifier returned, so this write
				// overwrites that record in place.
				sfs.seek(handle, intId);
	        	sfs.write(handle, fourBytes);
	    	} catch (SimpleFileSystemException e) {
				throw new IdentifierStoreException(e);
			}
	    }
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.identifier.IdentifierStore#getIdentifier(au.com.pridetra.diskDOM.identifier.IdentifierIdentifier)
	 */
	public Identifier getIdentifier(IdentifierIdentifier id)
	        throws IdentifierStoreException {
		IntIdentifier identifier = null;

		int intId = ((IntIdentifierIdentifier)id).getValue();
		try {
			sfs.seek(handle, intId);
			sfs.read(handle, fourBytes);
			
			int intVal = IntToBytes.bytesToInt(fourBytes);
			// The -1 marker written for null becomes a null result.
			if (intVal != IntIdentifier.INVALID_VALUE) {
				identifier = new IntIdentifier(intVal);
			}
		} catch (SimpleFileSystemException e) {
			throw new IdentifierStoreException(e);
		}

		return identifier;
    }
    
    /* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.identifier.IdentifierStore#close()
	 */
	public void close() throws IdentifierStoreException {
		try {
			sfs.closeFile(handle);
		} catch (SimpleFileSystemException e) {
			throw new IdentifierStoreException(e);
		}
	}
}
