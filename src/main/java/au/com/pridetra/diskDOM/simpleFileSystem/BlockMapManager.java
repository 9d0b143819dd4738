package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * Tracks which block numbers are in use so blocks can be allocated and freed.
 */
public interface BlockMapManager {
	/**
	 * Marks a block as used
	 * @param blockNum The block number to mark.
	 * @throws BlockMapManagerException if something goes wrong.
	 */
	public void lockBlock(int blockNum) throws BlockMapManagerException;
	
	/**
	 * Marks a block as unused
	 * @param blockNum The block number to mark.
	 * @throws BlockMapManagerException if something goes wrong.
	 */
	public void unlockBlock(int blockNum) throws BlockMapManagerException;
	
	/**
	 * See if a block is locked (used) or unlocked (unused)
	 * @param blockNum The block number to check
	 * @return true if the block is in use, false otherwise.
	 * @throws BlockMapManagerException if something goes wrong
	 */
	public boolean isBlockLocked(int blockNum) throws BlockMapManagerException;
	
	/**
	 * Gets the next free block number.
	 * @return the number of the free block, or -1 if there are no free blocks available.
	 * @throws BlockMapManagerException if something goes wrong.
	 */
	public int getFreeBlockNum() throws BlockMapManagerException;
	
	/**
	 * Get the maximum number of blocks allowed in the block map.
	 * @return the maximum number of blocks.
	 * @throws BlockMapManagerException if something goes wrong.
	 */
	public int getNumBlocks() throws BlockMapManagerException;
	
	/**
	 * Sets the maximum number of blocks allowed in the block map.
	 * Calls to getFreeBlockNum will not return a block number equal to, or higher than, this number.
	 * Any hanging outstanding locks #'s >= numBlocks are lost.
	 * @param numBlocks the new maximum number of blocks.
	 * @throws BlockMapManagerException if something goes wrong.
	 */
	public void setNumBlocks(int numBlocks) throws BlockMapManagerException;
	/**
	 * Implementations that persist the map write it out here, so call it once the map is no longer
	 * changing.
	 */
	public void close() throws BlockMapManagerException;
}
