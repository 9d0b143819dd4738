package au.com.pridetra.diskDOM;

/**
 * Some kind of exception occured in the MyNode.
 * 
 */
public class MyNodeException  extends PersistentDOMException {

	/**
	 * Checked exception carrying a message or wrapping another cause.
	 */
	public MyNodeException(String message)
	{
		super(message);
	}
	
	public MyNodeException(Throwable cause)
	{
		super(cause);
	}
}
