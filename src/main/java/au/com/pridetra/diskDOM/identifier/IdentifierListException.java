/*
 * Thrown for IdentifierList failures, either from a message or wrapping an underlying cause.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.PersistentDOMException;

public class IdentifierListException extends PersistentDOMException {

	public IdentifierListException(String msg) {
		super(msg);
	}

	public IdentifierListException(Throwable t) {
		super(t);
	}
}
