package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierGenerator;
import au.com.pridetra.diskDOM.identifier.IdentifierListStore;
import au.com.pridetra.diskDOM.identifier.IdentifierStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;
import au.com.pridetra.diskDOM.stringStore.StringStore;

import org.w3c.dom.DOMImplementation;

/**
 * This is the diskDOM DOMImplementation. It uses disk storage to 
 * store the whole DOM tree. Only nodes in use 
 * are brought into memory.
 * 
 */
public interface MyDOMImplementation extends DOMImplementation
{	
	/**
	 * This method close files and connections.
	 * 
	 * @throws MyDOMImplementationException
	 */
	public void close() throws MyDOMImplementationException;
	
	/**
	 * Returns the IdentifierStore used by this DOMImplementation.
	 */
	public IdentifierStore getIdentifierStore();
	/**
	 * Returns the NodeStore used by this DOMImplementation.
	 * This is used to store and retrieve the nodes that are part
	 * of this implementation's DOM tree.
	 */
	public NodeStore getNodeStore();
	/**
	 * Returns the IdentifierListStore used by this DOMImplementation.
	 */
	public IdentifierListStore getIdentifierListStore();
	/**
	 * Returns the StringStore used by this DOMImplementation.
	 * This is used to store and retrive strings of values,
	 * names, etc.
	 */
	public StringStore getStringStore();
	
	/**
	 * Returns the Identifier of this DOMImplementation. This is
	 * used in the MyDOMImplementationManager
	 */
	public Identifier getIdentifier();
	/**
	 * This is used by the MyDOMImplementationManager. It allows a 
	 * static getInstance(Identifier) method to be exectued on the 
	 * MyDOMImplementationManager
	 */
	public void setIdentifier(Identifier identifier);
	/**
	 * Returns the IdentifierGenerator that is in use.
	 */
	public IdentifierGenerator getIdentifierGenerator();
	
	/**
	 * Returns an instance of MyDocument being managed by this DOMImplementation
	 * which corresponds to the given Identifier
	 * 
	 * @param identifier Identifier of the requested MyDocument
	 * @return instance of MyDocument being managed by this DOMImplementation
	 * which corresponds to the given Identifier
	 */
	public MyDocument getCachedDocument(Identifier identifier);
	
	/**
	 * Returns an instance of MyDocument using the given document name
	 * 
	 * @param documentName Name of the requested MyDocument
	 * @return instance of MyDocument using the given document name
	 */
	public MyDocument getDocument(String documentName) throws NodeStoreException, MyDOMImplementationException;
	
	/**
	 * Returns all the document names in this implementation.
	 * 
	 * @return a String[] of document names
	 * @throws MyDOMImplementationException If the document names cannot be read
	 */
	public String[] getDocumentNames() throws MyDOMImplementationException;
}
