package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.helpers.IntToBytes;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManagerException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemBlockMapManager;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

import java.util.Arrays;

/**
 * Concrete implementation which stores IdentifierLists in the Simple File System as
 * blocks of integers.
 * 
 */
public class SimpleFileSystemIntIdentifierListStore implements IdentifierListStore{

   /**
    * Unused pointer slots are filled with this value byte by byte. findFreeBlockPointerSpace
    * treats a slot equal to it as free, and a firstBlockNum equal to it means the list has no
    * blocks yet.
    */
   protected static final int INVALID_BLOCK_POINTER = -1;
   protected static final int BYTES_PER_BLOCK = 16;        // 4 ints per block
   protected static final int INTS_PER_BLOCK = 4;          // how many integers fit into one block
   /**
    * Capacity grows by this amount each time a data block is added.
    */
   protected static final int INTS_PER_DATABLOCK = INTS_PER_BLOCK;  // how many integers fit into one data block
   /**
    * A second-level block points to four data blocks of four ints each: 4 * 4 = 16 ints.
    */
   protected static final int INTS_PER_SECOND_LEVEL_BLOCK = INTS_PER_BLOCK*4;  // how many integers fit into one second level block
   /**
    * Int 0 of a first-level block links to the next first-level block, so only three slots point
    * to second-level blocks: 3 * 16 = 48 ints per first-level block.
    */
   protected static final int INTS_PER_FIRST_LEVEL_BLOCK = INTS_PER_SECOND_LEVEL_BLOCK*3;  // how many integers fit into one first level block

   protected BlockMapManager bmm = null;   // Keeps track of free blocks in the data file.
   protected SimpleFileSystem sfs = null;
   protected byte topLevelPointers[] = new byte[0];  // These pointers provide positions for the top level block pointers which are stored here.
   protected BlockMapManager topLevelPointerBMM = null;  // Keeps tack of free space in our list of top level pointers.


   // The following allow reuse of memory to reduce the
   // amount of time the garbage collector uses.
   protected SimpleFileSystemHandle handle = null;      // Only one thread should touch this at once.
   /**
    * Shared with handle by every helper that converts ints. Calls on one store must not overlap,
    * or they overwrite each other's bytes.
    */
   protected byte fourBytes[] = new byte[4];
   protected Identifier domImplementationIdentifier = null;

   /**
    * Provides houskeeping information for a block chain.
    */
   public class BlockChainPositions{
      public int firstBlockNum = INVALID_BLOCK_POINTER;      // The block where the first level pointer is streed.
      public int size = 0;    // number of values in this block chain.
      public int capacity = 0;   // Number of values that can be stored before it is necessary to allocate another block.

      int numFirstLevelBlocksToRead = 0;  // The number of first level blocks that must be read to access the value at an above relative row number.
      int firstLevelPointerBlockNum = INVALID_BLOCK_POINTER; // initialized to firstBlockNum.  When this identifier list grows at some time
                                                             // in the future, it is bad if existing references to firstBlockNum become invalid.
      byte firstLevelPointerBlock[] = new byte[BYTES_PER_BLOCK];  // the first level pointer block to read.
      int offsetIntoFirstLevelPointerBlock = INVALID_BLOCK_POINTER;
      int secondLevelPointerBlockNum = INVALID_BLOCK_POINTER;
      byte secondLevelPointerBlock[] = new byte[BYTES_PER_BLOCK];  // the second level pointer block to read
      int offsetIntoSecondLevelPointerBlock = INVALID_BLOCK_POINTER;
      int dataBlockNum = INVALID_BLOCK_POINTER;  // the block that was read to reach this relative row number.
      int offsetIntoDataBlock = INVALID_BLOCK_POINTER;  // the index of the requested integer within the above data block.
      byte dataBlock[] = new byte[BYTES_PER_BLOCK];  // store result here.

   }

