package au.com.pridetra.diskDOM.simpleFileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Provides a Block IO layer on top of a File. This is helpful for persisting or backing memory blocks
 * to disk.
 *
 */
public class FileBlockIO implements BlockIO {

	/**
	 * Fixed block size. The file length is read in whole blocks of this size.
	 */
	protected static final int BLOCK_SIZE = 512;
	protected RandomAccessFile file = null;
	protected int numBlocksInFile = 0;
	
	public FileBlockIO(String fileName) throws BlockIOException{
		Exception e = null;
		try {
			file = new RandomAccessFile(fileName,"rw");
			// A partial trailing block is not counted. A 1300-byte file gives 2 blocks.
			numBlocksInFile = (int)file.length() / BLOCK_SIZE;
		} catch (FileNotFoundException e1) {
			e = e1; 
		} catch (IOException e1){
			e = e1;
		} catch (IllegalArgumentException e1){
			e = e1;
		} catch (SecurityException e1){
			e = e1;
		}
		if(e != null){
			// Every setup failure becomes a BlockIOException that keeps only the message.
			throw new BlockIOException(e.getMessage());
		}
	}
	
	public void close() throws BlockIOException{
		try {
			file.close();
		} catch (IOException e) {
			throw new BlockIOException(e.getMessage());
		}
	}
	public void readBlock(int blockNum, byte[] dataBlock) throws BlockIOException{
		try {
			// The byte offset is the block number times 512, so block 3 starts at 1536.
			file.seek(blockNum * BLOCK_SIZE);
			file.read(dataBlock);
		} catch (IOException e) {
			e.printStackTrace();
			throw new BlockIOException(e.getMessage());
		}
	}
	public void writeBlock(int blockNum, byte[] dataBlock) throws BlockIOException{
		try {
			file.seek(blockNum * BLOCK_SIZE);
			file.write(dataBlock);
		} catch (IOException e) {
			throw new BlockIOException(e.getMessage());
		}
	}
	public int getBlockSize() {
		return BLOCK_SIZE;
	}
	public int getNumBlocks(){
		return numBlocksInFile;
	}
	
	public void setNumBlocks(int numBlocks) throws BlockIOException{
		byte [] emptyBlock = new byte[BLOCK_SIZE];
		
		try {
			// Appends zero-filled blocks after the last whole block, so a partial trailing block is
			// overwritten. A smaller count leaves both the file and the count unchanged.
			file.seek((long)numBlocksInFile * BLOCK_SIZE);
			while(numBlocks > numBlocksInFile){
				file.write(emptyBlock);
				numBlocksInFile++;
			}
		} catch (IOException e) {
			throw new BlockIOException(e.getMessage());
		}
	}

	/**
	 * Writes go straight to the file, so there is nothing to flush.
	 */
	public void flush() throws BlockIOException {
		
	}

}
