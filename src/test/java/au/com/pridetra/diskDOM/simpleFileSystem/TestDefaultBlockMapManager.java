package au.com.pridetra.diskDOM.simpleFileSystem;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * JUnit test cases for the {@link DefaultBlockMapManager}.
 */
public class TestDefaultBlockMapManager extends TestCase {
	/**
	 * The block map manager instance.
	 */
	protected BlockMapManager bmm = null;
	
	/**
	 * Creates a new test with the given name.
	 */
	public TestDefaultBlockMapManager(String name) {
		super(name);
	}

	/**
	 * Sets up the test case.  Creates a new block map manager @ 1024 blocks.
	 */
	public void setUp() throws Exception {
		bmm = new DefaultBlockMapManager();
		// Every loop below runs block numbers 0 to 1023, so they stay within this count.
		bmm.setNumBlocks(1024);
	}

	/**
	 * Closes the block map manager.
	 */
	public void tearDown() throws Exception {
		bmm.close();
	}

	/**
	 * Tests locking and unlocking the different blocks using different
	 * patterns.  Each of these patterns (including the state of the
	 * previous steps) are used in the following steps.  Each of the
	 * operations are checked to determine whether they have been
	 * performed.
	 * <pre>
	 * Step A - Locks all blocks.
	 * Step B - Unlocks all blocks 
	 * Step C - Locks even blocks - unlocks odd blocks.
	 * Step D - Locks the first block of every 4, unlocks the next 3.
	 * Step E - Unlocks the first block of every 4, locks the next 3.
	 * </pre>
	 */
	public void testLockingAndUnlockingBlocks ()
		throws Exception
	{
		boolean isLocked1;
		boolean isLocked2;
		boolean isLocked3;
		boolean isLocked4;
		// Failures are collected rather than asserted at once, so every failing block number is
		// printed before the single assertion at the end.
		boolean doesPass = true;		
		
		for (int blockNum = 0; blockNum < 1024; blockNum++) {
			bmm.lockBlock(blockNum);
		}
		
		// Checks all blocks are locked
		for (int blockNum = 0; blockNum < 1024; blockNum++) {
			if (!bmm.isBlockLocked(blockNum)) {
				System.out.println("A   " + blockNum);
				doesPass = false;
			}
		}

		for (int blockNum = 0; blockNum < 1024; blockNum++) {
			bmm.unlockBlock(blockNum);
		}

		// Checks all blocks are unlocked
		for (int blockNum = 0; blockNum < 1024; blockNum++) {
			if (bmm.isBlockLocked(blockNum)) {
				System.out.println("B   " + blockNum);
				doesPass = false;
			}
		}

		// Checks all the even blocks are locked and the odd blocks are not.
		for (int blockNum = 0; blockNum < 1024; blockNum += 2) {
			// Odd blocks were already unlocked in step B. Unlocking them again checks that
			// unlocking an unlocked block leaves it unlocked.
			bmm.lockBlock(blockNum);
			bmm.unlockBlock(blockNum + 1);
		}

		for (int blockNum = 0; blockNum < 1024; blockNum += 2) {
			isLocked1 = bmm.isBlockLocked(blockNum);
			isLocked2 = bmm.isBlockLocked(blockNum + 1);

			if (!isLocked1 || isLocked2) {
				System.out.println("C   " + blockNum);
				doesPass = false;
			}
		}

		// Checks the first block of every four is locked and the next three are not
		for (int blockNum = 0; blockNum < 1024; blockNum += 4) {
			// Step D starts from step C's state. Block n+2 is even, so it was locked in step C and
			// must be unlocked here.
			bmm.lockBlock(blockNum);
			bmm.unlockBlock(blockNum + 1);
			bmm.unlockBlock(blockNum + 2);
			bmm.unlockBlock(blockNum + 3);
		}

		for (int blockNum = 0; blockNum < 1024; blockNum += 4) {
			isLocked1 = bmm.isBlockLocked(blockNum);
			isLocked2 = bmm.isBlockLocked(blockNum + 1);
			isLocked3 = bmm.isBlockLocked(blockNum + 2);
			isLocked4 = bmm.isBlockLocked(blockNum + 3);

			if (!isLocked1 || isLocked2 || isLocked3 || isLocked4) {
				System.out.println("D   " + blockNum);
				doesPass = false;
			}
		}

		// Checks the first block of every four is not locked and the next three are
		for (int blockNum = 0; blockNum < 1024; blockNum += 4) {
			// Step E inverts step D. Every block of each group of four changes state from the step
			// before.
			bmm.unlockBlock(blockNum);
			bmm.lockBlock(blockNum + 1);
			bmm.lockBlock(blockNum + 2);
			bmm.lockBlock(blockNum + 3);
		}

		for (int blockNum = 0; blockNum < 1024; blockNum += 4) {
			isLocked1 = bmm.isBlockLocked(blockNum);
			isLocked2 = bmm.isBlockLocked(blockNum + 1);
			isLocked3 = bmm.isBlockLocked(blockNum + 2);
			isLocked4 = bmm.isBlockLocked(blockNum + 3);

			if (isLocked1 || !isLocked2 || !isLocked3 || !isLocked4) {
				System.out.println("E   " + blockNum);
				doesPass = false;
			}
		}
		
		// Step letters in the printed lines (A to E) show which step a failing block number came
		// from.
		assertTrue(doesPass);
	}

	/**
	 * The lowest free block is found after a later block is locked or unlocked.
	 */
	public void testFreeBlockIsFirstFit ()
		throws Exception
	{
		for (int blockNum = 0; blockNum < 1024; blockNum++) {
			bmm.lockBlock(blockNum);
		}
		bmm.unlockBlock(3);
		bmm.lockBlock(1000);
		assertEquals(3, bmm.getFreeBlockNum());
		bmm.unlockBlock(1000);
		assertEquals(3, bmm.getFreeBlockNum());
	}

	/**
	 * Runs the tests in the text runner.
	 */
	public static void main(String args[]) {
		TestRunner.run(TestDefaultBlockMapManager.class);
	}
}
