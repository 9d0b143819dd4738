/*
 * Thrown for IdentifierStore failures, either from a message or wrapping an underlying cause.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.PersistentDOMException;

public class IdentifierStoreException extends PersistentDOMException {

	public IdentifierStoreException(String msg) {
		super(msg);
	}

	public IdentifierStoreException(Throwable t) {
		super(t);
	}
}