   /**
    * Creates an implementation of the IdentifierListStore in the Simple File System.
    */
   public SimpleFileSystemIntIdentifierListStore(SimpleFileSystem sfs, Identifier domImplementationIdentifier) throws SimpleFileSystemException, IdentifierListException, BlockMapManagerException{

      this.sfs = sfs;
      this.domImplementationIdentifier = domImplementationIdentifier;

      loadTopLevelPointers ();

      bmm = new SimpleFileSystemBlockMapManager(sfs, "SimpleFileSystemIntIdentifierListStore.blockmap");

      handle = this.sfs.openFile("SimpleFileSystemIntIdentifierListStore.ints");

   }

   /**
    * Returns an integer contained in a block.
    */
   protected int getIntInBlock(byte[] block, int index) throws IdentifierListException{
      // Int index i occupies bytes i*4 to i*4+3, so in a 16 byte block index 3 is the last valid
      // one.
      int ret = 0;
      if(index*4 < block.length){
         fourBytes[0] = block[index*4+0];
         fourBytes[1] = block[index*4+1];
         fourBytes[2] = block[index*4+2];
         fourBytes[3] = block[index*4+3];
         ret = IntToBytes.bytesToInt(fourBytes);
      }else{
         throw new IdentifierListException ("Index "+index+" is greater than size of passed block "+block.length+".");
      }
      return ret;
   }
   /**
    * Sets an integer in a block.
    */
   protected void setIntInBlock (byte[] block, int index, int value){
      // No bounds check here. An index past the block raises ArrayIndexOutOfBoundsException, not
      // IdentifierListException.
      IntToBytes.intToBytes(value, fourBytes);
      block[index*4 + 0] = fourBytes[0];
      block[index*4 + 1] = fourBytes[1];
      block[index*4 + 2] = fourBytes[2];
      block[index*4 + 3] = fourBytes[3];
   }

   protected void loadTopLevelPointers () throws IdentifierListException{
   	try{
	      SimpleFileSystemHandle handle = sfs.openFile ("SimpleFileSystemIntIdentifierListStore.toplevel");
	      try{
	      	// The array is sized from the whole file, so the record count is the file length
	      	// divided by 12.
	      	topLevelPointers = new byte[sfs.size(handle)];
  	      	sfs.read(handle, topLevelPointers);
      	}finally{
	      	sfs.closeFile(handle);
      	}

	      topLevelPointerBMM = new SimpleFileSystemBlockMapManager (sfs, "SimpleFileSystemIntIdentifierListStore.TLBMM");
	   }catch(SimpleFileSystemException e){
   		throw new IdentifierListException(e);
   	}catch(BlockMapManagerException e){
      	throw new IdentifierListException(e);
      }
  }
   protected void saveTopLevelPointers () throws IdentifierListException{
   	try{
	      SimpleFileSystemHandle handle = sfs.openFile ("SimpleFileSystemIntIdentifierListStore.toplevel");
	      try{
	      	// TODO: Create a class which keeps track of the size of the top level pointer instead of recreating it each time.
  	      	sfs.write(handle, topLevelPointers);
      	}finally{
	      	sfs.closeFile(handle);
      	}
	      // Saving the records also closes the top-level block map; only close calls this.
	      topLevelPointerBMM.close ();
   	}catch(BlockMapManagerException e){
   		throw new IdentifierListException(e);
	   }catch(SimpleFileSystemException e){
      	throw new IdentifierListException(e);
      }
  }

