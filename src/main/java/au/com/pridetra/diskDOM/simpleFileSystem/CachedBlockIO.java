package au.com.pridetra.diskDOM.simpleFileSystem;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A block cache.
 * It sits on top of any BlockIO implementation and tries to improve
 * it's performance.
 * It adds caching of blocks that are read and written.
 *
 */
public class CachedBlockIO implements BlockIO {

	/**
	 * A cache node. It sits in a doubly linked list ordered by useCount, with the lowest count at
	 * lastCachedBlockInList. compareTo orders by block number instead, which cannot overflow
	 * because only non-negative block numbers are cached.
	 */
	public class CachedBlock implements Comparable{
		public byte [] block = null;
		public int blockNum = -1;
		public int useCount = 0;
		/**
		 * Set on every write. Eviction and flush only write blocks with this flag.
		 */
		public boolean mustWriteBlock = false; //if the block has been written to, and must be written to disk, set this to true;
		public CachedBlock higherCachedBlock = null;
		public CachedBlock lowerCachedBlock = null;
		public int compareTo(Object otherCachedBlock){
			CachedBlock ocb = (CachedBlock) otherCachedBlock;
			return this.blockNum - ocb.blockNum;
		}
	}
	
	protected int numBlockToCache = 0;
	protected BlockIO blockIO = null;
	protected SortedMap cachedBlocks = new TreeMap();
	/**
	 * Insertion point for the next added block. The list is not searched from either end.
	 */
	protected CachedBlock lastCachedBlockAdded = null; //the last block added to the cache.
	/**
	 * Lowest-use end of the list and the next block to evict.
	 */
	protected CachedBlock lastCachedBlockInList = null; //the last block in the sorted list;
	/**
	 * Kept in step with cachedBlocks; eviction compares it against numBlockToCache.
	 */
	int numCachedBlocks = 0;
	/**
	 * @param blockIO the actual block IO layer to read from, and write to.
	 * @param numBlockToCache the number of blocks to cache at any one time.
	 */
	public CachedBlockIO(BlockIO blockIO,int numBlockToCache){
		this.blockIO = blockIO;
		this.numBlockToCache = numBlockToCache;
	}
	
	
	protected CachedBlock getCachedBlock(int blockNum){
		return (CachedBlock) cachedBlocks.get(new Integer(blockNum));
	}
	
	/**
	 *  Writes the least used block to disk and removes it from the cache, if there are too many blocks 
	 * @throws BlockIOException
	 */
	protected void writeLeastUsedBlockToDisk() throws BlockIOException {
		// Evicts only once the count exceeds the limit, and at most one block per call. With a
		// limit of 64, adding the 65th block evicts one.
		if(numCachedBlocks <= numBlockToCache){
			return;
		}
		
		//do we have any blocks in the cache?
		if(lastCachedBlockInList != null){
			//remove the lowest block
			CachedBlock cachedBlock = lastCachedBlockInList;
			// Unlinks the lowest-count node. Its higher neighbour, if any, becomes the new eviction end.
			lastCachedBlockInList = cachedBlock.higherCachedBlock;
			if(lastCachedBlockInList != null){
				lastCachedBlockInList.lowerCachedBlock = null;
			}
			// A new block placed below the others is evicted at once. It must not stay the
			// insertion point, or the next block is linked to a node that is no longer listed.
			if(cachedBlock == lastCachedBlockAdded){
				lastCachedBlockAdded = lastCachedBlockInList;
			}
			cachedBlocks.remove(new Integer(cachedBlock.blockNum));
			// A dirty block must reach the backing layer before it leaves the cache, or the write
			// is lost.
			if(cachedBlock.mustWriteBlock){
				blockIO.writeBlock(cachedBlock.blockNum,cachedBlock.block);
			}
			numCachedBlocks--;
		}
	}
	
