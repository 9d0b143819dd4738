package au.com.pridetra.diskDOM;

/**
 * Base exception for all persistent DOM exceptions
 * 
 */
public class PersistentDOMException extends Exception
{
	/**
	 * Common checked base, so callers can catch every diskDOM failure together.
	 */
	public PersistentDOMException(String message)
	{
		super(message);
	}
	
	public PersistentDOMException(Throwable cause)
	{
		super(cause);
	}
}