   /**
    * Accesses the top level block pointers array to find the first block
    * number, the size and the number of values that can be stored before allocating a new block.
    */
   protected void readTopLevelPointer (BlockChainPositions bcp, int offset){
      // each pointer consists of three, 4 byte integers.
      // capacity is the size + the free space until it is necessary to allocate more space.
      offset = offset*12;
      // First Block Number
      fourBytes[0] = topLevelPointers[offset+0];
      fourBytes[1] = topLevelPointers[offset+1];
      fourBytes[2] = topLevelPointers[offset+2];
      fourBytes[3] = topLevelPointers[offset+3];
      // The record for offset n starts at byte n*12, e.g. offset 2 covers bytes 24 to 35. Unlike
      // updateTopLevelPointer, nothing checks the offset against the array length.
      bcp.firstBlockNum = IntToBytes.bytesToInt(fourBytes);

      // Size
      fourBytes[0] = topLevelPointers[offset+4];
      fourBytes[1] = topLevelPointers[offset+5];
      fourBytes[2] = topLevelPointers[offset+6];
      fourBytes[3] = topLevelPointers[offset+7];
      bcp.size = IntToBytes.bytesToInt(fourBytes);

      // Capacity
      fourBytes[0] = topLevelPointers[offset+8];
      fourBytes[1] = topLevelPointers[offset+9];
      fourBytes[2] = topLevelPointers[offset+10];
      fourBytes[3] = topLevelPointers[offset+11];
      bcp.capacity = IntToBytes.bytesToInt(fourBytes);

   }
   /**
    * Sets the first block number, size, and capacity
    */
   protected void updateTopLevelPointer (BlockChainPositions bcp, int offset) throws IdentifierListException{
      // Negative offsets and offsets whose record would start past the array are rejected. The
      // message reports the byte position, offset*12.
      if(offset >= 0){
         offset = offset*12;
         if(offset < topLevelPointers.length){

            // First Block Number
            IntToBytes.intToBytes(bcp.firstBlockNum, fourBytes);
            topLevelPointers[offset+0] = fourBytes[0];
            topLevelPointers[offset+1] = fourBytes[1];
            topLevelPointers[offset+2] = fourBytes[2];
            topLevelPointers[offset+3] = fourBytes[3];

            // Size
            IntToBytes.intToBytes(bcp.size, fourBytes);
            topLevelPointers[offset+4] = fourBytes[0];
            topLevelPointers[offset+5] = fourBytes[1];
            topLevelPointers[offset+6] = fourBytes[2];
            topLevelPointers[offset+7] = fourBytes[3];

            // Capacity
            IntToBytes.intToBytes(bcp.capacity, fourBytes);
            topLevelPointers[offset+8] = fourBytes[0];
            topLevelPointers[offset+9] = fourBytes[1];
            topLevelPointers[offset+10] = fourBytes[2];
            topLevelPointers[offset+11] = fourBytes[3];
         }else{
            throw new IdentifierListException ("Offset "+offset+" is larger than top level pointer size "+topLevelPointers.length);
         }
      }else{
         throw new IdentifierListException ("Offset "+offset+" must be zero or greater.");
      }
   }
   /**
    * Increases the size of the top level pointer structure.
    */
   protected void allocateMoreSpaceForTopLevelPointers() throws IdentifierListException{
   	try{
	      // Allocate more space in the top level pointer structures if there is no free space.
	      int origNumBlocks = topLevelPointerBMM.getNumBlocks ();
	      // Growth starts at 8 records (96 bytes) and doubles: 8, 16, 32. Existing records are
	      // copied unchanged, so slot numbers, which serve as list identifiers, stay valid.
	      int numBlocks = 8;  // the default number of blocks
	      if(origNumBlocks > 0){
	         numBlocks = origNumBlocks*2;
	      }
	      int newSize = numBlocks*12;
	      byte newTLPointers[] = new byte[newSize];
	      Arrays.fill(newTLPointers, 0, newSize, (byte)INVALID_BLOCK_POINTER);
	      for(int i = 0; i< topLevelPointers.length; i++){
	         newTLPointers[i] = topLevelPointers[i];
	      }
	      topLevelPointers = newTLPointers;
	      topLevelPointerBMM.setNumBlocks(numBlocks);
   	}catch(BlockMapManagerException e){
      	throw new IdentifierListException(e);
     	}
   }

