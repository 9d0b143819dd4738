/*
 * A NodeList view over an IdentifierList: item finds the identifier at a position and loads that
 * node from the NodeStore, and getLength reports the list's size. Errors from either store are
 * handed to ErrorHandler.throwException.
 */
package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.ErrorHandler;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;
import au.com.pridetra.diskDOM.nodeStore.NodeStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList implementation that has an IdentifierList
 * to store NodeIdentifiers.
 * 
 */
public class IdentifierListNodeList implements NodeList {

	protected IdentifierList identifierList = null;
	protected NodeStore nodeStore = null;
	
	public IdentifierListNodeList(IdentifierList identifierList, NodeStore nodeStore)
	{
		super();
		this.identifierList = identifierList;
		this.nodeStore = nodeStore;
	}

	/**
	 * @return The IdentifierList that is being decorated
	 */
	public IdentifierList getIdentifierList()
	{
		// The same list this NodeList reads from, so changes made through it show in later item
		// and getLength calls.
		return this.identifierList;
	}
	
	// NodeList implementation
	
	public Node item(int index)
	{
		Node node = null;
		
		try
		{
			// The list holds only identifiers, so each call loads the node again from the store.
			Identifier id = this.identifierList.get(index);
			node = this.nodeStore.loadNode(id);
		}
		catch(IdentifierListException idle)
		{
			ErrorHandler.throwException(idle);
		}
		catch(NodeStoreException nse)
		{
			ErrorHandler.throwException(nse);
		}
				
		return node;
	}

	public int getLength()
	{
		int length = 0;
		
		try
		{
			// Read on every call rather than cached.
			length = this.identifierList.size();
		}
		catch(IdentifierListException idle)
		{
			ErrorHandler.throwException(idle);
		}

		return length;
	}
}
