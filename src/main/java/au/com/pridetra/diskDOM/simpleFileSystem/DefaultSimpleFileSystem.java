package au.com.pridetra.diskDOM.simpleFileSystem;

import au.com.pridetra.diskDOM.helpers.IntToBytes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This simple file system allows multiple files to be stored on one block io interface.
 *
 * Here is the layout:
 * <hr>
 * The first MAX_FILES/(block size/64) blocks are reserved for the directory. Each directory entry is 64 bytes: a 'Y' marker, the
 * null-terminated file name, then the size, the first block number and the number of blocks as 4-byte integers.<br>
 *
 * The remaining blocks hold file data blocks and block pointer blocks. A directory entry points to a first-level block pointer block.
 * The first 4 bytes of a first-level block point to the next first-level block in the chain, the other pointers point to second-level
 * block pointer blocks. The pointers of a second-level block point to the file data blocks.
 * <hr>
 */

public class DefaultSimpleFileSystem implements SimpleFileSystem{
	/** The maximum number of directory entries, and therefore the number of files. */
	public static int MAX_FILES=128;
	/** The maximum file name size, in bytes: what a 64-byte directory entry holds beside the marker, the null and the three integers.*/
	public static int MAX_FILENAME_SIZE=50;
	
	/** Used to mark an invalid block pointer. */
	protected static int INVALID_BLOCK_POINTER=-1;
	/** Tracks which blocks are in use, to allow dynamic file allocation.*/
	protected BlockMapManager bmm=null;

	/** The directory entries of the files in this file system. */
	protected List directoryEntries=new ArrayList();
	/** Cached block io used for the directory and the block pointer blocks.*/
	protected BlockIO filePointerBlockIO=null;
	/** Block io that the file data blocks are read from and written to. */
	protected BlockIO fileDataBlockIO=null;
	/** This can be obtained from the BlockIO, but it's a hot variable. So it's kept here. */
	protected int bytesPerBlock=0;
	/** Number of block pointers to be stored per block.*/
	protected int pointersPerBlock=0;
	/** Scratch buffer for converting ints to and from bytes.*/
	protected byte[] fourBytes=new byte[4];

	/**
	 * readBlock serves read(), writeBlock serves write(), and emptyBlock is the all-invalid
	 * template for new first-level blocks. None of them may be handed out or kept by callers.
	 */
	protected byte[] readBlock=null;
	protected byte[] writeBlock=null;
	protected byte[] emptyBlock=null;

	/** used to store the results of a call to calculateBlockChainPositions, so we can reassemble the data blocks. */
	protected BlockChainPositions blockChainPositions=null;


	public DefaultSimpleFileSystem(BlockIO fileDataBlockIO) throws SimpleFileSystemException, BlockMapManagerException, BlockIOException{
		// Block numbers from bmm are handed out for all three kinds of block, so a freed pointer
		// block can come back as a data block: data blocks go through the same cached view, or a
		// stale cached pointer block would be flushed over the data.
		this.filePointerBlockIO=new CachedBlockIO(fileDataBlockIO,1024);
		this.fileDataBlockIO=this.filePointerBlockIO;
		this.bytesPerBlock=this.filePointerBlockIO.getBlockSize();
		// Each pointer is a 4-byte int. With 512-byte blocks this gives 128 pointers per block.
		this.pointersPerBlock=this.bytesPerBlock/4;
		// One shared instance is reused by every call to calculateBlockChainPositions, so its
		// contents are only valid until the next call.
		this.blockChainPositions=new BlockChainPositions();
		this.blockChainPositions.firstLevelPointerBlock=new byte[this.bytesPerBlock];
		this.blockChainPositions.secondLevelPointerBlock=new byte[this.bytesPerBlock];
		this.blockChainPositions.dataBlock=new byte[this.bytesPerBlock];
		this.readBlock=new byte[this.bytesPerBlock];
		this.writeBlock=new byte[this.bytesPerBlock];
		this.emptyBlock=new byte[this.bytesPerBlock];

		// fill the empty block buffer with invalid block pointers.
		for(int i=0;i<this.pointersPerBlock;i++){
			// A new first-level block written from this template has no next-block link and no
			// second-level pointers until slots are filled.
			this.setBlockNum(this.emptyBlock,i,this.INVALID_BLOCK_POINTER);
		}

		this.readDirectory();

		this.bmm=new SimpleFileSystemBlockMapManager(this,"blockmap");
		// 128/(512/64) gives 16 directory blocks for 512-byte blocks. bytesPerBlock must be at
		// least 64, or the divisor is zero.
		int directoryBlocks=this.MAX_FILES/(this.bytesPerBlock/64);

		// If nothing has been created on the disk yet, make room for the directory.
		if(this.filePointerBlockIO.getNumBlocks()==0){
			this.filePointerBlockIO.setNumBlocks(directoryBlocks);
			this.bmm.setNumBlocks(directoryBlocks);
		}

		// Reserve the directory blocks.
		for(int i=0;i<directoryBlocks;i++){
			// The directory blocks are locked on every start, so getFreeBlockNum never returns one
			// of them.
			this.bmm.lockBlock(i);
		}
	}

