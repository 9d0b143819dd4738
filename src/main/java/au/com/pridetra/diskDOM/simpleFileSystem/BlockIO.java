package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * A simple layer of abstraction starting from a block
 * 
 */
public interface BlockIO {
	/**
	 * The size of each block.
	 * @return the size of each block in bytes.
	 */
	public int getBlockSize();
	
	/**
	 *  Puts a block into the passed data block.
	 * @param blockNum The number of the block to read. This must be less than getNumBlocks()
	 * @param dataBlock The block to put the data into. This block must be at least the size of the BlockIO object's block size.
	 * @throws BlockIOException if something goes wrong
	 */
	
	public void readBlock(int blockNum,byte[] dataBlock) throws BlockIOException;
	
	/** Writed a block of data to disk
	 * @param blockNum The number of the block to write. This must be less than getNumBlocks()
	 * @param dataBlock The block to write the data from. This block must be at least the size of the BlockIO object's block size.
	 * @throws BlockIOException if something goes wrong
	 */
	
	public void writeBlock(int blockNum,byte[] dataBlock) throws BlockIOException;
	
	/**
	 * Releases the layer. CachedBlockIO flushes here, FileBlockIO closes its file and RAMBlockIO
	 * does nothing.
	 */
	public void close() throws BlockIOException;
	
	/**
	 * Pushes buffered writes to the layer below. Layers that write straight through do nothing
	 * here.
	 */
	public void flush() throws BlockIOException;
	
	/**
	 * Valid block numbers run from 0 to one less than this value.
	 */
	public int getNumBlocks();
	/**
	 * Sets the maximum number of blocks that this BlockIO object manages.
	 * This may increase or decrease the allowable number of blocks.
	 * @param numBlocks the new maximum allowable number of blocks that will be managed. 
	 */
	public void setNumBlocks(int numBlocks) throws BlockIOException;
}
