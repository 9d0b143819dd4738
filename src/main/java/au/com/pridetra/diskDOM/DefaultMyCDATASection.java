package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;

import org.w3c.dom.Node;

/**
 * Default implementation of CDATASection: a Text node whose content is not markup.
 * 
 */
public class DefaultMyCDATASection extends DefaultMyText implements MyCDATASection {

	public DefaultMyCDATASection(Identifier domImplementationIdentifier,
								 Identifier identifier,
								 IdentifierIdentifier parent,
								 String prefix,
								 String namespaceURI,
								 String nodeName,
								 int nodeType,
								 Identifier value,
								 Identifier documentIdentifier)
	{
		super(domImplementationIdentifier,
			  identifier,
			  parent,
			  prefix,
			  namespaceURI,
			  nodeName,
			  nodeType,
			  value,
			  documentIdentifier,
			  false);
	}

	public String getNodeName()
	{
		return "#cdata-section";
	}

	/**
	 * A CDATA section has no children, so a deep clone is the same as a shallow one.
	 */
	public Node cloneNode(boolean deep)
	{
		return super.getOwnerDocument().createCDATASection(this.getNodeValue());
	}
}