	protected void readDirectory() throws BlockIOException{
		int directoryBlocks=this.MAX_FILES/(this.bytesPerBlock/64);
		// A store smaller than the directory, such as a fresh one, is not read, and the entry list
		// stays empty.
		if(this.filePointerBlockIO.getNumBlocks()>=directoryBlocks){
			byte[] directoryBytes=new byte[directoryBlocks*this.bytesPerBlock];
			byte[] blockBytes=new byte[this.bytesPerBlock];
			for(int i=0;i<directoryBlocks;i++){
				this.filePointerBlockIO.readBlock(i,blockBytes);
				for(int j=0;j<this.bytesPerBlock;j++){
					directoryBytes[(i*this.bytesPerBlock)+j]=blockBytes[j];
				}
			}

			for(int j=0;j<this.MAX_FILES;j++){
				// Entry j starts at byte j*64. Only a 'Y' marks a used slot; any other first byte
				// means the slot is free.
				if((char)directoryBytes[j*64]=='Y'){
					DefaultSimpleFileSystemDirectoryEntry dse=new DefaultSimpleFileSystemDirectoryEntry();
					// initialize filename
					dse.fileName="";
					int k=1;

					// Copy filename in.
					while(directoryBytes[(j*64)+k]!=0){
						// Each byte is widened to a char, so only characters 1..127 survive a
						// write and read unchanged.
						dse.fileName=dse.fileName+(char)directoryBytes[(j*64)+k];
						k++;
					}
					k++;

					// copy in size
					this.fourBytes[0]=directoryBytes[(j*64)+k+0];
					this.fourBytes[1]=directoryBytes[(j*64)+k+1];
					this.fourBytes[2]=directoryBytes[(j*64)+k+2];
					this.fourBytes[3]=directoryBytes[(j*64)+k+3];
					dse.size=IntToBytes.bytesToInt(this.fourBytes);

					// copy in first block num.
					this.fourBytes[0]=directoryBytes[(j*64)+k+4];
					this.fourBytes[1]=directoryBytes[(j*64)+k+5];
					this.fourBytes[2]=directoryBytes[(j*64)+k+6];
					this.fourBytes[3]=directoryBytes[(j*64)+k+7];
					dse.firstBlock=IntToBytes.bytesToInt(this.fourBytes);

					// copy in number of blocks.
					this.fourBytes[0]=directoryBytes[(j*64)+k+8];
					this.fourBytes[1]=directoryBytes[(j*64)+k+9];
					this.fourBytes[2]=directoryBytes[(j*64)+k+10];
					this.fourBytes[3]=directoryBytes[(j*64)+k+11];
					dse.numBlocks=IntToBytes.bytesToInt(this.fourBytes);

					this.directoryEntries.add(dse);
				}
			}
		}
	}

	public void writeDirectory() throws BlockMapManagerException, BlockIOException{
		int directoryBlocks=this.MAX_FILES/(this.bytesPerBlock/64);
		// The buffer starts zeroed, so every slot past the last list entry is written without a
		// 'Y' and reads back as free. Slot i is list index i, so removing an entry moves later
		// entries down one slot.
		byte[] directoryBytes=new byte[directoryBlocks*this.bytesPerBlock];

		int size=this.directoryEntries.size();

		// write out each entry
		for(int i=0;i<size;i++){
			directoryBytes[i*64]='Y';
			DefaultSimpleFileSystemDirectoryEntry dse=(DefaultSimpleFileSystemDirectoryEntry)this.directoryEntries.get(i);

			int j=1;
			// Write out filename.
			for(int k=0;k<dse.fileName.length();k++){
				directoryBytes[(i*64)+j]=(byte)dse.fileName.charAt(k);
				j++;
			}
			// set null to at least mark the end.
			directoryBytes[(i*64)+j]=0;
			j++;

			// write out the size.
			IntToBytes.intToBytes(dse.size,this.fourBytes);
			directoryBytes[(i*64)+j+0]=this.fourBytes[0];
			directoryBytes[(i*64)+j+1]=this.fourBytes[1];
			directoryBytes[(i*64)+j+2]=this.fourBytes[2];
			directoryBytes[(i*64)+j+3]=this.fourBytes[3];

			// write out first block number.
			IntToBytes.intToBytes(dse.firstBlock,this.fourBytes);
			directoryBytes[(i*64)+j+4]=this.fourBytes[0];
			directoryBytes[(i*64)+j+5]=this.fourBytes[1];
			directoryBytes[(i*64)+j+6]=this.fourBytes[2];
			directoryBytes[(i*64)+j+7]=this.fourBytes[3];

			// write out number of blocks.
			IntToBytes.intToBytes(dse.numBlocks,this.fourBytes);
			directoryBytes[(i*64)+j+8]=this.fourBytes[0];
			directoryBytes[(i*64)+j+9]=this.fourBytes[1];
			directoryBytes[(i*64)+j+10]=this.fourBytes[2];
			directoryBytes[(i*64)+j+11]=this.fourBytes[3];
		}

		byte[] blockBytes=new byte[this.bytesPerBlock];
		// Now write the directory out to the filePointerBlockIO.
		for(int i=0;i<directoryBlocks;i++){
			// extract directory bytes for this block;
			for(int j=0;j<this.bytesPerBlock;j++){
				blockBytes[j]=directoryBytes[(i*this.bytesPerBlock)+j];
			}
			this.filePointerBlockIO.writeBlock(i,blockBytes);
		}

	}

