package au.com.pridetra.diskDOM.stringStore;

import au.com.pridetra.diskDOM.helpers.IntToBytes;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifier;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManagerException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemBlockMapManager;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * A StringStore implementation that is backed by a SimpleFileSystem.
 */
public class SimpleFileSystemStringStore implements StringStore
{
	/**
	 * The block size used for each string.  An int is used to hold the 
	 * index pointer to the next block.
	 */
	protected static final int BLOCK_SIZE = 16;
	/**
	 * If there is no more data for this string then (-1 is used) then the 
	 * special next block integer is then used.
	 */
	protected static final int NO_NEXT_BLOCK = -1;
	/**
	 * The underlying SimpleFileSystem instance.
	 */
	protected SimpleFileSystem sfs = null;
	/**
	 * The SimpleFileSystemHandle used to access data in the SimpleFileSystem.
	 */
	protected SimpleFileSystemHandle handle = null;
	/**
	 * The SimpleFileSystemBlockMapManager used to manage the free space in
	 * the SimpleFileSystem.
	 */
	protected BlockMapManager bmm = null;
	/**
	 * An array on 4 bytes used during I/O operations.
	 */
	protected byte[] fourBytes = new byte[4];
	
	/**
	 * Creates a SimpleFileSystemStringStore that stores all of its data in
	 * the underlying SimpleFileSystem.
	 * @param sfs The SimpleFileSystem instancee to use.
	 * @throws StringStoreException If there is an error while accessing the
	 *     data of the underlying SimpleFileSystem. 
	 */
	public SimpleFileSystemStringStore(SimpleFileSystem sfs)
		throws StringStoreException
	{
		if (sfs != null) {
			this.sfs = sfs;
			
			try {
				// Both file names are fixed, so every store on the same SimpleFileSystem works on
				// the same blocks and block map.
				handle = this.sfs.openFile("SimpleFileSystemStringStore.blocks");
				bmm = new SimpleFileSystemBlockMapManager(sfs, "SimpleFileSystemStringStore.blockmap");
			} catch (SimpleFileSystemException e) {
				throw new StringStoreException(e);
			} catch (BlockMapManagerException e) {
				throw new StringStoreException(e);
			}
		} else {
			throw new StringStoreException("Passed SimpleFileSystem instance cannot be null.");
		}
	}
	
	/**
	 * Converts a string to a null terminated byte array of its UTF-8 bytes.
	 */
	protected byte[] stringToByteArray (String string)
	{
		// UTF-8 keeps every character, writes a character below 128 as the one byte it always had,
		// and has no zero byte but that of U+0000, so the zero byte still ends the string.
		byte[] utf8Bytes = string.getBytes(StandardCharsets.UTF_8);
		int stringLength = utf8Bytes.length;
		byte[] result = new byte[stringLength + 1];

		if (string != null) {
			for (int loop = 0; loop < stringLength; loop++) {
				result[loop] = utf8Bytes[loop];
			}
			// The zero byte marks the end of the string. Block buffers are reused, so bytes after
			// it may be left over from an earlier block.
			result[stringLength] = 0;
		} else {
			result = new byte[0];
		}
		
		return result;
	}
	
	/**
	 * Converts the specified null terminated byte array to a string which it
	 * returns.
	 */
	protected String byteArrayToString (byte[] array)
	{
		String result = "";
		
		if (array != null) {
			// The array must contain a zero byte. The loop reads until it finds one.
			int length = 0;
			for (int loop = 0, currentByte = array[loop]; (currentByte != 0);loop++, currentByte = array[loop]) {
				length++;
			}
			// The bytes are UTF-8. A string stored one byte per character, as this store once kept
			// characters 128 to 255, is not valid UTF-8 and is read that way instead.
			try {
				result = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(array, 0, length)).toString();
			} catch (CharacterCodingException e) {
				result = new String(array, 0, length, StandardCharsets.ISO_8859_1);
			}
		}
		
