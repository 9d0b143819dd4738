package au.com.pridetra.diskDOM.documentBuilder;

/**
 * Interface to mark that a class supports notification of an EntityReference
 * node being processed.
 */

public interface EntityHandler
{
	/**
	 * Method called when an EntityReference node has been processed
	 * 
	 * @param name			name of the entity reference
	 */
	public void entity(String name);


}
