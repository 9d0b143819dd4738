package au.com.pridetra.diskDOM.simpleFileSystem;

/**
 * A directory entry in the directory record of the SFS.
 * Provides all the details about a file stored within the directory record.
 *
 */
public interface DirectoryEntry {
	
}