		return result;
	}

	/**
	 * Allocates more space by writing twice as many blocks onto the data
	 * store.  Calculates the number of blocks needed by multiplying the 
	 * current number of blocks by two (the minimum default is 8), then
	 * writes these blocks out to the SimpleFileSystem as well as the 
	 * block map.
	 */
	protected void allocateMoreSpace ()
		throws StringStoreException
	{
		try {
			int currentNumBlocks = bmm.getNumBlocks();
			int blocksRequired;
			if (currentNumBlocks == 0) {
				blocksRequired = 8;
			} else {
				// The block count doubles: 0 to 8, then 16, then 32. The first call appends 8
				// blank 16-byte blocks, which is 128 bytes.
				blocksRequired = 2 * currentNumBlocks;
			}

			byte[] blankBlock = new byte[BLOCK_SIZE];
			
			int sfsSize = sfs.size(handle);
			// Seeking to the end makes the new blank blocks extend the file instead of overwriting
			// blocks in use.
			sfs.seek(handle, sfsSize);
			for (int loop = currentNumBlocks; loop < blocksRequired; loop++) {
				sfs.write(handle, blankBlock);
			}
			
			// The block map grows only after the file has been extended, so every block it can
			// hand out already exists in the file.
			bmm.setNumBlocks(blocksRequired);
		} catch (SimpleFileSystemException e) {
			throw new StringStoreException(e);
		} catch (BlockMapManagerException e) {
			throw new StringStoreException(e);		
		}
	}

	/**
	 * Releases the blocks chained after the given block.  Follows the
	 * 'next block' pointers from the given block number until the
	 * NO_NEXT_BLOCK value and unlocks each of those blocks in the block map.
	 * The given block itself stays locked.
	 * @param blockNum The starting block of the chain.
	 * @throws StringStoreException If any error occurs during I/O.
	 */
	protected void releaseBlocks (int blockNum)
		throws StringStoreException
	{
		if (blockNum != NO_NEXT_BLOCK) {
			try {
				sfs.seek(handle, blockNum * BLOCK_SIZE);
				sfs.read(handle, fourBytes);
				// The given block is only read for its pointer. It stays locked, so the identifier
				// that names it stays valid.
				int nextBlockNum = IntToBytes.bytesToInt(fourBytes);

				while (nextBlockNum != NO_NEXT_BLOCK) {
					sfs.seek(handle, nextBlockNum * BLOCK_SIZE);
					// The pointer is read before the block is unlocked, and only decoded after the
					// unlock.
					sfs.read(handle, fourBytes);
					bmm.unlockBlock(nextBlockNum);
					nextBlockNum = IntToBytes.bytesToInt(fourBytes);
				}	
			} catch (SimpleFileSystemException e) {
				throw new StringStoreException(e);
			} catch (BlockMapManagerException e) {
				throw new StringStoreException(e);		
			}
		}
	}
	
	public void close()
		throws StringStoreException
	{
		try {
			sfs.closeFile(handle);
			bmm.close();
		} catch (SimpleFileSystemException e) {
			throw new StringStoreException(e);		
		} catch (BlockMapManagerException e) {
			throw new StringStoreException(e);		
		}
	}

	public Identifier appendString(String string)
		throws StringStoreException
	{
		IntIdentifier newIdentifier = null;
		try {
			if (string == null) string = "";
			
			// Find a free block
			int newBlockLocation = bmm.getFreeBlockNum();
			// -1 means no free block. Space is allocated and the lookup is tried once more.
			if (newBlockLocation == -1) {
				allocateMoreSpace();
				newBlockLocation = bmm.getFreeBlockNum();
			}
			
			// Lock new block
			bmm.lockBlock(newBlockLocation);
			
			// Setup identifier
			newIdentifier = new IntIdentifier(newBlockLocation);

			// Blank block for the string header.
			byte[] newBlank = new byte[BLOCK_SIZE];
			
			// Setup new blank string header.
			IntToBytes.intToBytes(NO_NEXT_BLOCK, newBlank);
			
			// Write blank string header.
			sfs.seek(handle, newBlockLocation * BLOCK_SIZE);
			sfs.write(handle, newBlank);
			
			// Set new string
			setString(newIdentifier, string);
			
		} catch (BlockMapManagerException e) {
			throw new StringStoreException(e);		
		} catch (SimpleFileSystemException e) {
			throw new StringStoreException(e);		
		}
		
		return newIdentifier;
	}

	public void setString(Identifier identifier, String string)
		throws StringStoreException
	{
		IntIdentifier iIdentifier = (IntIdentifier)identifier;
		int currentBlockNumber = iIdentifier.getValue();

		// Free current allocated blocks.
		if (currentBlockNumber != NO_NEXT_BLOCK) {
			// Only the blocks after the first are freed. The first block is rewritten in place,
			// keeping the identifier's value.
			releaseBlocks(currentBlockNumber);
		}
		
		try {
			if (string == null) string = "";

			byte[] stringAsBytes = stringToByteArray(string);
			byte[] outputBuffer = new byte[BLOCK_SIZE];
			int lengthToWrite = 0;
			int nextBlockNumber;
			int offset = 0;
			
			// Write string into blocks.
			while (offset < stringAsBytes.length) {
				nextBlockNumber = NO_NEXT_BLOCK;
				
				// Each block carries a 4-byte next pointer and 12 data bytes. A 108-character
				// string plus its terminator is 109 bytes, which fills 9 blocks and puts 1 byte in
				// a tenth.
				if ((stringAsBytes.length - offset) > (BLOCK_SIZE - 4)) {
					nextBlockNumber = bmm.getFreeBlockNum();
					if (nextBlockNumber == -1) {
						allocateMoreSpace();
						nextBlockNumber = bmm.getFreeBlockNum();
					}
				
					// The block is locked at once, so the next pass's lookup returns a different
					// block.
					bmm.lockBlock(nextBlockNumber);
				}
				
				IntToBytes.intToBytes(nextBlockNumber, outputBuffer);
				
				lengthToWrite = (BLOCK_SIZE - 4);
				if (lengthToWrite > (stringAsBytes.length - offset)) {
					lengthToWrite = (stringAsBytes.length - offset);
				}
				
				for (int loop = 0; loop < lengthToWrite; loop++) {
					outputBuffer[loop + 4] = stringAsBytes[offset];
					offset++;
				}
				// A block's file offset is its number times 16. Block 5 starts at byte 80.
				sfs.seek(handle, currentBlockNumber * BLOCK_SIZE);
				sfs.write(handle, outputBuffer);
						
				currentBlockNumber = nextBlockNumber;
			}
		} catch (SimpleFileSystemException e) {
			throw new StringStoreException(e);
		} catch (BlockMapManagerException e) {
			throw new StringStoreException(e);
		}
	}

	public String getString(Identifier identifier)
		throws StringStoreException
	{
		String result = "";
		byte[] inputBuffer = new byte[BLOCK_SIZE];
		// The bytes of every block are gathered first, since a character may span two blocks.
		ByteArrayOutputStream stringBytes = new ByteArrayOutputStream();
		
		// Retrieve String
		IntIdentifier iIdentifier = (IntIdentifier)identifier;
		int blockNum = iIdentifier.getValue();

		// While still more data in string.
		while (blockNum != NO_NEXT_BLOCK) {
			try {
				// Seek to block.
				sfs.seek(handle, blockNum * BLOCK_SIZE);
				sfs.read(handle, inputBuffer);
				
				for (int loop = 4; loop < BLOCK_SIZE; loop++) {
				// Append each byte to the string's bytes, except null terminator.
					if (inputBuffer[loop] != 0) {
						stringBytes.write(inputBuffer[loop]);
					} else {
						// Reading stops at the terminator, but the chain is still followed. The
						// last block of a string holds NO_NEXT_BLOCK, which ends the outer loop.
						loop = BLOCK_SIZE;
					}
				}
				
				// Move next block
				blockNum = IntToBytes.bytesToInt(inputBuffer);
			} catch (SimpleFileSystemException e) {
				throw new StringStoreException(e);
			}
		}
		stringBytes.write(0);
		result = byteArrayToString(stringBytes.toByteArray());
		
		return result;
	}
	
	
}
