package au.com.pridetra.diskDOM.identifier;

/**
 * Holds the contents of many IdentifierLists. Each list forwards its operations here and passes
 * itself as il, so il selects which stored list to work on.
 */
public interface IdentifierListStore {
	
	IdentifierList createIdentifierList() throws IdentifierListException;
	
	Identifier get(IdentifierList il, int index) throws IdentifierListException;
	
	/**
	 * Sets the identifier at the specified index to be the identifier passed in.
	 */
	void set(IdentifierList il, int index, Identifier identifier) throws IdentifierListException;
	
	/**
	 * Removes an element based on index.
	 */
	void remove(IdentifierList il, int index) throws IdentifierListException;
	
	/**
	 * Removes an identifier from the list.
	 */
	void remove(IdentifierList il, Identifier identifier) throws IdentifierListException;
	
	/**
	 * Adds an identifier to the end of the list.
	 */
	void add(IdentifierList il, Identifier identifier) throws IdentifierListException;
	
	/**
	 * Adds an identifier at position index of the IdentifierList.
	 */
	void insert(IdentifierList il, int index, Identifier identifier) throws IdentifierListException;
	
	/**
	 * Gets the number of elements in the list.
	 */
	int size(IdentifierList il) throws IdentifierListException;
	
	/**
	 * Gets the index of the object specified or -1 if it's not in the list.
	 */
	int indexOf(IdentifierList il, Identifier oValue) throws IdentifierListException;	
    
    /**
     * Releases the resources held by the store.
     */
    void close() throws IdentifierListException;
}
