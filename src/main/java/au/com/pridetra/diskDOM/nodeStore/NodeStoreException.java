/*
 * Reports node store failures as a PersistentDOMException, carrying either a message or the
 * underlying cause.
 */
package au.com.pridetra.diskDOM.nodeStore;

import au.com.pridetra.diskDOM.PersistentDOMException;

public class NodeStoreException extends PersistentDOMException
{
	public NodeStoreException(String msg)
	{
		super(msg);
	}
	public NodeStoreException(Throwable e)
	{
		super(e);
	}
}