	/**
	 * updates the use count of a block, and puts the cached block in it's proper place in the list
	 * @param cachedBlock the block to increment the use count of.
	 */
	protected void incrementUseCount(CachedBlock cachedBlock){
		
		// Moves the block up by at most one place. The list stays sorted only while each call
		// raises a count past a single neighbour.
		cachedBlock.useCount++;
		
		//update the LinkedList
		CachedBlock higherNeighbor = cachedBlock.higherCachedBlock;
		if(higherNeighbor != null ){
			//do we need to move it up the list by one item to maintain sort order?
			if(cachedBlock.useCount > higherNeighbor.useCount){
				CachedBlock lowerNeighbor = cachedBlock.lowerCachedBlock;
				cachedBlock.higherCachedBlock = higherNeighbor.higherCachedBlock;
				cachedBlock.lowerCachedBlock = higherNeighbor;
				
				higherNeighbor.higherCachedBlock = cachedBlock;
				higherNeighbor.lowerCachedBlock = lowerNeighbor;
				if(cachedBlock.higherCachedBlock != null){
					cachedBlock.higherCachedBlock.lowerCachedBlock = cachedBlock;
				}
				
				//if this cached block was the last cached block, then the higherNeighbor is now the last cached block
				if(higherNeighbor.lowerCachedBlock == null){
					// After the swap the higher neighbour sits below this block. If nothing is
					// below it, it becomes the eviction end.
					lastCachedBlockInList = higherNeighbor;
				}else{
					lowerNeighbor.higherCachedBlock = higherNeighbor;
				}
			}
		}
	}
	
	
	/**
	 *  Adds a cached block to the map and maintains the item
	 * in the correct position in the Linked List
	 * @param cachedBlock
	 */
	protected void addCachedBlock(CachedBlock cachedBlock) {
		// A null block is ignored. A non-null block goes next to the last added block, not in a
		// fully sorted position.
		if(cachedBlock != null){
			cachedBlocks.put(new Integer(cachedBlock.blockNum),cachedBlock);
			numCachedBlocks++;
			
			if(lastCachedBlockAdded != null){
				CachedBlock lowerNeighbor  = lastCachedBlockAdded.lowerCachedBlock;
				CachedBlock higherNeighbor = lastCachedBlockAdded.higherCachedBlock;
				
				//if previous block was added to the cache, then place this block in the LinkedList properly
				if(cachedBlock.useCount >= lastCachedBlockAdded.useCount){
					cachedBlock.higherCachedBlock = lastCachedBlockAdded.higherCachedBlock;
					cachedBlock.lowerCachedBlock  = lastCachedBlockAdded;
					
					lastCachedBlockAdded.higherCachedBlock = cachedBlock;
					
					if(higherNeighbor != null){
						higherNeighbor.lowerCachedBlock = cachedBlock;
					}
					if(lowerNeighbor != null){
						lowerNeighbor.higherCachedBlock = lastCachedBlockAdded;
					}else{
						// The last added block had nothing below it, so it stays the eviction end.
						lastCachedBlockInList = lastCachedBlockAdded;
					}
				}else{
					cachedBlock.higherCachedBlock = lastCachedBlockAdded;
					cachedBlock.lowerCachedBlock = lastCachedBlockAdded.lowerCachedBlock;
					
					lastCachedBlockAdded.lowerCachedBlock = cachedBlock;
					if(higherNeighbor != null){
						higherNeighbor.lowerCachedBlock = lastCachedBlockAdded;
					}
					if(lowerNeighbor != null){
						lowerNeighbor.higherCachedBlock = cachedBlock;
					}else{
						// The new block has nothing below it, so it becomes the eviction end.
						lastCachedBlockInList = cachedBlock;
					}
				}
			}else{
				// The first block in an empty cache is the whole list and the eviction end.
				lastCachedBlockInList = cachedBlock;
			}
			// Remembered as the insertion point for the next new block.
			lastCachedBlockAdded = cachedBlock;
		}
	}
	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockIO#getBlockSize()
	 */
	public int getBlockSize() {
		return blockIO.getBlockSize();
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockIO#readBlock(int, byte[])
	 */
	public void readBlock(int blockNum, byte[] dataBlock) throws BlockIOException {
		int numBlocks = getNumBlocks();
		// Range comes from the wrapped layer, so a block is rejected here before any cache lookup.
		if(blockNum >= 0 && blockNum < numBlocks){
			
			CachedBlock cachedBlock = getCachedBlock(blockNum); 
			if(cachedBlock == null){
				//the block was not in cache.
				//read from the backingstore
				blockIO.readBlock(blockNum,dataBlock);
				
				//add the block to the cache
				cachedBlock = new CachedBlock();
				// The cache keeps its own copy, so the caller can reuse its buffer without
				// changing cached data.
				cachedBlock.block = new byte[dataBlock.length];
				System.arraycopy(dataBlock,0,cachedBlock.block,0,dataBlock.length);
				cachedBlock.blockNum = blockNum;
				// A freshly read block starts with count 1 and clean, with no write pending.
				cachedBlock.useCount = 1;
				addCachedBlock(cachedBlock);
			}else{
				//the block was in the cache
				System.arraycopy(cachedBlock.block,0,dataBlock,0,dataBlock.length);
				incrementUseCount(cachedBlock);
			}
			
			//remove least used blocks
			writeLeastUsedBlockToDisk();
			
			
		}else{			
			throw new BlockIOException("Block " + blockNum + " is out of range. Maximum is " + numBlocks + ".");
		}

	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockIO#writeBlock(int, byte[])
	 */
	public void writeBlock(int blockNum, byte[] dataBlock) throws BlockIOException {
		int numBlocks = getNumBlocks();
		if(blockNum >= 0 && blockNum < numBlocks){
			CachedBlock cachedBlock = getCachedBlock(blockNum);
			
			if(cachedBlock == null){
				//need to create a new cached block
				cachedBlock = new CachedBlock();
				// The backing store is not read for a new block, because the caller's data
				// replaces the whole contents. The array length follows the caller's buffer.
				cachedBlock.block = new byte[dataBlock.length];
				cachedBlock.blockNum = blockNum;
				cachedBlock.useCount = 1;
				cachedBlock.mustWriteBlock = true;
				addCachedBlock(cachedBlock);
			}else{
				//the block was already in the cache
				//increase it's use count
				incrementUseCount(cachedBlock);
			}
			
			//either way, copy the data block into the cached block
			System.arraycopy(dataBlock,0,cachedBlock.block, 0, dataBlock.length);
			// Marked dirty so that eviction or flush writes it to the backing layer.
			cachedBlock.mustWriteBlock = true;
			
			//keep only the specified number of blocks
			writeLeastUsedBlockToDisk();
			
		}else{
			throw new BlockIOException("Block " + blockNum + " is out of range. Maximum is " + numBlocks + ".");
		}
	}

	public void flush() throws BlockIOException {
		//write all dirty caches to disk
		CachedBlock [] sortedCachedBlocksArray = (CachedBlock [])cachedBlocks.values().toArray(new CachedBlock[0]);
		
		// TreeMap values come out in key order, so blocks are written in ascending block number.
		// Blocks stay cached and stay dirty, so each later flush writes them again.
		for(int i = 0;i < sortedCachedBlocksArray.length;i++){
			if(sortedCachedBlocksArray [i].mustWriteBlock){
				blockIO.writeBlock(sortedCachedBlocksArray [i].blockNum, sortedCachedBlocksArray [i].block);
			}
		}
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockIO#close()
	 */
	public void close() throws BlockIOException {
		// Only flushes. The wrapped BlockIO is not closed here.
		flush();
	}


	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockIO#getNumBlocks()
	 */
	public int getNumBlocks() {
		// The cache holds no size of its own. Both the count and the block size come from the
		// wrapped layer.
		return blockIO.getNumBlocks();
	}

	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.simpleFileSystem.BlockIO#setNumBlocks(int)
	 */
	public void setNumBlocks(int numBlocks) throws BlockIOException {
		// Passes straight through. Existing cache entries are left as they are.
		blockIO.setNumBlocks(numBlocks);
	}

}
