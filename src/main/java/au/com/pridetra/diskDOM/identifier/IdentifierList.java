package au.com.pridetra.diskDOM.identifier;

import java.io.Serializable;

/**
 * Simple list interface to allow pushing and popping of Identifiers to be stored.
 */
public interface IdentifierList extends Serializable {
	
	/**
	 * Indicates that the access/management of this list happens through an IdentifierListStore.  To use the IdentifierList
	 * you must call the init method to set up a store and prepare for access.
	 */
	void init() throws IdentifierListException;
	
	/**
	 * Returns the identifier that names this list itself, not one of its elements. In an
	 * implementation backed by an IdentifierListStore, the other methods need init to have run
	 * first, because the store is looked up rather than kept with the list.
	 */
	Identifier getIdentifier();
	
	/**
	 * Returns the identifier at the specified index.
	 */
	Identifier get(int index) throws IdentifierListException;
	
	/**
	 * Sets the identifier at the specified index to be the identifier passed in.
	 */
	void set(int index, Identifier identifier) throws IdentifierListException;
	
	/**
	 * Adds an identifier to the end of the list.
	 */
	void add(Identifier identifier) throws IdentifierListException;
	
	/**
	 * Removes an identifier from the list.
	 */
	void remove(Identifier identifier) throws IdentifierListException;
	
	/**
	 * Removes an element based on index.
	 */
	void remove(int index) throws IdentifierListException;
	
	/**
	 * Adds an identifier at position index of the IdentifierList.
	 */
	void insert(int index, Identifier identifier) throws IdentifierListException;
	
	/**
	 * Gets the number of elements in the list.
	 */
	int size() throws IdentifierListException;
	
	/**
	 * Gets the index of the object specified or -1 if it's not in the list.
	 */
	int indexOf(Identifier oValue) throws IdentifierListException;
}