   /**
    * Returns a free top level pointer index.
    */
   protected int findFreeTopLevelPointer () throws IdentifierListException{
      int ret = INVALID_BLOCK_POINTER;
   	try{
	      // Find a free top level pointer to store the identifier list pointers (first level blocks) in.
	      ret = topLevelPointerBMM.getFreeBlockNum ();
	      if(ret == INVALID_BLOCK_POINTER){
	         allocateMoreSpaceForTopLevelPointers();
	         // One retry after growing. A second -1 means the map still offered no slot.
	         ret = topLevelPointerBMM.getFreeBlockNum ();
	         if(ret == INVALID_BLOCK_POINTER){
	            throw new IdentifierListException ("Could not allocate more space.");
	         }
	      }
	      // Locking keeps the slot from being handed to another list. Its index becomes the list's
	      // IntIdentifier.
	      topLevelPointerBMM.lockBlock(ret);
   	}catch(BlockMapManagerException e){
      	throw new IdentifierListException(e);
      }
   	return(ret);
   }

   /**
    * Expands the size of the database to store data.
    */
   protected void allocateMoreSpace () throws SimpleFileSystemException, BlockMapManagerException{
      int origNumBlocks = bmm.getNumBlocks ();
      // Same growth as the top-level records: 8 blocks first, then doubling.
      int numBlocks = 8;  // the default number of blocks
      if(origNumBlocks != 0){
         numBlocks = origNumBlocks*2;
      }
      bmm.setNumBlocks(numBlocks);
      byte emptyBlock[] = new byte[BYTES_PER_BLOCK];
		sfs.seek (handle, SimpleFileSystem.SEEK_END, 0);
      // One zero-filled block is written for each block number the map gained, e.g. growing from 8
      // to 16 writes 8 blocks of 16 bytes.
      for(int i = origNumBlocks; i < numBlocks; i++){   // This is a little inneficient to say the least.  A new method in SimpleFileSystem such as fill(byte in) should be implemented at some stage.
      	sfs.write (handle, emptyBlock);
   	}
   }

   protected void writeBlock (int blockNum, byte[]block) throws SimpleFileSystemException{
   	// Block n starts at byte n*16, e.g. block 5 at byte 80. Buffers are expected to be
   	// BYTES_PER_BLOCK long.
   	sfs.seek(handle, blockNum*BYTES_PER_BLOCK);
      sfs.write(handle, block);
   }
   protected void readBlock (int blockNum, byte[]block) throws SimpleFileSystemException{
   	sfs.seek(handle, blockNum*BYTES_PER_BLOCK);
      sfs.read(handle, block);
   }

   /**
    * Allocate and write a first level set of pointers for this identifier list.  Returns block number.
    */
   protected int createFirstLevelBlockPointers (int parentBlockNum) throws SimpleFileSystemException, BlockMapManagerException{
      int freeBlockNum = bmm.getFreeBlockNum();
      if(freeBlockNum == INVALID_BLOCK_POINTER){
         allocateMoreSpace ();
         freeBlockNum = bmm.getFreeBlockNum();
      }
      bmm.lockBlock(freeBlockNum);

      byte emptyBlock[] = new byte[BYTES_PER_BLOCK];
      // Every byte of the new block is (byte)INVALID_BLOCK_POINTER, so its next-link and its three
      // second-level slots start out unused.
      Arrays.fill(emptyBlock, 0, BYTES_PER_BLOCK, (byte)INVALID_BLOCK_POINTER);
      writeBlock (freeBlockNum, emptyBlock);

      if(parentBlockNum != INVALID_BLOCK_POINTER){
         byte parentBlock[] = new byte[BYTES_PER_BLOCK];
         readBlock(parentBlockNum, parentBlock);
         // Int 0 of a first-level block links to the next one, so passing the current block chains
         // the new block after it.
         setIntInBlock(parentBlock, 0, freeBlockNum);
         writeBlock (parentBlockNum, parentBlock);
      }
      return freeBlockNum;
   }

   protected int findFreeBlockPointerSpace (byte[]block, int startingIndex) throws IdentifierListException{
      int ret = INVALID_BLOCK_POINTER;
      for(int i = startingIndex; i < INTS_PER_BLOCK; i++){
         if(getIntInBlock (block, i) == INVALID_BLOCK_POINTER){

            ret = i;
            // Stops the loop at the first free slot. -1 is returned when slots startingIndex to 3
            // are all in use.
            i = INTS_PER_BLOCK;
         }
      }
      return ret;
   }

