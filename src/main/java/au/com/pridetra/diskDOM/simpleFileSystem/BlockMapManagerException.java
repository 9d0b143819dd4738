package au.com.pridetra.diskDOM.simpleFileSystem;

import au.com.pridetra.diskDOM.PersistentDOMException;

/**
 * An exception related to the subsystem for allocating blocks.
 *
 */
public class BlockMapManagerException extends PersistentDOMException {
	/**
	 * Used for range and argument errors raised by the map itself.
	 */
	public BlockMapManagerException(String message){
		super(message);
	}
	
	/**
	 * Wraps a lower-level failure, such as a file system error while the map is being persisted.
	 */
	public BlockMapManagerException(Throwable e){
		super(e);
	}
}
