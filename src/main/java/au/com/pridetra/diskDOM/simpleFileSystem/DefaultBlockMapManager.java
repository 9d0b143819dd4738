package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * Allocates un-used blocks from the block map.
 * 
 * This stores the block map in memory. It can be subclassed to change
 * either where the default block is stored (on disk or SFS).
 * It uses first fit. A  bitmask is used to mark used blocks
 * (1 == in use, 0 == free). The bitmask starts from byte 0. So the byte 0
 * contains bitmasks for blocks 0 -> (0 to 7)
 *
 */
public class DefaultBlockMapManager implements BlockMapManager {
	/**
	 * One bit per block, and empty to begin with. getNumBlocks is 0 until setNumBlocks or a
	 * subclass fills the map.
	 */
	protected byte[] blockMap = new byte[0];
	/**
	 * Byte index where getFreeBlockNum starts its search. Every byte before it is full.
	 */
	int offsetIntoBlockMapOfLastTouchedByte = 0;
	
	/**
	 * Constructor.
	 * @throws BlockMapManagerException
	 */
	public DefaultBlockMapManager() throws BlockMapManagerException{
		
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#close()
	 */
	public void close() throws BlockMapManagerException {
		//do nothing, subclasses can persist the data.
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#lockBlock(int)
	 */
	public void lockBlock(int blockNum) throws BlockMapManagerException {
		// Only blocks below getNumBlocks can be locked. Anything else raises.
		if(blockNum < getNumBlocks()){
			// Example: block 19 is byte 2, bit 3, mask 0x08.
			int byteIntoBlockMapForThisByteBlock = blockNum / 8;
			int bitForThisBlock = blockNum % 8;
						
			int mask = 1;
			mask = mask << bitForThisBlock;
			byte byteToStore = (byte)(blockMap[byteIntoBlockMapForThisByteBlock] | mask);
			blockMap[byteIntoBlockMapForThisByteBlock] = byteToStore;
		}else{
			throw new BlockMapManagerException("Block " + blockNum + " is out of range.");
		}
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#unlockBlock(int)
	 */
	public void unlockBlock(int blockNum) throws BlockMapManagerException {
		// Out-of-range numbers are ignored without an error.
		if(blockNum < blockMap.length * 8){
			int byteIntoBlockMapForThisByteBlock = blockNum / 8;
			int bitForThisBlock = blockNum % 8;
			
			byte mask = 1;
			mask = (byte)(mask << bitForThisBlock);
			// XOR with 0xFF inverts the mask so the AND clears only this block's bit. Bit 3 gives
			// 0x08, which becomes 0xF7.
			mask = (byte)(mask ^ 0xFF);
			byte byteToStore = (byte)(blockMap[byteIntoBlockMapForThisByteBlock] & mask);
			blockMap[byteIntoBlockMapForThisByteBlock] = byteToStore;
			// Moving the search start back here means a freed block is found by the next allocation.
			if(byteIntoBlockMapForThisByteBlock < offsetIntoBlockMapOfLastTouchedByte){
				offsetIntoBlockMapOfLastTouchedByte = byteIntoBlockMapForThisByteBlock;
			}
		}
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#isBlockLocked(int)
	 */
	public boolean isBlockLocked(int blockNum) throws BlockMapManagerException {
		boolean ans = false;
		
		// Blocks beyond the map are reported as free.
		if(blockNum < blockMap.length * 8){
			int byteIntoBlockMapForThisByteBlock = blockNum / 8;
			int bitForThisBlock = blockNum % 8;
			byte mask = 1;
			mask = (byte)(mask << bitForThisBlock);
			ans = (blockMap[byteIntoBlockMapForThisByteBlock] & mask) != 0;
		}
		
		return ans;
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#getFreeBlockNum()
	 */
	public int getFreeBlockNum() throws BlockMapManagerException {
		// Returns -1 when no byte from the search start onward has a clear bit. Bytes before the
		// start are full, so this is the lowest free block.
		int ans = -1;
		//look through each bit, find the first not set
		//blockMapIndex = index into blockMap for the byte mask of the next 8 blocks
		//the search starts from the first byte that may have a free block
		
		for(int blockMapIndex = offsetIntoBlockMapOfLastTouchedByte;
				blockMapIndex < blockMap.length;
				blockMapIndex ++){
			
			// A byte of -1 is 0xFF, meaning all eight of its blocks are in use.
			if(blockMap[blockMapIndex] != -1){
				ans = blockMapIndex * 8;
				// Checks the lowest bit first, so the lowest free block in the byte is returned.
				if((blockMap [blockMapIndex] & 0x01) == 0){
					ans = ans + 0;
				}else if((blockMap [blockMapIndex] & 0x02) == 0){
					ans = ans + 1;
				}else if((blockMap [blockMapIndex] & 0x04) == 0){
					ans = ans + 2;
				}else if((blockMap [blockMapIndex] & 0x08) == 0){
					ans = ans + 3;
				}else if((blockMap [blockMapIndex] & 0x10) == 0){
					ans = ans + 4;
				}else if((blockMap [blockMapIndex] & 0x20) == 0){
					ans = ans + 5;
				}else if((blockMap [blockMapIndex] & 0x40) == 0){
					ans = ans + 6;
				}else if((blockMap [blockMapIndex] & 0x80) == 0){
					ans = ans + 7;
				}
				
				// No byte before this one has a free block.
				offsetIntoBlockMapOfLastTouchedByte = blockMapIndex;
				//break out of loop;
				blockMapIndex = blockMap.length;
			}
		}
		
		return ans;
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#getNumBlocks()
	 */
	public int getNumBlocks() throws BlockMapManagerException {
		int ans = 0;
		
		if(blockMap != null){
			ans = blockMap.length * 8;
		}
		
		return ans;
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager#setNumBlocks(int)
	 */
	public void setNumBlocks(int numBlocks) throws BlockMapManagerException {
		if(numBlocks >= 0){
			//how many bits are we going to increase or decrease inside the blockmap?
			//note that we may be low by up to 7 blocks because our block map works on bytes
			byte [] biggerOrSmallerBlockMap = new byte[numBlocks / 8];
			
			if(blockMap != null){
				// Keeps the bits of the shorter of the old and new maps. Added bytes are zero, so
				// their blocks are free.
				int blockMapCopyLength = biggerOrSmallerBlockMap.length;
				
				if(blockMapCopyLength > blockMap.length){
					blockMapCopyLength = blockMap.length;
				}
				System.arraycopy(blockMap,0,biggerOrSmallerBlockMap,0,blockMapCopyLength);
			}
			
			blockMap = biggerOrSmallerBlockMap;
			// Reset because the old search start may lie past the end of a shrunk map.
			offsetIntoBlockMapOfLastTouchedByte = 0;
		}else{
			throw new BlockMapManagerException("Number of blocks must not be negative.");
		}
	}
}
