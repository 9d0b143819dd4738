package au.com.pridetra.diskDOM.simpleFileSystem;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestCachedBlockIO extends TestCase {

	public TestCachedBlockIO(String name) {
		super(name);
	}

	public void testThatTheBlocksEventuallyWriteToTheRealBlockIO() throws Exception{
		
		int blocksToCache = 64;
		// A fixed path is used, so the file carries over between runs.
		String backingStoreFilename = "/tmp/TestCachedBlockIO.dat";
		BlockIO realBlockIO = new FileBlockIO(backingStoreFilename);
		// The file is grown to 1000 blocks first, so the cache's range checks accept every block
		// number.
		realBlockIO.setNumBlocks(1000);
		
		BlockIO cachedBlockIO = new CachedBlockIO(realBlockIO,blocksToCache);
		
		byte [] blockRamDest = new byte[512];
		//write 1000 blocks, each filled with its block number
		for(int i = 0;i < 1000;i++){
			// The byte value wraps every 256 blocks. Block 300 is filled with 44.
			Arrays.fill(blockRamDest,(byte)i);
			cachedBlockIO.writeBlock(i,blockRamDest);
		}
		
		boolean goodOrBad = true;
		byte [] blockToCompareTo = new byte[512];
		//do some random reading and make sure the pattern is correct
		Random r = new Random();
		for(int i = 0;i < 1000;i++){
			// Random block numbers mix cache hits and misses that need evicted blocks read back.
			int rnd = r.nextInt(1000);
			Arrays.fill(blockToCompareTo,(byte)rnd);
			cachedBlockIO.readBlock(rnd,blockRamDest);
			if(!Arrays.equals(blockRamDest,blockToCompareTo)){
				goodOrBad = false;
			}
		}
		
		//lastly do a series sequential reads and make sure the pattern is correct
		for(int i = 0;i < 1000;i++){
			Arrays.fill(blockToCompareTo,(byte)i);
			cachedBlockIO.readBlock(i,blockRamDest);
			if(!Arrays.equals(blockRamDest,blockToCompareTo)){
				goodOrBad = false;
			}
		}
		
		// Close flushes the dirty blocks, and that must happen before the file is read directly.
		cachedBlockIO.close();
		
		//now lets make sure the real block IO has all the data in it.
		if(goodOrBad){
			goodOrBad = true;
			InputStream rbio = new FileInputStream(backingStoreFilename);
			//read back the first 256 blocks from the file
			for(int i = 0;i < 256;i++){
				Arrays.fill(blockToCompareTo,(byte)i);
				rbio.read(blockRamDest);
				if(!Arrays.equals(blockRamDest,blockToCompareTo)){
					goodOrBad = false;
				}
			}
			rbio.close();
		}
		assertTrue(goodOrBad);
	}
	
	
	
	public static void main(String[] args) {
		TestRunner.run(TestCachedBlockIO.class);
	}

	/**
	 * Rewrites and rereads a few blocks through a small cache, so that blocks are evicted right
	 * after they are added, and checks every read and the flushed store against what was written.
	 */
	public void testRewritesThroughSmallCache() throws Exception{
		BlockIO realBlockIO = new RAMBlockIO();
		realBlockIO.setNumBlocks(20);
		BlockIO cachedBlockIO = new CachedBlockIO(realBlockIO,4);
		byte [][] written = new byte[20][512];
		byte [] block = new byte[512];
		Random r = new Random(1);
		for(int i = 0;i < 2000;i++){
			int blockNum = r.nextInt(20);
			if(r.nextBoolean()){
				Arrays.fill(written[blockNum],(byte)i);
				cachedBlockIO.writeBlock(blockNum,written[blockNum]);
			}else{
				cachedBlockIO.readBlock(blockNum,block);
				assertTrue(Arrays.equals(written[blockNum],block));
			}
		}
		cachedBlockIO.flush();
		for(int i = 0;i < 20;i++){
			realBlockIO.readBlock(i,block);
			assertTrue(Arrays.equals(written[i],block));
		}
	}
}
