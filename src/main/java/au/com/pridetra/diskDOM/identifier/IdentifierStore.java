package au.com.pridetra.diskDOM.identifier;

/**
 * Slot storage for identifiers. appendIdentifier allocates a slot and returns its key,
 * setIdentifier overwrites that slot, and getIdentifier reads it back. A stored null is returned
 * as null.
 */
public interface IdentifierStore {

    /**
     * Allocates some storage to store an identifier and returns an IdentifierIdentifier
     * that is able to store the Identifier passed in.  However, if you pass in
     * a null value, the IdentifierStore will be setup to reply that it had stored a
     * null value and the same value returned for that identifier.
     */
	IdentifierIdentifier appendIdentifier(Identifier i) throws IdentifierStoreException;

	/**
	 * Takes an IdentifierIdentifier and stores the Identifier passed in against this
	 * IdentifierIdentifier.
	 */
	void setIdentifier(IdentifierIdentifier id, Identifier i) throws IdentifierStoreException;
	
	/**
	 * Gets the Identifier that was added using the IdentifierIdentifier specified
	 * via one of the appendIdentifier method calls on IdentifierStore.
	 */
	Identifier getIdentifier(IdentifierIdentifier id) throws IdentifierStoreException;

	/**
	 * Releases the resources held by the store.
	 */
	void close() throws IdentifierStoreException;
}
