/*
 * Keeps IntIdentifier values as four-byte records in a file named
 * "SimpleFileSystemIdentifierStore". Each record is addressed by its slot index, which is the byte
 * offset divided by four. appendIdentifier adds a record at the end of the file and returns its
 * slot. setIdentifier and getIdentifier turn a slot back into an offset and overwrite or read that
 * record. A null identifier is stored as NULL_IDENTIFIER and read back as null. The handle opened
 * in the constructor stays open until close.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.helpers.IntToBytes;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

/**
 *  An IdentifierStore to store numbers that come from an IntIdentifierGenerator.
 */
public class SimpleFileSystemIdentifierStore implements IdentifierStore {

    /**
     * Marker written in place of a null identifier. A stored IntIdentifier with value -1 cannot be
     * told apart from null and reads back as null.
     */
    public static final int NULL_IDENTIFIER = -1;
	
	protected SimpleFileSystemHandle handle = null;
	protected SimpleFileSystem sfs = null;
	/**
	 * Scratch buffer reused by every read and write of a record.
	 */
	protected byte[] fourBytes = new byte[4];

	/**
	 * A null filesystem is rejected with SimpleFileSystemException itself, not wrapped in
	 * IdentifierStoreException as the other methods do.
	 */
	public SimpleFileSystemIdentifierStore(SimpleFileSystem sfs) throws SimpleFileSystemException {
	    if (sfs != null) {
	        this.sfs = sfs;
	        handle = this.sfs.openFile("SimpleFileSystemIdentifierStore");
	    } else {
	        throw new SimpleFileSystemException("Passed SimpleFileSystem cannot be null.");
	    }
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.identifier.IdentifierStore#appendIdentifier(au.com.pridetra.diskDOM.identifier.Identifier)
	 */
	public IdentifierIdentifier appendIdentifier(Identifier i) throws IdentifierStoreException {
		IdentifierIdentifier intIdentifierIdentifier = null;
		IntIdentifier identifier = (IntIdentifier)i;
		int intValue = NULL_IDENTIFIER;
		if (identifier != null) {
			intValue = identifier.getValue();
		}

		IntToBytes.intToBytes(intValue, fourBytes);
		try {
			int sfsPosition = sfs.size(handle);
			sfs.seek(handle, sfsPosition);
			sfs.write(handle, fourBytes);
			// Example: if the file holds 12 bytes, the record is written at offset 12 and slot 12
			// / 4 = 3 is returned. The first record gets slot 0.
			int slotIndex = sfsPosition / 4;
			intIdentifierIdentifier = new IntIdentifierIdentifier(slotIndex);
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
		// id must be an IntIdentifierIdentifier holding a slot from appendIdentifier. The slot is
		// converted back to a byte offset below.
		int identifierIdentifier = ((IntIdentifierIdentifier)id).getValue();
		
		// Example: slot 3 seeks to byte 12, the record appended when the file held three records.
		int offset = identifierIdentifier * 4;
		try {
    		sfs.seek(handle, offset);
    		
    		int identifierValue = NULL_IDENTIFIER;
    		if (i != null) {
    			identifierValue = ((IntIdentifier)i).getValue();
    		}
    		IntToBytes.intToBytes(identifierValue, fourBytes);
    		sfs.write(handle, fourBytes);
		} catch (SimpleFileSystemException e) {
			throw new IdentifierStoreException(e);
		}
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.identifier.IdentifierStore#getIdentifier(au.com.pridetra.diskDOM.identifier.IdentifierIdentifier)
	 */
	public Identifier getIdentifier(IdentifierIdentifier id)
	        throws IdentifierStoreException {
		IntIdentifier identifier = null;

		try {
			int identifierIdentifier = ((IntIdentifierIdentifier)id).getValue();
			int offset = identifierIdentifier * 4;

			sfs.seek(handle, offset);
			sfs.read(handle, fourBytes);
			int intValue = IntToBytes.bytesToInt(fourBytes);
			// The marker written for null becomes a null result.
			if (intValue != NULL_IDENTIFIER) {
				identifier = new IntIdentifier(intValue);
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
			// Closes the handle opened in the constructor.
			sfs.closeFile(handle);
		} catch (SimpleFileSystemException e) {
			throw new IdentifierStoreException(e);
		}
	}

}
