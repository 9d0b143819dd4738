package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * Extended w3c Node.
 * 
 */
public interface MyNode extends Node, Serializable
{
	/**
	 * @return the Identifier object used to identify this node
	 */
	public Identifier getIdentifier();
	/**
	 * Sets the Identifier used to get this node
	 */
	public void setIdentifer(Identifier identifier);
	/**
	 * @return the identifier of the parent of this node
	 */
	public Identifier getParentIdentifier();
	/**
	 * Sets the identifier of the parent of this node.
	 */
	public void setParentIdentifier(Identifier parentIdentifier);
	/**
	 * @return the ChildList identifier list of the children of this node
	 */
	public IdentifierList getChildrenIdentifiers();
	/**
	 * @return the identifier of the parent's children list
	 */
	public IdentifierIdentifier getParentIdentifierIdentifier();
	/**
	 * @return the identifier of this node's document
	 */
	public Identifier getDocumentIdentifier();
	
	/**
	 * This is called when the node is loaded back in from the NodeStore
	 * 
	 * @throws MyNodeException 
	 */
	public void init() throws MyNodeException;
	/**
	 * This sets whether this node is read only.
	 * 
	 * @param readOnly Whether this node is to be read-only or not.
	 */
	public void setReadOnly(boolean readOnly);
	/**
	 * @return Whether this node is read-only or not.
	 */
	public boolean isReadOnly();
	
	/**
	 * This method tests the equality of two {@link MyNode}s
	 * 
	 * @param node The node to test for equality
	 * @param testChildren Indicates of the children lists should be tested for equality
	 * @return Indicates of the two nodes are equal or not
	 */
	public boolean equals(MyNode node, boolean testChildren);
}
