package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.ErrorHandler;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;
import au.com.pridetra.diskDOM.nodeStore.NodeStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;

import java.io.Serializable;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Default implementation of NamedNodeMap to be used internally
 * by a Document to store Attrs, Entities and Notations.
 * 
 */
public class IdentifierListNamedNodeMap implements NamedNodeMap, Serializable
{
	/**
	 * Members are held only as identifiers, and every lookup loads each node from this store.
	 */
	protected NodeStore nodeStore = null;
	protected IdentifierList identifierList = null;
	/**
	 * Assigned as the parent identifier of every node added through setNamedItem or
	 * setNamedItemNS.
	 */
	protected Identifier parentIdentifier = null;
	protected Document ownerDocument = null;
	
	public IdentifierListNamedNodeMap(NodeStore nodeStore, IdentifierList identifierList, Identifier parentIdentifier, Document ownerDocument)
	{
		this.nodeStore = nodeStore;
		this.identifierList = identifierList;
		this.parentIdentifier = parentIdentifier;
		this.ownerDocument = ownerDocument;
	}	
	
	/**
	 * Linear scan that loads every member. With a namespaceURI the local name is compared with
	 * name, else the node name; a null namespaceURI matches any namespace. A null name always
	 * gives false.
	 */
	public boolean doesNodeExist(String namespaceURI, String name)
	{
		boolean doesNodeExist = false;
		if(name != null)
		{
			try
			{
				int size = this.identifierList.size();
				for(int i = 0; i < size; i++)
				{
					Identifier nodeIdentifier = this.identifierList.get(i);
					MyNode myNode = this.nodeStore.loadNode(nodeIdentifier);
					boolean namespaceMatches = false;
					boolean nameMatches = false;
					
					//Get the local name (the node name without a namespace) and the namespace of this node
					String myLocalName = (namespaceURI == null) ? myNode.getNodeName() : myNode.getLocalName();
					String myNamespaceURI = myNode.getNamespaceURI();
					//if namespace is not specified OR
					//if namespace is specified and myNamespaceURI matches namespace
					if(namespaceURI == null || namespaceURI.equals(myNamespaceURI))
					{
						namespaceMatches = true;
					}
					//If the name matches this nodes local name
					if(myLocalName.equals(name))
					{
						nameMatches = true;
					}
					//If both match, return true
					if(namespaceMatches == true && nameMatches == true)
					{
						doesNodeExist = true;
						// Forces the loop to end after the first match.
						i = size;
					}
				}
			}
			catch(IdentifierListException idle)
			{
				ErrorHandler.throwException(idle);
			}
			catch(NodeStoreException nse)
			{
				ErrorHandler.throwException(nse);
			}
		}
		return doesNodeExist;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, and one null with one non-null is not.
	 */
	protected boolean compareStrings(String a, String b)
	{
		boolean equals = false;
		if(a != null && b != null)
		{
			equals = a.equals(b);
		}
		else if(a == null && b == null)
		{
			equals = true;
		}
		return equals;
	}
	
	// NamedNodeMap implementation
	
	public int getLength()
	{
		int length = 0;
		
		try
		{
			length = this.identifierList.size();
		}
		catch(IdentifierListException idle)
		{
			ErrorHandler.throwException(idle);
		}
		
		return length;
	}
	
	/**
	 * Returns the first member whose node name equals name, or null when none does.
	 */
	public Node getNamedItem(String name)
	{		
		Node node = null;
		
		try
		{
			int size = this.identifierList.size();
			for(int i = 0; i < size; i++)
			{
				Identifier id = this.identifierList.get(i);
				MyNode myNode = this.nodeStore.loadNode(id);
				if(myNode.getNodeName().equals(name))
				{
					node = myNode;
					i = size;
				}
			}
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
	
	/**
	 * @see NamedNodeMap#getNamedItemNS(String, String)
	 */
	public Node getNamedItemNS(String namespaceURI, String localName)
	{
		// Both arguments go through compareStrings. A null namespace therefore matches only nodes
		// with a null namespace, unlike doesNodeExist and removeNamedItemNS, where null matches
		// any namespace.
		Node node = null;
		
		try
		{
			int size = this.identifierList.size();
			for(int i = 0; i < size; i++)
			{
				Identifier id = this.identifierList.get(i);
				MyNode myNode = this.nodeStore.loadNode(id);
				String name = myNode.getLocalName();
				boolean namespaceMatches = compareStrings(namespaceURI, myNode.getNamespaceURI());
				boolean nameMatches = compareStrings(localName, name);
				
				if(namespaceMatches && nameMatches)
				{
					node = myNode;
					i = size;
				}
			}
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
	
	public Node item(int index)
	{
		Node node = null;
		try
		{
			Identifier identifier = this.identifierList.get(index);
			node = this.nodeStore.loadNode(identifier);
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
	
	/**
	 * @see NamedNodeMap#removeNamedItem(String)
	 */
	public Node removeNamedItem(String name)
	{
		// A null namespace makes the removal match on name alone, in any namespace.
		return this.removeNamedItemNS(null, name);
	}
	/**
	 * @see NamedNodeMap#removeNamedItemNS(String, String)
	 */
	public Node removeNamedItemNS(String namespaceURI, String name)
	{
		// Removes only the first match, taking it out of the list and deleting it from the
		// NodeStore. Throws NOT_FOUND_ERR when nothing matches, which includes a null name.
		Node node = null;
		if(name != null)
		{
			try
			{
				int size = this.identifierList.size();
				for(int i = 0; i < size; i++)
				{
					Identifier nodeIdentifier = this.identifierList.get(i);
					MyNode myNode = this.nodeStore.loadNode(nodeIdentifier);
					boolean namespaceMatches = false;
					boolean nameMatches = false;
					
					//Get the local name (the node name without a namespace) and the namespace of this node
					String myLocalName = (namespaceURI == null) ? myNode.getNodeName() : myNode.getLocalName();
					String myNamespaceURI = myNode.getNamespaceURI();
					//if namespace is not specified OR
					//if namespace is specified and myNamespaceURI matches namespace
					if(namespaceURI == null || namespaceURI.equals(myNamespaceURI))
					{
						namespaceMatches = true;
					}
					//If the name matches this nodes local name
					if(myLocalName.equals(name))
					{
						nameMatches = true;
					}
					//If both match, remove the node
					if(namespaceMatches == true && nameMatches == true)
					{
						node = myNode;
						// The loop is ended before the removal, so the shrinking list is not
						// indexed again.
						i = size;
						
						//remove the identifier from the list
						this.identifierList.remove(nodeIdentifier);
						//delete the node from the store
						this.nodeStore.deleteNode(nodeIdentifier);
						
						//if this is an attribute, create the default attrs for the parent
						if(myNode instanceof DefaultMyAttr)
						{
							// After an attribute is removed, its parent element is loaded and
							// asked to recreate its default attributes.
							Identifier parentIdentifier = myNode.getParentIdentifier();
							MyElement element = (MyElement)this.nodeStore.loadNode(parentIdentifier);
							element.createDefaultAttributes();
						}
					}
				}
			}
			catch(IdentifierListException idle)
			{
				ErrorHandler.throwException(idle);
			}
			catch(NodeStoreException nse)
			{
				ErrorHandler.throwException(nse);
			}
		}
		//throw an error if the node wasn't found
		if(node == null)
		{
			throw new DOMException(DOMException.NOT_FOUND_ERR, "Could not find a node with the name \"" + name + "\", namespace \"" + namespaceURI + "\".");
		}
		return node;
	}
	/**
	 * @see NamedNodeMap#setNamedItem(Node)
	 */
	public Node setNamedItem(Node arg)
	{
		// A null arg changes nothing and returns null. Otherwise arg must be a MyNode. Both the
		// ownership check and the document check run before any change to the list.
		Node replacedNode = null;
		if(arg != null)
		{
			MyNode newNode = (MyNode)arg;
			Identifier nodeIdentifier = newNode.getIdentifier();
			
			//Test if this node is an attribute and it is already connected
			if(arg instanceof Attr)
			{
				Attr attr = (Attr)arg;
				if(attr.getOwnerElement() != null) //if this attr is connected to another element
				{
					throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, "Attribute is connected to another element.");
				}
			}
			
			//Test if this node belongs to the same document
			if(!arg.getOwnerDocument().equals(this.ownerDocument))
			{
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Documents don't match.");
			}
			
			try
			{
				//Find an existing node that matches this one
				String localName = arg.getLocalName();
				// A match is looked up by namespace and local name with exact null handling. Any
				// match found is what this method returns.
				replacedNode = this.getNamedItemNS(arg.getNamespaceURI(), localName);
				
				//If a matching node was found, replace it
				if(replacedNode != null)
				{
					MyNode myReplacedNode = (MyNode)replacedNode;
					Identifier replacedNodeIdentifier = myReplacedNode.getIdentifier();
					//remove the old replaced node
					this.identifierList.remove(replacedNodeIdentifier);
					// The replaced node leaves both the list and the NodeStore. Only the in-memory
					// object then has its parent cleared.
					this.nodeStore.deleteNode(replacedNodeIdentifier);
					//Set the replaced nodes parentIdentifier to null
					myReplacedNode.setParentIdentifier(null);
				}
				//Add the new node
				this.identifierList.add(nodeIdentifier);
				//Set its parentIdentifier
				newNode.setParentIdentifier(this.parentIdentifier);
			}
			catch(NodeStoreException nse)
			{
				ErrorHandler.throwException(nse);
			}
			catch(IdentifierListException idle)
			{
				ErrorHandler.throwException(idle);
			}
			
		}
		return replacedNode;
	}

	/**
	 * @see NamedNodeMap#setNamedItemNS(Node)
	 */
	public Node setNamedItemNS(Node arg)
	{
		// Unlike setNamedItem, the match here uses doesNodeExist and removeNamedItemNS. A null
		// namespace therefore matches any namespace, and an attribute removal also triggers
		// default attribute recreation before the new node is added.
		Node replacedNode = null;
		if(arg != null)
		{
			//Test if this node is an attribute and it is already connected
			if(arg instanceof Attr)
			{
				Attr attr = (Attr)arg;
				if(attr.getOwnerElement() != null) //if this attr is connected to another element
				{
					throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, "Attribute is connected to another element.");
				}
			}
			//Test if this node belongs to the same document
			if(!arg.getOwnerDocument().equals(this.ownerDocument))
			{
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Documents don't match.");
			}
			//Get the local name and namespace of this node
			String localName = arg.getLocalName();
			String namespaceURI = arg.getNamespaceURI();
			//Test if this node exists
			if(this.doesNodeExist(namespaceURI, localName))
			{
				replacedNode = this.removeNamedItemNS(namespaceURI, localName);
			}
			MyNode myNode = (MyNode)arg;
			Identifier nodeIdentifier = myNode.getIdentifier();
			try
			{
				// The new identifier is appended at the end of the list.
				this.identifierList.add(nodeIdentifier);
				myNode.setParentIdentifier(this.parentIdentifier);
			}
			catch(IdentifierListException idle)
			{
				ErrorHandler.throwException(idle);
			}
		}
		return replacedNode;
	}
}
