package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * File operations over blocks. Every per-file call takes a handle obtained from openFile.
 */
public interface SimpleFileSystem {
	/**
	 * Values for the whence argument of seek.
	 */
	public static final int SEEK_START = 1;
	public static final int SEEK_END = 2;
	public static final int SEEK_RELATIVE = 3;
	
	/**
	 * Removes the named file from the file system.
	 */
	public void deleteFile(String filename) throws SimpleFileSystemException;
	
	/**
	 * @param filename The name of the file to open. If this file doesn't exist, create it.
	 * @throws SimpleFileSystemException
	 */
	public SimpleFileSystemHandle openFile(String filename) throws SimpleFileSystemException;
	/**
	 * Releases a handle obtained from openFile.
	 */
	public void closeFile(SimpleFileSystemHandle fileToClose) throws SimpleFileSystemException;
	/**
	 * Closes the whole file system.
	 */
	public void close() throws SimpleFileSystemException;
	
	/**
	 * @param file The file to get the size of.
	 * @return The number of bytes in the file
	 */
	public int size(SimpleFileSystemHandle file) throws SimpleFileSystemException;
	
	/**
	 * Seeks to a location in the file.
	 * 
	 * @param fileToSeekIn the file we are seeking in
	 * @param whence - see SEEK_START, SEEK_END, SEEK_RELATIVE
	 * @param bytesToSeek The number of bytes to seek.
	 */
	public void seek(SimpleFileSystemHandle fileToSeekIn,int whence,int bytesToSeek) throws SimpleFileSystemException;
	
	/**
	 * @param fileToSeekIn the file we are seeking in
	 * @param pos The offset to seek to. It is assumed to be from the start of the file.
	 */
	public void seek(SimpleFileSystemHandle fileToSeekIn,int pos) throws SimpleFileSystemException;
	
	/**
	 * @param fileToRead the file to read from.
	 * @param readBuffer the buffer to read the data into.
	 * @return the number of bytes read from the file.
	 * @throws SimpleFileSystemException
	 */
	public int read(SimpleFileSystemHandle fileToRead,byte [] readBuffer) throws SimpleFileSystemException;
	
	/**
	 * @param fileToWriteTo
	 * @param dataToWrite the data to write to the file.
	 * @throws SimpleFileSystemException
	 */
	public void write(SimpleFileSystemHandle fileToWriteTo,byte [] dataToWrite) throws SimpleFileSystemException;
	
	/**
	 * Lets a caller test for a file without openFile creating it as a side effect.
	 */
	public boolean doesFileExist(String filename) throws SimpleFileSystemException;
}
