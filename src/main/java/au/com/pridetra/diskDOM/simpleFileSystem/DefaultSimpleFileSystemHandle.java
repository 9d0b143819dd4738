package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * The handle holds nothing but the entry. The file's details live in the directory entry.
 */
public class DefaultSimpleFileSystemHandle implements SimpleFileSystemHandle {
	//a file handle contains a reference to the directory entry for the file
	public DefaultSimpleFileSystemDirectoryEntry directoryEntry = null;
}