	/** Finds the directory entry for the given file name.
	 * returns null if the file doesn't exist.
	 */
	protected DirectoryEntry getDirectoryEntry(String fileName){
		DefaultSimpleFileSystemDirectoryEntry dse=null;
		for(int i=0,size=this.directoryEntries.size();i<size;i++){
			DefaultSimpleFileSystemDirectoryEntry cdse=(DefaultSimpleFileSystemDirectoryEntry)this.directoryEntries.get(i);
			if(cdse.fileName.equals(fileName)){
				// Found it.
				dse=cdse;
				// force end.
				i=size;
			}
		}
		return dse;
	}

	protected int getBlockNum(byte[] block,int pointerIndex){
		this.fourBytes[0]=block[(pointerIndex*4)+0];
		this.fourBytes[1]=block[(pointerIndex*4)+1];
		this.fourBytes[2]=block[(pointerIndex*4)+2];
		this.fourBytes[3]=block[(pointerIndex*4)+3];
		return IntToBytes.bytesToInt(this.fourBytes);
	}
	/**
	 * pointerIndex is a pointer index, not a byte offset; pointer 3 occupies bytes 12..15. This
	 * method and getBlockNum share the fourBytes scratch buffer.
	 */
	protected void setBlockNum(byte[] block, int pointerIndex, int blockNum){
		IntToBytes.intToBytes(blockNum,this.fourBytes);
		block[(pointerIndex*4)+0]=this.fourBytes[0];
		block[(pointerIndex*4)+1]=this.fourBytes[1];
		block[(pointerIndex*4)+2]=this.fourBytes[2];
		block[(pointerIndex*4)+3]=this.fourBytes[3];
	}

	protected void allocateMoreSpace() throws BlockIOException, BlockMapManagerException{
		int numBlocks=this.filePointerBlockIO.getNumBlocks();

		// File system is uninitialized.
		if(numBlocks==0){
			// An empty store starts at 64 blocks.
			numBlocks=64;
		}else{
			// Add 25% more, rounded up to a multiple of 8.
			numBlocks=(((int)(numBlocks*1.25)/8)+1)*8;
		}
		this.filePointerBlockIO.setNumBlocks(numBlocks);
		this.bmm.setNumBlocks(numBlocks);
	}

	/** Creates a new first-level block pointer block filled with invalid block pointers. <em>parentBlockNum</em> is the block number of the
	first-level block that should point to the new one in its first pointer. If this is the first first-level block of a file,
	<em>parentBlockNum</em> should be <em>this.INVALID_BLOCK_POINTER</em>. The value of <em>parentBlockNum</em> is not checked.
	Returns the block number of the new block. */
	protected int createFirstLevelBlockPointers(int parentBlockNum) throws BlockIOException, BlockMapManagerException{
		int firstLevelBlockNum=this.bmm.getFreeBlockNum();
		// -1 means the block map has no free block. The store is grown once and the lookup
		// retried.
		if(firstLevelBlockNum==-1){
			this.allocateMoreSpace();
			firstLevelBlockNum=this.bmm.getFreeBlockNum();
		}
		// Now we've got a free block.
		this.bmm.lockBlock(firstLevelBlockNum);
		// just because its free, doesn't mean its empty.
		this.filePointerBlockIO.writeBlock(firstLevelBlockNum,this.emptyBlock);

		if(parentBlockNum!=this.INVALID_BLOCK_POINTER){
			byte[] parentBlock=new byte[this.bytesPerBlock];
			this.filePointerBlockIO.readBlock(parentBlockNum,parentBlock);
			// Pointer slot 0 of a first-level block is always the link to the next first-level
			// block.
			this.setBlockNum(parentBlock,0,firstLevelBlockNum);
			this.filePointerBlockIO.writeBlock(parentBlockNum,parentBlock);
		}
		return firstLevelBlockNum;
	}

