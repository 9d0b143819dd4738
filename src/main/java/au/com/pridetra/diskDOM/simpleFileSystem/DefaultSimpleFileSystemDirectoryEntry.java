package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * A new entry owns no blocks. firstBlock starts at INVALID_BLOCK_POINTER and numBlocks at 0.
 */
public class DefaultSimpleFileSystemDirectoryEntry implements DirectoryEntry {
	public String fileName = null;
	public int position = 0;
	public int size = 0;
	public int firstBlock = DefaultSimpleFileSystem.INVALID_BLOCK_POINTER;
	public int numBlocks = 0; //the number of blocks this file uses
}
