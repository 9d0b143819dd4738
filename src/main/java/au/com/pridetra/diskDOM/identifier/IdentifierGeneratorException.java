/*
 * Thrown for IdentifierGenerator failures, either from a message or wrapping an underlying cause.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.PersistentDOMException;

public class IdentifierGeneratorException extends PersistentDOMException {

	public IdentifierGeneratorException(String msg) {
		super(msg);
	}

	public IdentifierGeneratorException(Throwable t) {
		super(t);
	}
}