	/** Find the first free block pointer in <em>block</em> from <em>startIndex</em>.*/
	protected int findFreeBlockPointerSpace(byte[] block,int startIndex){
		int result=-1;
		for(int i=startIndex;i<this.pointersPerBlock;i++){
			if(this.getBlockNum(block,i)==this.INVALID_BLOCK_POINTER){
				result=i;
				i=this.pointersPerBlock;
			}
		}
		return result;
	}

	/** Creates a second-level indirect block. If there are no free entries on this (<em>parentBlockNum</em>) first level indirect block,
	then create a new first-level block chained to it and use that.*/
	protected int createSecondLevelBlockPointer(int parentBlockNum) throws BlockIOException, BlockMapManagerException{
		int freeBlockNum=this.bmm.getFreeBlockNum();
		if(freeBlockNum==-1){
			this.allocateMoreSpace();
			freeBlockNum=this.bmm.getFreeBlockNum();
		}
		// Now we've got a free block.
		this.bmm.lockBlock(freeBlockNum);

		byte[] emptyBlock=new byte[this.bytesPerBlock];
		// Every byte is 0xFF, so each 4-byte pointer reads as -1.
		Arrays.fill(emptyBlock,0,this.bytesPerBlock,(byte)-1);

		byte[] parentBlock=new byte[this.bytesPerBlock];
		this.filePointerBlockIO.readBlock(parentBlockNum,parentBlock);

		int blockPointerSpaceLocation=this.findFreeBlockPointerSpace(parentBlock,1);

		// When the parent is full, a new first-level block is chained to it and the new
		// second-level pointer goes into slot 1 of that new block.
		if(blockPointerSpaceLocation==-1){
			parentBlockNum=this.createFirstLevelBlockPointers(parentBlockNum);
			this.filePointerBlockIO.readBlock(parentBlockNum,parentBlock);
			blockPointerSpaceLocation=this.findFreeBlockPointerSpace(parentBlock,1);
		}

		this.setBlockNum(parentBlock,blockPointerSpaceLocation,freeBlockNum);

		this.filePointerBlockIO.writeBlock(parentBlockNum,parentBlock);
		// The new second-level block starts with every data pointer invalid.
		this.filePointerBlockIO.writeBlock(freeBlockNum,emptyBlock);
		return freeBlockNum;
	}

	/** Walks the block pointer chain of <em>dse</em> to find where the data block with the given relative number is stored, and stores
	 * the pointer blocks, their numbers and offsets in <em>bcp</em>. If <em>immediatelyReadData</em> is set and the data block has been
	 * allocated, it is read into <em>bcp.dataBlock</em>.
	 * Throws a SimpleFileSystemException if the relative number isn't less than the number of blocks of the file.
	 */
	protected void calculateBlockChainPositions(DefaultSimpleFileSystemDirectoryEntry dse,int oldRelativeRowNum,BlockChainPositions bcp,boolean immediatelyReadData) throws SimpleFileSystemException, BlockIOException{
		// Only positions below numBlocks are accepted. allocateAnotherDataBlock raises numBlocks
		// before asking for position 0.
		if(oldRelativeRowNum<dse.numBlocks){

			// Slot 0 holds the chain link, so one first-level block covers
			// (pointersPerBlock-1)*pointersPerBlock data blocks. That is 127*128 = 16256 for
			// 512-byte blocks.
			int currentPointersPerFirstLevelTable=(this.pointersPerBlock-1)*this.pointersPerBlock;
			int currentPointersPerSecondLevelTable=this.pointersPerBlock;
			int relativeRowNum=oldRelativeRowNum;
			// Every field is reset here so values from an earlier call on the shared instance
			// cannot remain.
			bcp.dataBlockNum=this.INVALID_BLOCK_POINTER;

			//always assume we're using indirect file blocks.
			bcp.firstLevelPointerBlockNum=dse.firstBlock;
			bcp.numFirstLevelBlocksToRead=0;
			bcp.offsetIntoFirstLevelPointerBlock=1;
			bcp.offsetIntoSecondLevelPointerBlock=0;
			bcp.secondLevelPointerBlockNum=this.INVALID_BLOCK_POINTER;

			// read in the first level pointer block.
			this.filePointerBlockIO.readBlock(bcp.firstLevelPointerBlockNum,bcp.firstLevelPointerBlock);

			//the number of second level pointer blocks that can be pointed by this pointer.
			while(relativeRowNum>=currentPointersPerFirstLevelTable){
				bcp.numFirstLevelBlocksToRead++;
				relativeRowNum=relativeRowNum-currentPointersPerFirstLevelTable;
				// read in the next first-level indirect pointer block.
				bcp.firstLevelPointerBlockNum=this.getBlockNum(bcp.firstLevelPointerBlock,0);
				this.filePointerBlockIO.readBlock(bcp.firstLevelPointerBlockNum,bcp.firstLevelPointerBlock);
			}
			// find the second level table block we're after.
			while(relativeRowNum>=currentPointersPerSecondLevelTable){

				relativeRowNum=relativeRowNum-currentPointersPerSecondLevelTable;
				bcp.offsetIntoFirstLevelPointerBlock++;
			}
			// Now the relativeRowNum should be left with the offset of the data block pointer in the second-level block.
			bcp.secondLevelPointerBlockNum=this.getBlockNum(bcp.firstLevelPointerBlock,bcp.offsetIntoFirstLevelPointerBlock);
			this.filePointerBlockIO.readBlock(bcp.secondLevelPointerBlockNum,bcp.secondLevelPointerBlock);

			// save the offset into the second-level pointer block.
			bcp.offsetIntoSecondLevelPointerBlock=relativeRowNum;
			bcp.dataBlockNum=this.getBlockNum(bcp.secondLevelPointerBlock,relativeRowNum);
			// check to see if a data block has been allocated.
			if(bcp.dataBlockNum!=this.INVALID_BLOCK_POINTER){
				if(immediatelyReadData){
					// read in the pointed-to data block.
					this.filePointerBlockIO.readBlock(bcp.dataBlockNum,bcp.dataBlock);
				}
			}
		}else{
			throw new SimpleFileSystemException("Relative row number too big.");
		}
	}

