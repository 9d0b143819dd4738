package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;

import org.w3c.dom.Node;

/**
 * Default implementation of Comment, used by the DOMImplementation to store a Comment.
 * 
 */
public class DefaultMyComment extends DefaultMyCharacterData implements MyComment, HasValueIdentifier {

	public DefaultMyComment(Identifier domImplementationIdentifier,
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
			  null, //no IdentifierList required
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
		return "#comment";
	}

	/**
	 * A comment has no children, so a deep clone is the same as a shallow one: a new comment
	 * from the owner document with the same data.
	 */
	public Node cloneNode(boolean deep)
	{
		return super.getOwnerDocument().createComment(this.getNodeValue());
	}
}
