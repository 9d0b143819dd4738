/*
 * Keeps blocks as an array of 512-byte arrays in memory, starting with zero blocks so every read
 * or write fails until setNumBlocks is called. Reads and writes check the block number against the
 * current count and the buffer length, then copy one whole block. setNumBlocks rebuilds the array
 * and keeps existing block arrays below the new count. Nothing is persisted, so close and flush do
 * nothing.
 */
package au.com.pridetra.diskDOM.simpleFileSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple implementation of in memory block memory.
 * Basically, it is a simple array.
 *
 */
public class RAMBlockIO implements BlockIO {

	protected static final int BLOCK_SIZE = 512;
	protected byte [][]ramBlocks = null;
	protected int numBlocks = 0;
	public int getBlockSize() {
		return BLOCK_SIZE;
	}

	public void readBlock(int blockNum, byte[] dataBlock) throws BlockIOException {
		int numBlocks = getNumBlocks();
		if(blockNum < numBlocks){
			if(dataBlock.length >= BLOCK_SIZE){
				// Exactly BLOCK_SIZE bytes are copied; any extra bytes in a longer buffer are left
				// as they were.
				System.arraycopy(ramBlocks[blockNum],0,dataBlock,0,BLOCK_SIZE);
			}else{
				throw new BlockIOException("Passed data block to store read data in is too small.");
			}
		}else{
			throw new BlockIOException("Block " + blockNum + " is too large. Biggest block is " + numBlocks + ".");
		}
	}

	public void writeBlock(int blockNum, byte[] dataBlock) throws BlockIOException {
		int numBlocks = getNumBlocks();
		if(blockNum < numBlocks){
			if(dataBlock.length >= BLOCK_SIZE){
				System.arraycopy(dataBlock,0,ramBlocks[blockNum],0,BLOCK_SIZE);
			}else{
				throw new BlockIOException("Passed data block to containing data to write is too small.");
			}
		}else{
			throw new BlockIOException("Block " + blockNum + " is too large. Biggest block is " + numBlocks + ".");
		}
	}

	public void close() throws BlockIOException {
		//do nothing
	}

	public int getNumBlocks() {
		return numBlocks;
	}

	public void setNumBlocks(int numBlocks) throws BlockIOException {
		int currentNumBlocks = getNumBlocks();
		List newRamBlocksList = new ArrayList();
		
		
		if(numBlocks > currentNumBlocks){
			for(int i = 0;i < currentNumBlocks;i++){
				newRamBlocksList.add(ramBlocks[i]);
			}
			
			for(int i = currentNumBlocks;i < numBlocks;i++){
				newRamBlocksList.add(new byte[BLOCK_SIZE]);
			}
			
		}else{
			//numBlocks is less than current number of blocks
			for(int i = 0;i < numBlocks;i++){
				newRamBlocksList.add(ramBlocks[i]);
			}
		}
		// Growing from 2 to 5 keeps blocks 0 and 1 and adds three zeroed blocks, while shrinking
		// from 5 to 3 drops blocks 3 and 4.
		ramBlocks = (byte[][]) newRamBlocksList.toArray(new byte[0][0]);
		this.numBlocks = numBlocks;
	}

	public void flush() throws BlockIOException {
		//do nothing
		
	}

}