	/** This allocates another block from the BlockMapManager, attaches it to the block chain of the handle's directory entry, and writes
	 * out the second-level block pointer data. <br>
	 * If the space has been exhausted in the last 1st-level and/or 2nd-level block pointer, then another 1st-level and/or 2nd level block
	 * pointer is created.
	 * This finally increments <em>numBlocks</em> of the directory entry.
	 */
	protected void allocateAnotherDataBlock(DefaultSimpleFileSystemHandle dsfh) throws SimpleFileSystemException, BlockIOException, BlockMapManagerException{
		int freeBlockNum=this.bmm.getFreeBlockNum();
		if(freeBlockNum==-1){
			this.allocateMoreSpace();
			freeBlockNum=this.bmm.getFreeBlockNum();
		}
		// Now we've got a free block of data space.
		this.bmm.lockBlock(freeBlockNum);

		if(dsfh.directoryEntry.numBlocks>0){
			// The last existing data block is located so the new one can go into the slot after
			// it.
			this.calculateBlockChainPositions(dsfh.directoryEntry, dsfh.directoryEntry.numBlocks-1,this.blockChainPositions,false);
			// calculateBlockChainPositions throws a SimpleFileSystemException when the position isn't good, so we don't have to.
			if(this.blockChainPositions.offsetIntoSecondLevelPointerBlock>=(this.pointersPerBlock-1) && this.blockChainPositions.offsetIntoFirstLevelPointerBlock>=(this.pointersPerBlock-1)){
				// both the first-level and the second-level block are full.
				int newFirstLevelBlockNum=this.createFirstLevelBlockPointers(this.blockChainPositions.firstLevelPointerBlockNum);
				this.blockChainPositions.secondLevelPointerBlockNum=this.createSecondLevelBlockPointer(newFirstLevelBlockNum);
				this.setBlockNum(this.blockChainPositions.secondLevelPointerBlock,0,freeBlockNum);
				this.filePointerBlockIO.writeBlock(this.blockChainPositions.secondLevelPointerBlockNum,this.blockChainPositions.secondLevelPointerBlock);
				dsfh.directoryEntry.numBlocks++;
			}else if(this.blockChainPositions.offsetIntoSecondLevelPointerBlock>=(this.pointersPerBlock-1)){
				// only the second-level block is full.
				this.blockChainPositions.secondLevelPointerBlockNum=this.createSecondLevelBlockPointer(this.blockChainPositions.firstLevelPointerBlockNum);
				// The buffer is reloaded from the newly created second-level block before its slot
				// 0 is set.
				this.filePointerBlockIO.readBlock(this.blockChainPositions.secondLevelPointerBlockNum,this.blockChainPositions.secondLevelPointerBlock);
				this.setBlockNum(this.blockChainPositions.secondLevelPointerBlock,0,freeBlockNum);
				this.filePointerBlockIO.writeBlock(this.blockChainPositions.secondLevelPointerBlockNum,this.blockChainPositions.secondLevelPointerBlock);
				dsfh.directoryEntry.numBlocks++;
			}else{
				// The new data block takes the slot directly after the last used one.
				this.setBlockNum(this.blockChainPositions.secondLevelPointerBlock,this.blockChainPositions.offsetIntoSecondLevelPointerBlock+1,freeBlockNum);
				this.filePointerBlockIO.writeBlock(this.blockChainPositions.secondLevelPointerBlockNum,this.blockChainPositions.secondLevelPointerBlock);
				dsfh.directoryEntry.numBlocks++;
			}
		}else{
			// first data block of the file goes into the first slot of the first second-level block.
			dsfh.directoryEntry.numBlocks++;
			this.calculateBlockChainPositions(dsfh.directoryEntry,0,this.blockChainPositions,false);
			this.setBlockNum(this.blockChainPositions.secondLevelPointerBlock,0,freeBlockNum);
			this.filePointerBlockIO.writeBlock(this.blockChainPositions.secondLevelPointerBlockNum,this.blockChainPositions.secondLevelPointerBlock);
		}
	}

