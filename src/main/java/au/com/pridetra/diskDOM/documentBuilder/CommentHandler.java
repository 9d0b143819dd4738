package au.com.pridetra.diskDOM.documentBuilder;

/**
 * Interface to mark that a class supports notification of a Comment node being
 * processed.
 */

public interface CommentHandler
{
	/**
	 * Method called when a Comment node has been processed
	 * 
	 * @param data		contents of the comment
	 */
	public void comment(String data);


}
