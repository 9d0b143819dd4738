package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.EmptyNodeList;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.stringStore.StringStoreException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Default implementation of ProcessingInstruction, used by the DOMImplementation to store
 * a ProcessingInstruction
 * 
 */
public class DefaultMyProcessingInstruction extends DefaultMyNode implements MyProcessingInstruction, HasValueIdentifier {

	/**
	 * Identifier of the data string in the StringStore. When it is null, getNodeValue returns
	 * null.
	 */
	protected Identifier value = null;
	
	public DefaultMyProcessingInstruction(Identifier domImplementationIdentifier, 
				  						  Identifier identifier,
			  							  IdentifierIdentifier parent,  
				  						  String prefix,
				  						  String namespaceURI,
				  						  String nodeName,
				  						  int nodeType,
				  						  Identifier value,
				  						  Identifier documentIdentifier,  
				  						  boolean readOnly)
	{
		// A processing instruction has no children, so no child IdentifierList is passed.
		super(domImplementationIdentifier,
			  identifier,
			  parent,
			  null, //no IdentifierList required
			  prefix,
			  namespaceURI,
			  nodeName, 
			  nodeType,
			  documentIdentifier,
			  readOnly);
		this.value = value;
	}
	
	// Override methods from DefaultMyNode
	
	public String getNodeValue() throws DOMException
	{
		String value = null;
		try
		{
			if(this.value != null)
			{
				value = this.stringStore.getString(this.value);
			}
		}
		catch(StringStoreException sse)
		{
			// StringStore failures surface as a DOMException with code 0 that keeps the store's
			// message.
			throw new DOMException((short) 0, sse.getMessage());
		}
		return value;
	}
	
	/**
	 * @see org.w3c.dom.Node#setNodeValue(java.lang.String)
	 * 
	 * @throw DOMException with the error code NO_MODIFICATION_ALLOWED_ERR if this node is read-only.
	 */
	public void setNodeValue(String nodeValue) throws DOMException
	{
		// Write access is checked first, so a read-only node throws before the store is touched.
		super.confirmWriteAccess();
		try
		{
			// Overwrites the string held under the existing value identifier. The identifier
			// itself never changes here.
			this.stringStore.setString(this.value, nodeValue);
		}
		catch(StringStoreException sse)
		{
			throw new DOMException((short) 0, sse.getMessage());
		}
	}
	
	public Node cloneNode(boolean deep)
	{
		Node clone = null;
		// A deep clone is left to the superclass. A shallow clone is a new processing instruction
		// from the owner document, with the same target and data.
		if(deep)
		{
			clone = super.cloneNode(deep);
		}
		else
		{
			clone = super.getOwnerDocument().createProcessingInstruction(this.getNodeName(), this.getNodeValue());
		}
		return clone;
	}
	
	/**
	 * @see org.w3c.dom.Node#getChildNodes()
	 * 
	 * ProcessingInstructions cannot have children. Always return an empty NodeList.
	 */
	public NodeList getChildNodes()
	{
		return new EmptyNodeList();
	}
	
	// Implementation of ProcessingInstruction
	
	public String getTarget()
	{
		return super.getNodeName();
	}

	public String getData()
	{
		return this.getNodeValue();
	}

	/**
	 * @see ProcessingInstruction#setData()
	 * 
	 * @throws DOMException with the error code NO_MODIFICATION_ALLOWED_ERR if this node is read-only.
	 */
	public void setData(String data) throws DOMException
	{
		this.setNodeValue(data);
	}

	// Implementation of HasValueIdentifier
	
	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.HasValueIdentifier#getValueIdentifier()
	 */
	public Identifier getValueIdentifier()
	{
		return this.value;
	}

}
