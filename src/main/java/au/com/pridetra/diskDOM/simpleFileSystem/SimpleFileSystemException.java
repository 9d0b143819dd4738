/*
 * Exception for file system failures, built from a message or wrapping another throwable.
 */
package au.com.pridetra.diskDOM.simpleFileSystem;

import au.com.pridetra.diskDOM.PersistentDOMException;

public class SimpleFileSystemException extends PersistentDOMException {

	public SimpleFileSystemException(String message) {
		super(message);
	}
	
	public SimpleFileSystemException(Throwable e){
		super(e);
	}

}