	/** Writes out an entire data block. <br>
	 * Throws SimpleFileSystemException if there was a problem obtaining the block number, but BlockIOExceptions are not re-wrapped.
	 */
	protected void writeBlock(DefaultSimpleFileSystemHandle dsfh, int relativeBlockNum, byte[] block) throws SimpleFileSystemException, BlockIOException{
		this.calculateBlockChainPositions(dsfh.directoryEntry, relativeBlockNum, this.blockChainPositions, false);
		// write() allocates every block it touches before calling this, so the data block pointer
		// is set.
		this.fileDataBlockIO.writeBlock(this.blockChainPositions.dataBlockNum,block);
	}

	/** Reads an entire block of data. BlockIOExceptions are not rewrapped. Throws SimpleFileSystemException when the data block number is -1. */
	protected void readBlock(DefaultSimpleFileSystemHandle dsfh, int relativeBlockNum, byte[] block) throws SimpleFileSystemException, BlockIOException{
		this.calculateBlockChainPositions(dsfh.directoryEntry, relativeBlockNum, this.blockChainPositions, false);
		if(this.blockChainPositions.dataBlockNum!=this.INVALID_BLOCK_POINTER){
			this.fileDataBlockIO.readBlock(this.blockChainPositions.dataBlockNum,block);
		}else{
			throw new SimpleFileSystemException("The absolute data block number pointed to by relative block number "+relativeBlockNum+" is -1.");
		}
	}

	/** Shuts down the file system so it can be re-initialized by anyone else. It closes the block map, writes the directory
	 * out to disk and flushes the block ios.
	 */
	public void close() throws SimpleFileSystemException{
		// Everything is written before the flushes, so the flushes include the directory just
		// written.
		try{
			this.bmm.close();
			this.writeDirectory();
			this.fileDataBlockIO.flush();
			this.filePointerBlockIO.flush();
		}catch(BlockMapManagerException bmme){
			throw new SimpleFileSystemException(bmme);
		}catch(BlockIOException bioe){
			throw new SimpleFileSystemException(bioe);
		}
	}

	/** This returns a handle to an open file, creating the directory entry if the file doesn't exist yet, and sets the position to 0.
	 * A new file needs a free directory entry and a name of at most MAX_FILENAME_SIZE characters, or a SimpleFileSystemException is thrown.
	 * The protocol is this:
	 * <ol>
	 * <li>call <em>openFile()</em> to get a handle to a file.
	 * <li>call <em>seek()</em> to position in the file<br>
	 * call read() method or size() or ...
	 * <li>call write() method to write at the position.
	 * <li>call closeFile() when done to free up any per-handle resources.
	 * </ol>
	 */
	public SimpleFileSystemHandle openFile(String fileName) throws SimpleFileSystemException{
		DefaultSimpleFileSystemHandle dsfh=new DefaultSimpleFileSystemHandle();
		DefaultSimpleFileSystemDirectoryEntry dse=(DefaultSimpleFileSystemDirectoryEntry)this.getDirectoryEntry(fileName);

		if(dse==null){
			// A new entry needs a free directory slot, and its name must fit in the slot.
			if(this.directoryEntries.size()>=this.MAX_FILES){
				throw new SimpleFileSystemException("The directory is full. It holds at most "+this.MAX_FILES+" files.");
			}
			if(fileName.length()>this.MAX_FILENAME_SIZE){
				throw new SimpleFileSystemException("The file name "+fileName+" is longer than "+this.MAX_FILENAME_SIZE+" characters.");
			}
			dse=new DefaultSimpleFileSystemDirectoryEntry();
			dse.fileName=fileName;
			dse.size=0;
			dse.firstBlock=this.INVALID_BLOCK_POINTER;
			// A new entry exists only in memory until writeDirectory runs, for example from
			// close().
			this.directoryEntries.add(dse);
		}
		dsfh.directoryEntry=dse;

		// The position is stored on the shared directory entry. All handles to one file share it,
		// and opening the file again resets it for all of them.
		dse.position=0;

		return dsfh;
	}

