package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * Default implementation of Attr. The node store keeps no value for an Attr, only its children
 * and the specified flag: the value lives in its Text (and EntityReference) children.
 * 
 */
public class DefaultMyAttr extends DefaultMyNode implements MyAttr {

	/**
	 * False for a new Attr and for a default from the DTD; true once a value has been set.
	 */
	protected boolean specified = false;

	public DefaultMyAttr(Identifier domImplementationIdentifier,
						 Identifier identifier,
						 IdentifierIdentifier parent,
						 IdentifierList children,
						 String prefix,
						 String namespaceURI,
						 String nodeName,
						 int nodeType,
						 Identifier documentIdentifier,
						 boolean specified,
						 boolean readOnly)
	{
		super(domImplementationIdentifier,
			  identifier,
			  parent,
			  children,
			  prefix,
			  namespaceURI,
			  nodeName,
			  nodeType,
			  documentIdentifier,
			  readOnly);
		this.specified = specified;
	}

	/**
	 * Replaces the children with one Text node holding the value, without checking write access,
	 * and saves the specified flag.
	 */
	protected void writeValue(String value, boolean specified)
	{
		try
		{
			while(children.size() > 0)
			{
				realRemoveChild(loadNode(children.get(0)));
			}
		}
		catch(IdentifierListException ile)
		{
			throwException(ile);
		}
		realAppendChild(getOwnerDocument().createTextNode(value));
		this.specified = specified;
		saveNode();
	}

	/**
	 * Joins the data of every Text and CDATA section below the given node, in document order, so
	 * the text of an entity reference in the value is included.
	 */
	protected String getText(Node node)
	{
		String text = "";
		NodeList nodes = node.getChildNodes();
		for(int i = 0, length = nodes.getLength(); i < length; i++)
		{
			Node child = nodes.item(i);
			if(child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text += child.getNodeValue();
			}
			else
			{
				text += getText(child);
			}
		}
		return text;
	}

	// Override methods from DefaultMyNode

	public String getNodeValue() throws DOMException
	{
		return this.getValue();
	}

	public void setNodeValue(String nodeValue) throws DOMException
	{
		this.setValue(nodeValue);
	}

	/**
	 * A clone is a new specified Attr from the owner document with the same name and value.
	 */
	public Node cloneNode(boolean deep)
	{
		Attr clone = super.getOwnerDocument().createAttribute(this.getNodeName());
		clone.setValue(this.getValue());
		return clone;
	}

	// Implementation of MyAttr

	/**
	 * Sets the value from the DTD's default; the Attr is then not specified.
	 */
	public void setDefaultValue(String defaultValue)
	{
		writeValue(defaultValue, false);
	}

	/**
	 * Sets the value read by the parser, even when this Attr is read-only.
	 */
	public void setInitialValue(String initialValue)
	{
		writeValue(initialValue, true);
	}

	// Implementation of Attr

	public String getName()
	{
		return this.getNodeName();
	}

	public boolean getSpecified()
	{
		return specified;
	}

	/**
	 * A new Attr has no children, and its value is "".
	 */
	public String getValue()
	{
		return getText(this);
	}

	/**
	 * @throws DOMException with the error code NO_MODIFICATION_ALLOWED_ERR if this node is read-only.
	 */
	public void setValue(String value) throws DOMException
	{
		confirmWriteAccess();
		writeValue(value, true);
	}

	public Element getOwnerElement()
	{
		Element element = null;
		Identifier parentIdentifier = getParentIdentifier();
		if(parentIdentifier != null)
		{
			element = (Element)loadNode(parentIdentifier);
		}
		return element;
	}

	public TypeInfo getSchemaTypeInfo()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getSchemaTypeInfo is not supported.");
	}

	public boolean isId()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "isId is not supported.");
	}
}
