package au.com.pridetra.diskDOM.stringStore;

import au.com.pridetra.diskDOM.identifier.Identifier;

/**
 * Provides the interface for a StringStore.  A StringStore is
 * a very simple storage place for 'large' Strings.  An identifier is returned
 * when a string is appended to the store.  The identifier is then used when
 * access to the string is requested.
 */
public interface StringStore
{
	/**
	 * Appends the given string to the StringStore and returns the Identifier
	 * for that string.  The Identifier can be used to retrieve the string 
	 * from the store at any point.
	 * @param string The string to append.
	 * @return the Identifier for the string.
	 * @throws StringStoreException If there is an error storing the string.
	 */
	public Identifier appendString (String string)
		throws StringStoreException;
		
	/**
	 * Sets the value of the string specified by the Identifier.  If the string
	 * is already appended to the store then the old string is overwritten by 
	 * the new given string.
	 * @param identifier The Identifier of the string to set.
	 * @param string The string to set the stored string to.
	 * @throws StringStoreException If there is an error storing the string.
	 */
	public void setString (Identifier identifier, String string)
		throws StringStoreException;
	
	/**
	 * Retrieves the string associated with the Identifier that is in the
	 * store.
	 * @param identifier The Identifier of the string to retrieve.
	 * @return The string associated with the Identifier.
	 * @throws StringStoreException If there is an error retrieving the string.
	 */
	public String getString (Identifier identifier)
		throws StringStoreException;

	/**
	 * Closes the store.  No access to the store can be made after calling this 
	 * method.
	 * @throws StringStoreException If there is an error closing the store.
	 */
	public void close ()
		throws StringStoreException;

}
