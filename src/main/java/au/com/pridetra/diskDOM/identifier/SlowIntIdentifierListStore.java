/*
 * Keeps any number of int lists on disk as doubly linked chains of 12-byte blocks in a block file,
 * with a bitmap in a second file marking which block numbers are in use. Each list is identified
 * by a handle block whose next field points at its first element, and that first element's
 * previous field points back at the handle. The public IdentifierListStore methods unwrap
 * IntIdentifier values and hand off to appendBlock, insertBlock, removeBlock and the index walk in
 * readBlock(int, int), all of which go through readBlock(Block) and writeBlock. The bitmap is
 * loaded by the constructor and changed in memory, and close writes it back, so close must run for
 * new allocations to persist.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

import java.io.ByteArrayOutputStream;

public class SlowIntIdentifierListStore implements IdentifierListStore {

   /**
    * Each block holds three little-endian ints in the order previous, next, value, so block n
    * starts at byte n * 12 of the block file.
    */
   protected static final int BLOCK_SIZE = 3 * 4; // 3 integers per block
   /**
    * Growth step in blocks; 128 is a multiple of 8, so each growth adds exactly 16 whole bytes to
    * blockMap.
    */
   protected static final int GROW_SIZE = 16 * 8;
   public static final int NO_VALUE = -1;
   /**
    * Stored on disk as four 0xFF bytes; getNextFreeBlockNum never returns a negative number, so -1
    * can end a chain without clashing with a real block.
    */
   public static final int NO_BLOCK = -1;
   /**
    * Handed to each IntIdentifierList that createIdentifierList builds.
    */
   protected Identifier domImplementationIdentifier = null;
   /**
    * One bit per block number, set while that block is in use; a map of length L covers blocks 0
    * to L*8-1, and it starts as whatever loadBlockMap reads, possibly nothing.
    */
   protected byte[] blockMap = new byte[0];
   protected SimpleFileSystemHandle handle = null;
   /**
    * Zero bytes appended to the block file by allocateMoreSpace: 128 blocks of 12 bytes, 1536
    * bytes in all.
    */
   protected byte[] emptyData = new byte[GROW_SIZE * BLOCK_SIZE]; // room for GROW_SIZE blocks
   /**
    * Scratch buffer shared by every field read and write, so each 4-byte transfer must finish
    * before the next conversion overwrites it.
    */
   protected byte[] fourBytes = new byte[4];
   protected SimpleFileSystem sfs = null;

   /**
    * In-memory copy of one block; only previousBlockNum, nextBlockNum and value are stored on
    * disk, while currentBlockNum is the block's position and decides where to seek.
    */
   protected class Block {
      int previousBlockNum;
      int currentBlockNum;
      int nextBlockNum;
      int value;
         
      public Block(){
         previousBlockNum = NO_BLOCK;
         currentBlockNum = NO_BLOCK;
         nextBlockNum = NO_BLOCK;
         value = NO_VALUE;
      }
   }

   /**
    * Opens the block file, then loads the bitmap; a file system failure is rethrown as
    * IdentifierListException with the same message.
    */
   public SlowIntIdentifierListStore(Identifier domImplementationIdentifier, SimpleFileSystem sfs)
         throws IdentifierListException {
      this.domImplementationIdentifier = domImplementationIdentifier;
      this.sfs = sfs;

      Exception exception = null;

      try {
         handle = sfs.openFile("SlowIntIdentifierListStore.blocks");
         loadBlockMap();
      } catch (SimpleFileSystemException e) {
         exception = e;
      }

      if (exception != null) {
         throw new IdentifierListException(exception.getMessage());
      }
   }

   /**
    * Writes the in-memory bitmap back before closing the block file; without it, blocks allocated
    * since loading would look free the next time the store is opened.
    */
   public void close() throws IdentifierListException {
      saveBlockMap();
      try {
         sfs.closeFile(handle);
      } catch (SimpleFileSystemException e) {
         throw new IdentifierListException(e.getMessage());
      }
   }

   /**
    * Reads the whole bitmap file in 1024-byte chunks until read returns zero or less, then
    * replaces blockMap with all the bytes gathered.
    */
   protected void loadBlockMap() throws IdentifierListException {
      try {
         SimpleFileSystemHandle blockMapHandle = sfs.openFile("SlowIntIdentifierListStore.blockmap");
         try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRet = sfs.read(blockMapHandle, buffer);
            while (bytesRet > 0) {
               baos.write(buffer, 0, bytesRet);
               bytesRet = sfs.read(blockMapHandle, buffer);
            }
            blockMap = baos.toByteArray();
         } finally {
            // The map file is closed even when a read fails.
            sfs.closeFile(blockMapHandle);
         }
      } catch (SimpleFileSystemException e) {
         throw new IdentifierListException(e.getMessage());
      }
   }

   /**
    * Writes the whole current map through a freshly opened handle and closes that handle even if
    * the write fails.
    */
   protected void saveBlockMap() throws IdentifierListException {
      try {
         SimpleFileSystemHandle blockMapHandle = sfs.openFile("SlowIntIdentifierListStore.blockmap");
         try {
            sfs.write(blockMapHandle, blockMap);
         } finally {
            sfs.closeFile(blockMapHandle);
         }
      } catch (SimpleFileSystemException e) {
         throw new IdentifierListException(e.getMessage());
      }
   }

   /**
    * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}, and -1 becomes four 0xFF bytes.
    */
   protected void intToBytes(int myInt, byte[] buffer) {
      buffer[0] = (byte) (myInt & 0xFF);
      buffer[1] = (byte) (myInt >> 8 & 0xFF);
      buffer[2] = (byte) (myInt >> 16 & 0xFF);
      buffer[3] = (byte) (myInt >> 24 & 0xFF);
   }

   /**
    * Inverse of intToBytes; masking each byte with 0xFF stops sign extension, so four 0xFF bytes
    * decode back to -1.
    */
   protected int bytesToInt(byte[] buffer) {
      return (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8) | ((buffer[2] & 0xFF) << 16) | ((buffer[3] & 0xFF) << 24);
   }

   /**
    * Fills previousBlockNum, nextBlockNum and value from disk for the number in currentBlockNum.
    * The block must be non-null, non-negative and set in blockMap, otherwise this throws, so free
    * or never-allocated blocks cannot be read.
    */
   protected void readBlock(Block block) throws IdentifierListException {
      if (block != null) {
         if (block.currentBlockNum >= 0) {
            if (isBlockLocked(block.currentBlockNum)) {
               try {
                  // Fields are read in the same order writeBlock writes them: previous, next,
                  // value.
                  sfs.seek(handle, block.currentBlockNum * BLOCK_SIZE);

                  sfs.read(handle, fourBytes);
                  block.previousBlockNum = bytesToInt(fourBytes);

                  sfs.read(handle, fourBytes);
                  block.nextBlockNum = bytesToInt(fourBytes);

                  sfs.read(handle, fourBytes);
                  block.value = bytesToInt(fourBytes);

               } catch (SimpleFileSystemException e) {
                  throw new IdentifierListException(e.getMessage());
               }
            } else {
               throw new IdentifierListException("Block " + block.currentBlockNum + " is not locked.");
            }
         } else {
            throw new IdentifierListException("Block number must be zero or greater - not " + block.currentBlockNum);
         }
      } else {
         throw new IdentifierListException("Passed Block is null.");
      }
   }

   /**
    * Marks the block as used in blockMap, then writes its three fields at its offset; lockBlock
    * throws for a number past the end of the map, so the number must come from getNextFreeBlockNum
    * or from an existing chain.
    */
   public void writeBlock(Block block) throws IdentifierListException {
      if (block != null) {
         lockBlock(block.currentBlockNum);

         try {
            sfs.seek(handle, block.currentBlockNum * BLOCK_SIZE);

            intToBytes(block.previousBlockNum, fourBytes);
            sfs.write(handle, fourBytes);

            intToBytes(block.nextBlockNum, fourBytes);
            sfs.write(handle, fourBytes);

            intToBytes(block.value, fourBytes);
            sfs.write(handle, fourBytes);

         } catch (SimpleFileSystemException e) {
            throw new IdentifierListException(e.getMessage());
         }
      } else {
         throw new IdentifierListException("Passed Block is null.");
      }
   }

   /**
    * A handle block keeps NO_BLOCK as previous and NO_VALUE as value; only its next field carries
    * data: the list's first element, or NO_BLOCK when the list is empty.
    */
   protected void writeHandleBlock(int handleBlockNum, int firstBlockNum) throws IdentifierListException {
      Block block = new Block();
      block.previousBlockNum = NO_BLOCK;
      block.currentBlockNum = handleBlockNum;
      block.nextBlockNum = firstBlockNum;
      block.value = NO_VALUE;

      writeBlock(block);
   }

   /**
    * Reads the handle block and returns its next field, the first element's block number or
    * NO_BLOCK for an empty list.
    */
   protected int getFirstBlockNum(int handleBlockNum) throws IdentifierListException {
      if (handleBlockNum >= 0) {
         Block block = new Block();
         block.currentBlockNum = handleBlockNum;

         readBlock(block);

         return block.nextBlockNum;
      } else {
         throw new IdentifierListException("Passed handle is invalid.");
      }
   }

   /**
    * Follows next links from the first element and returns the last block visited, or NO_BLOCK
    * when the list is empty; the cost grows with list length.
    */
   public int getLastBlockNum(int handleBlockNum) throws IdentifierListException {
      int lastBlock = NO_BLOCK;
      if (handleBlockNum >= 0) {
         Block block = new Block();
         int currentBlock = getFirstBlockNum(handleBlockNum);
         while (currentBlock != NO_BLOCK) {
            lastBlock = currentBlock;
            block.currentBlockNum = currentBlock;
            readBlock(block);
            currentBlock = block.nextBlockNum;
         }
      } else {
         throw new IdentifierListException("Passed handle is invalid.");
      }
      return lastBlock;
   }

   /**
    * Walks next links from the first element and returns the filled Block at position index, or
    * null when the list is empty or too short. For a three-element list and index 5 the loop stops
    * at i = 2 when next is NO_BLOCK; 2 != 5, so null is returned.
    */
   public Block readBlock(int handleBlockNum, int index) throws IdentifierListException {
      Block returnBlock = null;
      Block block = new Block();
      if (handleBlockNum >= 0) {
         if (index >= 0) {
            int currentBlock = getFirstBlockNum(handleBlockNum);

            if (currentBlock != NO_BLOCK) {
               int i = 0;
               block.currentBlockNum = currentBlock;
               readBlock(block);

               while (i < index && block.nextBlockNum != NO_BLOCK) {
                  i++;
                  block.currentBlockNum = block.nextBlockNum;
                  readBlock(block);
               }

               if (i == index) {
                  returnBlock = block;
               }
            }

         } else {
            throw new IdentifierListException("Passed index must be >= 0.");
         }

      } else {
         throw new IdentifierListException("Passed handle is invalid.");
      }

      return returnBlock;
   }

   /**
    * The free number is only chosen here, not marked; it becomes used when writeBlock runs below,
    * so no other allocation may happen in between or the same number would be handed out twice.
    */
   protected void appendBlock(int handleBlockNum, int value) throws IdentifierListException {
      Block block = new Block();

      block.currentBlockNum = getNextFreeBlockNum();
      block.value = value;

      int lastBlock = getLastBlockNum(handleBlockNum);

      // Non-empty list: the new block is linked after the current last block, in both directions.
      if (lastBlock != NO_BLOCK) {
         Block lastBlockRead = new Block();
         lastBlockRead.currentBlockNum = lastBlock;

         readBlock(lastBlockRead);
         lastBlockRead.nextBlockNum = block.currentBlockNum;
         block.previousBlockNum = lastBlock;

         writeBlock(block);
         writeBlock(lastBlockRead);

      } else {
         // Empty list: the first element's previous field points at the handle block, which lets
         // insertBlock and removeBlock relink the handle when element 0 changes.
         block.previousBlockNum = handleBlockNum;

         writeBlock(block);
         writeHandleBlock(handleBlockNum, block.currentBlockNum);
      }

   }

   /**
    * Puts the value in so that it becomes element index, moving the old element and those after it
    * one place on; when index is at or past the end it appends instead.
    */
   protected void insertBlock(int handleBlockNum, int index, int value) throws IdentifierListException {
      if (index >= 0) {
         Block block = new Block();

         block.currentBlockNum = getNextFreeBlockNum();
         block.value = value;

         Block blockRead = readBlock(handleBlockNum, index);

         if (blockRead != null) {
            // For index 0 the previous block is the handle block itself, so the handle's next
            // field is the one redirected to the new block.
            if (blockRead.previousBlockNum != NO_BLOCK) {
               Block previousBlock = new Block();

               previousBlock.currentBlockNum = blockRead.previousBlockNum;
               readBlock(previousBlock);

               block.nextBlockNum = blockRead.currentBlockNum;
               block.previousBlockNum = previousBlock.currentBlockNum;

               blockRead.previousBlockNum = block.currentBlockNum;
               previousBlock.nextBlockNum = block.currentBlockNum;
               // writeBlock below sets these map bits again, so both blocks remain marked as used.
               unLockBlock(previousBlock.currentBlockNum);
               unLockBlock(blockRead.currentBlockNum);

               // These three writes link previous, new and old element together in both
               // directions.
               writeBlock(block);
               writeBlock(previousBlock);
               writeBlock(blockRead);
            }
         } else {
            // Index at or past the end: same steps as appendBlock, including the empty-list case
            // where the handle block is updated.
            int lastBlock = getLastBlockNum(handleBlockNum);
            if (lastBlock != NO_BLOCK) {
               Block lastBlockRead = new Block();
               lastBlockRead.currentBlockNum = lastBlock;

               readBlock(lastBlockRead);
               lastBlockRead.nextBlockNum = block.currentBlockNum;
               block.previousBlockNum = lastBlock;
               unLockBlock(lastBlockRead.currentBlockNum);

               writeBlock(block);
               writeBlock(lastBlockRead);

            } else {
               block.previousBlockNum = handleBlockNum;

               writeBlock(block);
               writeHandleBlock(handleBlockNum, block.currentBlockNum);
            }
         }
      } else {
         throw new IdentifierListException("Passed index must be >= 0, not " + index + ".");
      }
   }

   /**
    * Unlinks the element at index, if there is one; an index past the end changes nothing.
    */
   protected void removeBlock(int handleBlockNum, int index) throws IdentifierListException {
      if (index >= 0) {
         if (handleBlockNum >= 0) {
            Block blockRead = readBlock(handleBlockNum, index);
            if (blockRead != null) {
               // Clearing the bit frees this block number for getNextFreeBlockNum; its bytes on
               // disk stay until the number is reused.
               unLockBlock(blockRead.currentBlockNum);
               // Element with a successor: its predecessor and successor are joined. For element 0
               // the predecessor is the handle block, so the handle then points at the second
               // element.
               if (blockRead.previousBlockNum != NO_BLOCK && blockRead.nextBlockNum != NO_BLOCK) {
                  Block previous = new Block();
                  Block next = new Block();

                  previous.currentBlockNum = blockRead.previousBlockNum;
                  next.currentBlockNum = blockRead.nextBlockNum;
                  readBlock(previous);
                  readBlock(next);
                  previous.nextBlockNum = next.currentBlockNum;
                  next.previousBlockNum = previous.currentBlockNum;
                  unLockBlock(previous.currentBlockNum);
                  unLockBlock(next.currentBlockNum);

                  writeBlock(previous);
                  writeBlock(next);

               } else if (blockRead.previousBlockNum != NO_BLOCK) {
                  Block previous = new Block();
                  previous.currentBlockNum = blockRead.previousBlockNum;

                  readBlock(previous);
                  previous.nextBlockNum = NO_BLOCK;
                  unLockBlock(previous.currentBlockNum);

                  writeBlock(previous);
               }
            }
         } else {
            throw new IdentifierListException("Passed handle is invalid.");
         }
      } else {
         throw new IdentifierListException("Passed index must be >= 0, not " + index + ".");
      }
   }

   /**
    * Block 19 maps to byte 2, bit 3, mask 0x08; numbers past the map throw rather than growing it.
    */
   protected void lockBlock(int blockNumber) throws IdentifierListException {
      if (blockNumber < blockMap.length * 8) {
         int byteNum = blockNumber / 8;
         int bitNum = blockNumber % 8;

         byte lockByte = (byte) (1 << bitNum);
         lockByte = (byte) (blockMap[byteNum] | lockByte);

         blockMap[byteNum] = lockByte;
      } else {
         throw new IdentifierListException("Block " + blockNumber + " is out of range.");
      }
   }

   /**
    * Uses the same byte and bit as lockBlock; numbers past the map are ignored.
    */
   protected void unLockBlock(int blockNumber) {
      if (blockNumber < blockMap.length * 8) {
         int byteNum = blockNumber / 8;
         int bitNum = blockNumber % 8;

         byte lockByte = (byte) (1 << bitNum);
         lockByte = (byte) (blockMap[byteNum] - lockByte);

         blockMap[byteNum] = lockByte;
      }
   }

   /**
    * Numbers beyond the map report false, so readBlock rejects them as not locked.
    */
   protected boolean isBlockLocked(int blockNumber) {
      boolean blockLocked = false;

      if (blockNumber < blockMap.length * 8) {
         int byteNum = blockNumber / 8;
         int bitNum = blockNumber % 8;

         byte lockByte = (byte) (1 << bitNum);

         if ((blockMap[byteNum] & lockByte) != 0) {
            blockLocked = true;
         }
      }

      return blockLocked;
   }

   /**
    * Appends 128 zeroed blocks at the current end of the block file and widens the map by 16 zero
    * bytes, copying the old bytes so used blocks stay marked.
    */
   protected void allocateMoreSpace() throws IdentifierListException {
      try {
         int fileSize = sfs.size(handle);

         // start at the end.
         sfs.seek(handle, fileSize);

         sfs.write(handle, emptyData);

         // one map bit per new block
         byte[] tempBlockMap = new byte[blockMap.length + GROW_SIZE / 8];
         for (int i = 0; i < blockMap.length; i++) {
            tempBlockMap[i] = blockMap[i];
         }
         blockMap = tempBlockMap;

      } catch (SimpleFileSystemException e) {
         throw new IdentifierListException(e.getMessage());
      }
   }

   /**
    * Returns the lowest block number whose map bit is clear, without marking it. A byte equal to
    * -1 has all eight bits set and is skipped; for a map {-1, -1, 0x07}, byte 2 is the first
    * candidate and bit 3 is its lowest clear bit, giving 2 * 8 + 3 = 19.
    */
   public int getNextFreeBlockNum() throws IdentifierListException {
      int nextBlock = NO_BLOCK;

      for (int i = 0; i < blockMap.length; i++) {
         if (blockMap[i] != -1) {
            nextBlock = i * 8;
            byte checkByte = blockMap[i];

            if ((checkByte & 1) == 0) {
               nextBlock += 0;
            } else if ((checkByte & 2) == 0) {
               nextBlock++;
            } else if ((checkByte & 4) == 0) {
               nextBlock += 2;
            } else if ((checkByte & 8) == 0) {
               nextBlock += 3;
            } else if ((checkByte & 16) == 0) {
               nextBlock += 4;
            } else if ((checkByte & 32) == 0) {
               nextBlock += 5;
            } else if ((checkByte & 64) == 0) {
               nextBlock += 6;
            } else if ((checkByte & 128) == 0) {
               nextBlock += 7;
            }
            // Ends the scan at the first byte that has a free bit.
            i = blockMap.length;
         }
      }

      // Every bit was set, or the map is empty: grow, then search again; the new bytes are all
      // zero, so the second call finds the first new block without growing again.
      if (nextBlock == NO_BLOCK) {
         allocateMoreSpace();
         nextBlock = getNextFreeBlockNum();
      }
      return nextBlock;
   }

   /**
    * Allocates and writes an empty handle block; that block's number, wrapped in an IntIdentifier,
    * is the list's identity in every later call.
    */
   public IdentifierList createIdentifierList() throws IdentifierListException {
      IntIdentifier retIdentifier = null;

      int handleBlockNum = getNextFreeBlockNum();
      writeHandleBlock(handleBlockNum, NO_BLOCK);

      retIdentifier = new IntIdentifier(handleBlockNum);
      return new IntIdentifierList(this, domImplementationIdentifier, retIdentifier);
   }

   public Identifier get(IdentifierList identifierList, int index) throws IdentifierListException {
      IntIdentifier returnIdentifier = null;

      // Every public method expects the list's identifier to be the IntIdentifier made by
      // createIdentifierList and the stored identifiers to be IntIdentifiers.
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();
      Block block = readBlock(handleBlockNum, index);

      if (block != null) {
         // Returns a new IntIdentifier holding the stored int; null is returned when index is past
         // the end.
         returnIdentifier = new IntIdentifier(block.value);
      }

      return returnIdentifier;
   }

   public void remove(IdentifierList identifierList, int index) throws IdentifierListException {
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();

      removeBlock(handleBlockNum, index);
   }

   /**
    * Removes only the first matching element; an absent value leaves the list unchanged.
    */
   public void remove(IdentifierList identifierList, Identifier identifier) throws IdentifierListException {

      int index = indexOf(identifierList, identifier);

      if (index >= 0) {
         remove(identifierList, index);
      }
   }

   /**
    * Appends at the end, walking the whole chain to find the last block.
    */
   public void add(IdentifierList identifierList, Identifier identifier) throws IdentifierListException {
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();

      appendBlock(handleBlockNum, ((IntIdentifier) identifier).getValue());
   }

   public void insert(IdentifierList identifierList, int index, Identifier identifier) throws IdentifierListException {
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();

      insertBlock(handleBlockNum, index, ((IntIdentifier) identifier).getValue());
   }

   /**
    * Replaces by removing and then inserting at the same index. If index was the last position, it
    * is past the end after the removal, so insertBlock appends and the value lands in the same
    * place. Nothing happens when index is past the end.
    */
   public void set(IdentifierList identifierList, int index, Identifier identifier) throws IdentifierListException {
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();
      int valueToChange = ((IntIdentifier) identifier).getValue();
      Block block = readBlock(handleBlockNum, index);

      if (block != null) {
         remove(identifierList, index);
         insert(identifierList, index, identifier);
      }
   }

   public int size(IdentifierList identifierList) throws IdentifierListException {
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();
      int count = 0;

      Block block = new Block();
      block.currentBlockNum = getFirstBlockNum(handleBlockNum);

      // Counts blocks along the chain from the first element; an empty list gives 0.
      while (block.currentBlockNum != NO_BLOCK) {
         readBlock(block);
         block.currentBlockNum = block.nextBlockNum;
         count++;
      }

      return count;
   }

   /**
    * Returns the position of the first element equal to the given value, or -1 when none matches.
    */
   public int indexOf(IdentifierList identifierList, Identifier identifier) throws IdentifierListException {
      int handleBlockNum = ((IntIdentifier) identifierList.getIdentifier()).getValue();
      int valueToCheck = ((IntIdentifier) identifier).getValue();
      int itemIndex = -1;
      int index = 0;

      Block block = new Block();
      block.currentBlockNum = getFirstBlockNum(handleBlockNum);

      if (block.currentBlockNum != NO_BLOCK) {
         readBlock(block);
         // Each pass reads the block it is leaving, so value lags one step behind currentBlockNum.
         // For values [5, 7, 9] and target 7: the first read gives 5; pass one rereads the first
         // element, moves on and counts index 1; pass two reads 7, moves on and does not count;
         // the loop then stops with index 1. An absent value ends with NO_BLOCK and an unequal
         // value, giving -1.
         while (block.currentBlockNum != NO_BLOCK && block.value != valueToCheck) {
            readBlock(block);
            block.currentBlockNum = block.nextBlockNum;
            if (block.value != valueToCheck) {
               index++;
            }
         }
         if (block.value == valueToCheck) {
            itemIndex = index;
         }
      }

      return itemIndex;
   }
}
