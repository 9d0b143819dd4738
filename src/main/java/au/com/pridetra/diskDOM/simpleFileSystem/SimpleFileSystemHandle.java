package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * Represents a file handle to a file retrieved with SimpleFileSystem.openFile.
 * All public operations on a SimpleFileSystem file take a current file handle.
 *
 */
public interface SimpleFileSystemHandle {
	
}
