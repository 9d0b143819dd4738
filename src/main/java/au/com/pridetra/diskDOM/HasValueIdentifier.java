package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;

/**
 * This class should be implemented by {@link MyNode}s that
 * have a value.
 * 
 */
public interface HasValueIdentifier
{	
	/**
	 * Returns the Identifier that points to the value String in the StringStore.
	 * 
	 * @return The Identifier that points to the value String in the StringStore.
	 */
	public Identifier getValueIdentifier();
	
}
