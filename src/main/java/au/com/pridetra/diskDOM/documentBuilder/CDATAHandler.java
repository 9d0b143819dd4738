package au.com.pridetra.diskDOM.documentBuilder;

/**
 * Interface to mark that a class supports notification of a CDATASection node
 * being processed.
 */

public interface CDATAHandler
{
	/**
	 * Method called when a CDATASection node has been processed
	 * 
	 * @param data		contents of the CDATASection node
	 */
	public void cdata(String data);


}