	/** Release any per-handle resources. */
	public void closeFile(SimpleFileSystemHandle handle) throws SimpleFileSystemException{
		// nothing.
	}

	public void deleteFile(String fileName) throws SimpleFileSystemException{
		DefaultSimpleFileSystemDirectoryEntry dse=(DefaultSimpleFileSystemDirectoryEntry)this.getDirectoryEntry(fileName);
		if(dse!=null){
			// Removal from the list takes effect on disk at the next writeDirectory.
			this.directoryEntries.remove(dse);
			for(int i=0;i<dse.numBlocks;i++){
				try{
					// The pointer blocks of each data block are looked up from dse, which is still
					// usable after its removal from the list.
					this.calculateBlockChainPositions(dse,i,this.blockChainPositions,false);
					this.bmm.unlockBlock(this.blockChainPositions.firstLevelPointerBlockNum);
					this.bmm.unlockBlock(this.blockChainPositions.secondLevelPointerBlockNum);
					this.bmm.unlockBlock(this.blockChainPositions.dataBlockNum);
				}catch(BlockMapManagerException bmme){
					throw new SimpleFileSystemException(bmme);
				}catch(BlockIOException bioe){
					throw new SimpleFileSystemException(bioe);
				}
			}
		}
	}


	/** Return the size of the pointed-to file in bytes. */
	public int size(SimpleFileSystemHandle handle) throws SimpleFileSystemException{
		return ((DefaultSimpleFileSystemHandle)handle).directoryEntry.size;
	}

	/**Sets the position relative to the start (1), the end (2) or the current position (3).
	 * @throws SimpleFileSystemException if direction isn't one of 1, 2 or 3.
	 */
	public void seek(SimpleFileSystemHandle handle, int direction, int position) throws SimpleFileSystemException{
		// No bounds are checked here. read() returns 0 when the position is at or past the size.
		DefaultSimpleFileSystemHandle dsfh=(DefaultSimpleFileSystemHandle)handle;
		switch(direction){
			case SEEK_START:
				// from the start.
				dsfh.directoryEntry.position=position;
			break;
			case SEEK_END:
				// back from the end.
				dsfh.directoryEntry.position=dsfh.directoryEntry.size-position;
			break;
			case SEEK_RELATIVE:
				// from the current position.
				dsfh.directoryEntry.position=dsfh.directoryEntry.position+position;
			break;
			default:
				throw new SimpleFileSystemException("Unknown start position "+direction);
		}
	}

	/**Sets the view offset to be at an absolute position offset from the start of the file. */
	public void seek(SimpleFileSystemHandle handle,int position) throws SimpleFileSystemException{
		this.seek(handle,SEEK_START,position);
	}

	/** Reads from the current position into <em>buffer</em>, at most up to the end of the file, reading whole blocks and copying the
	* requested part. The position is advanced by the number of bytes read.
	* Returns the number of bytes read, 0 if none.
	*/
	public int read(SimpleFileSystemHandle handle,byte[] buffer) throws SimpleFileSystemException{
		int i=0;
		if(buffer!=null && buffer.length>0){
			DefaultSimpleFileSystemHandle dsfh=(DefaultSimpleFileSystemHandle)handle;
			int position=dsfh.directoryEntry.position;
			int size=dsfh.directoryEntry.size;

			// constrain the buffer to what we want to read...
			int bufferSize=buffer.length;
			// When the position is past the size, bufferSize becomes negative, the loop does not
			// run and 0 is returned.
			if(bufferSize>(size-position)){
				bufferSize=size-position;
			}

			// firstRelativeBlock
			int relativeBlockNum=position/this.bytesPerBlock;
			// relativeOffset
			int dataOffset=position%this.bytesPerBlock;
			// relativeChunk, bear in mind relativeOffset so we don't overrun.
			int dataLength=this.bytesPerBlock-dataOffset;
			if(dataLength>bufferSize){
				dataLength=bufferSize;
			}

			while(i<bufferSize){
				try{
					// This throws a SimpleFileSystemException if the data block pointer is
					// INVALID_BLOCK_POINTER.
					this.readBlock(dsfh,relativeBlockNum,this.readBlock);
						// Copy the data into <buffer>
					System.arraycopy(this.readBlock,dataOffset,buffer,i,dataLength);
					i=i+dataLength;
					dsfh.directoryEntry.position=dsfh.directoryEntry.position+dataLength;

					// next block
					relativeBlockNum++;
					// set new offset into buffer.
					dataOffset=0;
					// cap the next chunk at one block.
					dataLength=bufferSize-i;
					if(dataLength>this.bytesPerBlock){
						dataLength=this.bytesPerBlock;
					}
				}catch(BlockIOException bioe){
					throw new SimpleFileSystemException(bioe);
				}
			}
		}
		return i;
	}

