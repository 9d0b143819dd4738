package au.com.pridetra.diskDOM;

/**
 * Some kind of exception from the DOM implementation
 * 
 */
public class MyDOMImplementationException extends PersistentDOMException {

	/**
	 * Checked exception carrying a message or wrapping another cause.
	 */
	public MyDOMImplementationException(String explanation)
	{
		super(explanation);
	}
	
	public MyDOMImplementationException(Throwable cause)
	{
		super(cause);
	}
}