   /**
    * Allocates a second level pointer block and returns the block number.
    */
   protected int createSecondLevelBlockPointer (int firstLevelPointerBlockNum) throws IdentifierListException{
      int ret =  INVALID_BLOCK_POINTER;
   	try{
	      int freeBlockNum = bmm.getFreeBlockNum();
	      if(freeBlockNum == INVALID_BLOCK_POINTER){
	         allocateMoreSpace ();
	         freeBlockNum = bmm.getFreeBlockNum();
	      }
	      bmm.lockBlock(freeBlockNum);

	      // create a empty block for it and save.
	      byte emptyBlock[] = new byte[BYTES_PER_BLOCK];
	      Arrays.fill(emptyBlock, 0, BYTES_PER_BLOCK, (byte)INVALID_BLOCK_POINTER);

	      // insert it into the first level block pointer block.
	      byte parentBlock[] = new byte[BYTES_PER_BLOCK];
	      readBlock(firstLevelPointerBlockNum, parentBlock);
	      // Start at 1 to skip int 0, the link to the next first-level block. A full parent gets a
	      // new first-level block chained after it.
	      int index = findFreeBlockPointerSpace (parentBlock, 1);
	      if(index == INVALID_BLOCK_POINTER){  // parent block is full.

	         // create a new parent block.
	         firstLevelPointerBlockNum = createFirstLevelBlockPointers (firstLevelPointerBlockNum);
	         readBlock(firstLevelPointerBlockNum, parentBlock);
	         index = findFreeBlockPointerSpace (parentBlock, 1);
	      }
	      setIntInBlock(parentBlock, index, freeBlockNum);
	      writeBlock(firstLevelPointerBlockNum, parentBlock);

	      // Save the empty block.
	      writeBlock(freeBlockNum, emptyBlock);
	      ret = freeBlockNum;
      	}catch(SimpleFileSystemException e){
   		throw new IdentifierListException(e);
   	}catch(BlockMapManagerException e){
      	throw new IdentifierListException(e);
      }
   	return(ret);
   }

