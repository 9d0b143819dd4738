package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.EmptyNodeList;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Extends DefaultMyCharacterData and implements the Text interface.
 * 
 */
public class DefaultMyText extends DefaultMyCharacterData implements MyText, HasValueIdentifier {

	public DefaultMyText(Identifier domImplementationIdentifier, 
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
		super(domImplementationIdentifier,
			  identifier,
			  parent,
			  null, //no IdentifierList required
			  prefix,
			  namespaceURI,
			  nodeName,
			  nodeType,
			  value,
			  documentIdentifier,
			  readOnly);
	}
	
	/**
	 * Keeps the first offset characters in this node and moves the rest into a new Text node
	 * placed right after it. For example, "hello" split at 2 leaves "he" here and returns "llo".
	 * An offset equal to the length gives an empty new node. Anything outside 0..length throws
	 * INDEX_SIZE_ERR.
	 */
	public Text splitText(int offset) throws DOMException
	{
		Text text = null;
		String originalText = super.getNodeValue(); //get this CharacterData string value
		int length = originalText.length();
		
		if(offset < 0 || offset > length)
		{
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "Offset " + offset + 
								   " is outside of string \"" + originalText + "\" - length " + length + ".");
		}
		String newText = originalText.substring(0, offset);
		String newNextNodeText = originalText.substring(offset);
		
		// This node is shortened before the new sibling is created and attached.
		super.setNodeValue(newText);
		Text sibling = super.getOwnerDocument().createTextNode(newNextNodeText);
		// The new node goes before the current next sibling, or is appended when this is the last
		// child. A node without a parent gets no sibling.
		Node nextSibling = super.getNextSibling();
		if(nextSibling != null)
		{
			super.getParentNode().insertBefore(sibling, nextSibling);
		}
		else if(super.getParentNode() != null)
		{
			super.getParentNode().appendChild(sibling);
		}
		text = sibling;
		
		return text;
	}
	
	// Overrides of the Node methods
	
	/* (non-Javadoc)
	 * @see org.w3c.dom.Node#getNodeName()
	 */
	public String getNodeName()
	{
		// Text nodes always report the fixed name "#text", whatever name was stored.
		return "#text";
	}
	
	public String getLocalName()
	{
		return "#text";
	}
	
	public Node cloneNode(boolean deep)
	{
		Node clone = null;
		if(deep)
		{
			clone = super.cloneNode(deep);
		}
		else
		{
			clone = super.getOwnerDocument().createTextNode(this.getNodeValue());
		}
		return clone;
	}
	
	/**
	 * @see org.w3c.dom.Node#getChildNodes()
	 * 
	 * Text nodes cannot have children. Always return an empty NodeList.
	 */
	public NodeList getChildNodes()
	{
		return new EmptyNodeList();
	}
	
	// implementation of HasValueIdentifier
	
	/* (non-Javadoc)
	 * @see au.com.pridetra.diskDOM.HasValueIdentifier#getValueIdentifier()
	 */
	public Identifier getValueIdentifier()
	{
		// The value identifier is the one held by DefaultMyCharacterData.
		return super.value;
	}


	// DOM Level 3 members, not supported by this DOM Level 2 implementation

	public boolean isElementContentWhitespace()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "isElementContentWhitespace is not supported.");
	}

	public String getWholeText()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getWholeText is not supported.");
	}

	public Text replaceWholeText(String content) throws DOMException
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "replaceWholeText is not supported.");
	}
}
