package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * Persists  the block map in a permantent blob in a SimpleFileSystem.
 * 
 */
public class SimpleFileSystemBlockMapManager extends DefaultBlockMapManager {
	protected String fileName = null;
	protected SimpleFileSystem sfs = null;
	
	/**
	 * Loads the map from the named file, creating the file if it does not exist.
	 */
	public SimpleFileSystemBlockMapManager(SimpleFileSystem sfs,String filename) throws SimpleFileSystemException, BlockMapManagerException{
		super();
		this.fileName = filename;
		this.sfs = sfs;
		//read the file or create it
		SimpleFileSystemHandle fh = sfs.openFile(filename);
		try {
			// The map is exactly the file's bytes. A newly created empty file gives a map of 0
			// blocks.
			blockMap = new byte[sfs.size(fh)];
			sfs.read(fh,blockMap);
		}finally{
			// The handle is closed even when the size or read call fails.
			sfs.closeFile(fh);
		}
	}
	
	public void close() throws BlockMapManagerException {
		super.close();
		//write the file
		try {
			//delete the old file
			sfs.deleteFile(fileName);
			//create the file
			byte[] newBlockMapFile = new byte[blockMap.length];
			// The file is deleted and rebuilt so its length matches the current map, which may
			// have shrunk. It is written as zeros first, then the seek returns to the start and
			// the map overwrites it.
			SimpleFileSystemHandle fh = sfs.openFile(fileName);
			try{
				//fill the file with zero bytes
				sfs.write(fh,newBlockMapFile);
				//now write the contents
				sfs.seek(fh,SimpleFileSystem.SEEK_START,0);
				sfs.write(fh,blockMap);
			}finally{
				sfs.closeFile(fh);
			}
			
			
		} catch (SimpleFileSystemException e) {
			// A file system failure surfaces to callers as BlockMapManagerException.
			throw new BlockMapManagerException(e);
		}
	}
	
}