   /**
    * Allocates another datablock and inserts a pointer to it where the pointer is free or creates the pointer blocks required for this if none exist.
    */
   protected void allocateAnotherDataBlock (BlockChainPositions bcp) throws IdentifierListException{
   	try{

	      int freeBlockNum = bmm.getFreeBlockNum();
	      if(freeBlockNum == INVALID_BLOCK_POINTER){
	         allocateMoreSpace ();
	         freeBlockNum = bmm.getFreeBlockNum();
	      }
	      bmm.lockBlock(freeBlockNum);


	      // A new chain is a first-level block, a second-level block in its slot 1, and the data
	      // block in int 0 of that second-level block: 4 ints of capacity.
	      if(bcp.firstBlockNum == INVALID_BLOCK_POINTER){  // no block chain currently exists, so create it
	         bcp.firstBlockNum = createFirstLevelBlockPointers (INVALID_BLOCK_POINTER);
	         bcp.secondLevelPointerBlockNum = createSecondLevelBlockPointer(bcp.firstBlockNum);
	         readBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);
	         setIntInBlock(bcp.secondLevelPointerBlock, 0, freeBlockNum);
	         writeBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);
	         bcp.capacity += INTS_PER_DATABLOCK;
	      }else{
	         // allocate more space and insert a pointer to the new allocated space if there is space, otherwise create a second level pointer block.
	         calculateBlockChainPositions (bcp, bcp.size -1);

	         // Both offsets at 3 mean the current second-level block holds all four data pointers
	         // and the first-level block all three second-level pointers. A new first-level block
	         // is then chained through int 0 of the current one.
	         if((bcp.offsetIntoSecondLevelPointerBlock >= (INTS_PER_BLOCK-1)) && (bcp.offsetIntoFirstLevelPointerBlock >= (INTS_PER_BLOCK-1))){
	            // create a second level pointer block
	            bcp.secondLevelPointerBlockNum = createSecondLevelBlockPointer(createFirstLevelBlockPointers(bcp.firstLevelPointerBlockNum));
	            setIntInBlock(bcp.secondLevelPointerBlock, 0, freeBlockNum);
	            writeBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);
	            bcp.capacity += INTS_PER_DATABLOCK;
	         }else if(bcp.offsetIntoSecondLevelPointerBlock >= (INTS_PER_BLOCK-1)){
	            // create another second level pointer block and insert pointer to it into the current first level pointer block.
	            bcp.secondLevelPointerBlockNum = createSecondLevelBlockPointer(bcp.firstLevelPointerBlockNum);
	            readBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);
	            setIntInBlock(bcp.secondLevelPointerBlock, 0, freeBlockNum);
	            writeBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);
	            bcp.capacity += INTS_PER_DATABLOCK;
	         }else{// create another free block and add it to the current second level pointer block.
	            // The offset is below 3 here, so the slot after the last used data pointer is
	            // still free.
	            setIntInBlock(bcp.secondLevelPointerBlock, bcp.offsetIntoSecondLevelPointerBlock+1 , freeBlockNum);

	            writeBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);
	            bcp.capacity += INTS_PER_DATABLOCK;
	         }
      	}
      }catch(SimpleFileSystemException e){
   		throw new IdentifierListException(e);
   	}catch(BlockMapManagerException e){
      	throw new IdentifierListException(e);
      }
   }

   /**
    * Retrieves the set of pointers and the data block which hold the data for entry at positionInChain within the associated block chain
    */
   protected void calculateBlockChainPositions (BlockChainPositions bcp, int positionInChain) throws IdentifierListException{
   	try{

	      // Rows are bounded by capacity, not size, so get and set reach allocated slots past the
	      // last value. add relies on this to write at index size.
	      if(positionInChain < bcp.capacity){
	         bcp.dataBlockNum = INVALID_BLOCK_POINTER;
	         bcp.numFirstLevelBlocksToRead = 0;   // The number of first level blocks that must be read to access the value at an above relative row number.
	         bcp.offsetIntoFirstLevelPointerBlock = 1;  // The int offset into the first level pointer block.  We start at one because int zero provides a pointer the next first level pointer block if one exists.
	         bcp.offsetIntoSecondLevelPointerBlock = 0;
	         bcp.firstLevelPointerBlockNum = bcp.firstBlockNum;
	         bcp.secondLevelPointerBlockNum = INVALID_BLOCK_POINTER;
	         readBlock(bcp.firstLevelPointerBlockNum, bcp.firstLevelPointerBlock);

	         // Calculate the number of first level blocks to read
	         while(positionInChain >= INTS_PER_FIRST_LEVEL_BLOCK){
	            bcp.numFirstLevelBlocksToRead++;
	            positionInChain -= INTS_PER_FIRST_LEVEL_BLOCK;
	            bcp.firstLevelPointerBlockNum = getIntInBlock (bcp.firstLevelPointerBlock, 0);
	            readBlock(bcp.firstLevelPointerBlockNum, bcp.firstLevelPointerBlock);
	         }

	         // calculcate the correct first level pointer block offset
	         while(positionInChain >= INTS_PER_SECOND_LEVEL_BLOCK){
	            positionInChain -= INTS_PER_SECOND_LEVEL_BLOCK;
	            ++bcp.offsetIntoFirstLevelPointerBlock;
	         }

	         // Calculate the second level block pointer block
	         bcp.secondLevelPointerBlockNum = getIntInBlock (bcp.firstLevelPointerBlock, bcp.offsetIntoFirstLevelPointerBlock);
	         readBlock(bcp.secondLevelPointerBlockNum, bcp.secondLevelPointerBlock);

	         // Calculate the data block number
	         while(positionInChain >= (INTS_PER_DATABLOCK)){
	            positionInChain -= INTS_PER_DATABLOCK;
	            ++bcp.offsetIntoSecondLevelPointerBlock;
	         }
	         bcp.dataBlockNum = getIntInBlock (bcp.secondLevelPointerBlock, bcp.offsetIntoSecondLevelPointerBlock);
	         bcp.offsetIntoDataBlock = positionInChain;
	         // A missing data pointer leaves dataBlock unread, holding whatever it held before.
	         if(bcp.dataBlockNum != INVALID_BLOCK_POINTER){
	            readBlock(bcp.dataBlockNum, bcp.dataBlock);
	         }
	      }else{
	         throw new IdentifierListException ("Relative row number too big.");
	      }
   	}catch(SimpleFileSystemException e){
   		throw new IdentifierListException(e);
   	}
   }



   //***********************************************
   // Methods from the IdentifierListStore interface
   //***********************************************

   /**
    * Creates and returns an identifier list.
    */
   public IdentifierList createIdentifierList () throws IdentifierListException{

      BlockChainPositions bcp = new BlockChainPositions();  // reusable
      int topLevelPointerOffset = findFreeTopLevelPointer ();
      // The block chain itself is created lazily on the first add.
      bcp.firstBlockNum = INVALID_BLOCK_POINTER;
      bcp.size = 0;
      bcp.capacity = 0;
      // Overwrites whatever the reused slot held, so a new list starts with size and capacity 0.
      updateTopLevelPointer (bcp, topLevelPointerOffset);

      // The identifier is the slot index into topLevelPointers. Every operation reads size and
      // capacity from that slot.
      Identifier id = new IntIdentifier (topLevelPointerOffset);
      IdentifierList il = new IntIdentifierList (this, domImplementationIdentifier, id);

      return il;

   }

   /**
    * Returns the value store at relative row num.  Throws an IdentifierListException if the
    * relative row num is out of bounds.
    */
   public Identifier get(IdentifierList list, int relativeRowNum) throws IdentifierListException{

      BlockChainPositions bcp = new BlockChainPositions();  // reusable
      Identifier ret = null;

      int offset = ((IntIdentifier) list.getIdentifier()).getValue();
      readTopLevelPointer (bcp, offset);
      calculateBlockChainPositions (bcp, relativeRowNum);

      // Rows from size up to capacity-1 are not rejected and return whatever the data block holds.
      int val = getIntInBlock (bcp.dataBlock, bcp.offsetIntoDataBlock);

      ret = new IntIdentifier (val);

      return ret;
   }

   /**
    * sets a value but cannot increase size of list.
    */
   public void set (IdentifierList list, int relativeRowNum, Identifier ident) throws IdentifierListException{

      BlockChainPositions bcp = new BlockChainPositions();  // reusable
      int offset = ((IntIdentifier) list.getIdentifier()).getValue();
      readTopLevelPointer (bcp, offset);
      calculateBlockChainPositions (bcp, relativeRowNum);

      // set never changes size.
      int val = ((IntIdentifier) ident).getValue();
      setIntInBlock(bcp.dataBlock, bcp.offsetIntoDataBlock, val);
     try{
	      writeBlock (bcp.dataBlockNum, bcp.dataBlock);
     }catch(SimpleFileSystemException e){
   		throw new IdentifierListException(e);
      }

   }

   /**
    * Removes a value.
    */
   public void remove (IdentifierList list, int relativeRowNum) throws IdentifierListException {

      if(relativeRowNum >=0){
         BlockChainPositions bcp = new BlockChainPositions();  // reusable

         int tlpOffset = ((IntIdentifier) list.getIdentifier()).getValue();
         readTopLevelPointer (bcp, tlpOffset);

         int size = size (list);
         // A row at or past size is ignored without error.
         if((relativeRowNum >= 0) && (relativeRowNum < size)){
            // Each get and set walks the chain from the first block again, so every shifted
            // element costs two walks.
            for(int i = relativeRowNum; i < size-1; i++){
               set (list, i, get(list, i+1));
            }
            // Only size shrinks. Capacity and allocated blocks are kept, so a later add reuses
            // them.
            bcp.size -= 1;
            updateTopLevelPointer (bcp, tlpOffset);
         }

      }else{
         throw new IdentifierListException ("Index positions must be non-negative.");
      }

   }
   /**
    * Removes the first occurance of passed identifier from the list.
    */
   public void remove (IdentifierList list, Identifier element) throws IdentifierListException{
      int index = indexOf (list, element);
      // Only the first match is removed. No match leaves the list unchanged.
      if(index >= 0){
         remove (list, index);
      }
   }

   /**
    * Adds an identifier to the end of the list.
    */
   public void add(IdentifierList list, Identifier ident) throws IdentifierListException{

      BlockChainPositions bcp = new BlockChainPositions();  // reusable

      int tlpOffset = ((IntIdentifier) list.getIdentifier()).getValue();
      readTopLevelPointer (bcp, tlpOffset);

      // Room is left in the last data block, so write at index size, then count it.
      if(bcp.size < bcp.capacity){
         set (list, bcp.size, ident);
         bcp.size += 1;
         updateTopLevelPointer (bcp, tlpOffset);
      }else{
         allocateAnotherDataBlock (bcp);
         // The record must be saved before set, because set re-reads size and capacity from
         // topLevelPointers and rejects any row not below the stored capacity. With the old
         // capacity this first value would be refused.
         updateTopLevelPointer (bcp, tlpOffset);
         set (list, bcp.size, ident);
         bcp.size += 1;
         updateTopLevelPointer (bcp, tlpOffset);
      }

   }

   /**
    * Adds an identifier at the specified index in the list.
    */
   public void insert(IdentifierList list, int relativeRowNum, Identifier ident)
      throws IdentifierListException {

      int size = size (list);
      if(size > 0){
         if(relativeRowNum >= 0){
            if(relativeRowNum < size){
               // add last element at end.
               add (list, get(list, size -1));
               ++size;
               // Copy other elements forward
               for(int i = size-1; i > relativeRowNum; i--){
                  set (list, i, get(list, i-1));
               }
               set (list, relativeRowNum, ident);
            }else{
               // An index at or past the end appends instead of failing.
               add (list, ident);
            }
         }else{
            throw new IdentifierListException ("Index positions must be non-negative.");
         }
      }else{
         // On an empty list the index is not checked, and even a negative one appends.
         add (list, ident);
      }

   }

   /**
    * Returns the number of elements in the list.
    */
   public int size (IdentifierList list) throws IdentifierListException{

      BlockChainPositions bcp = new BlockChainPositions();  // reusable
      int tlpOffset = ((IntIdentifier) list.getIdentifier()).getValue();
      readTopLevelPointer (bcp, tlpOffset);
      return(bcp.size);
   }

   /**
    * Returns the first element that matches the one passed.
    */
   public int indexOf (IdentifierList list, Identifier ident) throws IdentifierListException{

      int ret = INVALID_BLOCK_POINTER;
      BlockChainPositions bcp = new BlockChainPositions();  // reusable
      int tlpOffset = ((IntIdentifier) list.getIdentifier()).getValue();
      readTopLevelPointer (bcp, tlpOffset);

      int size = size (list);
      for(int pos = 0; pos < size; pos++){
         Identifier currIdent = get (list, pos);
         // Uses Identifier.equals. Returns INVALID_BLOCK_POINTER (-1) when nothing matches.
         if(currIdent.equals(ident)){
            ret = pos;
            pos = size;
         }
      }

      return(ret);
   }

   /**
    * Saves the data to disk and closes the store.
    */
   public void close() throws IdentifierListException{
   	try{
	   	// close releases the data file, writes the top-level records, and closes both block maps.
	   	sfs.closeFile(handle);
	      saveTopLevelPointers ();
	      bmm.close();
      }catch(BlockMapManagerException e){
      	throw new IdentifierListException(e);
   	}catch(SimpleFileSystemException e){
   		throw new IdentifierListException(e);
   	}

   }
}
