/*
 * Checked exception holding only a message, declared by BlockIO reads, writes, resizing, flush and
 * close.
 */
package au.com.pridetra.diskDOM.simpleFileSystem;

public class BlockIOException extends Exception {

	public BlockIOException(String message) {
		super(message);
	}

}