	/** Writes some data to the file pointed to by handle at its current position, allocating blocks as needed, and advances the position.
	 * The size grows if the data is written past the end of the file.
	 */
	public void write(SimpleFileSystemHandle handle,byte[] buffer) throws SimpleFileSystemException{
		DefaultSimpleFileSystemHandle dsfh=(DefaultSimpleFileSystemHandle)handle;
		int position=dsfh.directoryEntry.position;
		int numBlocks=dsfh.directoryEntry.numBlocks;
		try{
			// The first write creates the first-level and second-level pointer blocks.
			if(dsfh.directoryEntry.firstBlock==this.INVALID_BLOCK_POINTER){
				try{
					dsfh.directoryEntry.firstBlock=this.createFirstLevelBlockPointers(this.INVALID_BLOCK_POINTER);
					this.createSecondLevelBlockPointer(dsfh.directoryEntry.firstBlock);
				}catch(BlockIOException bioe){
					throw new SimpleFileSystemException(bioe);
				}catch(BlockMapManagerException bmme){
					throw new SimpleFileSystemException(bmme);
				}
			}
			// Allocate more blocks if necessary.
			while((position+buffer.length)>(numBlocks*this.bytesPerBlock)){
				this.allocateAnotherDataBlock(dsfh);
				numBlocks=dsfh.directoryEntry.numBlocks;
			}

			int relativeBlockNum=position/this.bytesPerBlock;
			int dataOffset=position%this.bytesPerBlock;
			int i=0;
			int dataLength=this.bytesPerBlock-dataOffset;
			if(dataLength>buffer.length){
				dataLength=buffer.length;
			}
			while(i<buffer.length){
				// A partial block is read first so the bytes around the written range are kept. A
				// full block is overwritten without reading.
				if(dataLength<this.bytesPerBlock){
					// this method can throw a SimpleFileSystemException and I won't rewrap this.
					this.readBlock(dsfh,relativeBlockNum,this.writeBlock);
				}
				System.arraycopy(buffer,i,this.writeBlock,dataOffset,dataLength);
				i=i+dataLength;
				dsfh.directoryEntry.position=dsfh.directoryEntry.position+dataLength;
				// The size only grows, and only when the position passes it.
				if(dsfh.directoryEntry.position>dsfh.directoryEntry.size){
					dsfh.directoryEntry.size=dsfh.directoryEntry.position;
				}
				this.writeBlock(dsfh,relativeBlockNum,this.writeBlock);
				// next block
				relativeBlockNum++;
				// set new offset into buffer.
				dataOffset=0;
				dataLength=buffer.length-i;
				if(dataLength>this.bytesPerBlock){
					dataLength=this.bytesPerBlock;
				}
			}
		}catch(BlockMapManagerException bmme){
			throw new SimpleFileSystemException(bmme);
		}catch(BlockIOException bioe){
			throw new SimpleFileSystemException(bioe);
		}
	}

	public boolean doesFileExist(String fileName) throws SimpleFileSystemException{
		DirectoryEntry de=this.getDirectoryEntry(fileName);
		return (de!=null);
	}

	/** Used for calculating where data from a particular offset position will be stored in the file. */
	public class BlockChainPositions{
		/**
		 * Counts how many chain links were followed from the file's first first-level block. Both
		 * offsets below are pointer indexes, not byte offsets.
		 */
		int numFirstLevelBlocksToRead=0;
		int firstLevelPointerBlockNum=DefaultSimpleFileSystem.INVALID_BLOCK_POINTER;
		byte[] firstLevelPointerBlock=null;
		int offsetIntoFirstLevelPointerBlock=DefaultSimpleFileSystem.INVALID_BLOCK_POINTER;

		int secondLevelPointerBlockNum=DefaultSimpleFileSystem.INVALID_BLOCK_POINTER;
		byte[] secondLevelPointerBlock=null;
		int offsetIntoSecondLevelPointerBlock=DefaultSimpleFileSystem.INVALID_BLOCK_POINTER;
		int dataBlockNum=DefaultSimpleFileSystem.INVALID_BLOCK_POINTER;
		byte[] dataBlock=null;
	}
}
