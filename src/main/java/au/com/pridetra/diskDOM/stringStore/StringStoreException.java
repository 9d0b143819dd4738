/*
 * Signals a string store failure, built from a message or by wrapping another exception as the
 * PersistentDOMException cause.
 */
package au.com.pridetra.diskDOM.stringStore;

import au.com.pridetra.diskDOM.PersistentDOMException;

public class StringStoreException extends PersistentDOMException
{
	public StringStoreException (String message)
	{
		super (message);
	}

	public StringStoreException (Throwable cause)
	{
		super (cause);
	}
}
