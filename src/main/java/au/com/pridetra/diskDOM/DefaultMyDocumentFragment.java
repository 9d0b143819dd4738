package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;

import org.w3c.dom.Node;

/**
 * Default implementation of DocumentFragment. When a fragment is inserted, its children are
 * inserted instead of the fragment itself.
 * 
 */
public class DefaultMyDocumentFragment extends DefaultMyNode implements MyDocumentFragment {

	public DefaultMyDocumentFragment(Identifier domImplementationIdentifier,
									 Identifier identifier,
									 IdentifierIdentifier parent,
									 IdentifierList children,
									 String prefix,
									 String namespaceURI,
									 String nodeName,
									 int nodeType,
									 Identifier documentIdentifier)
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
			  false);
	}

	public String getNodeName()
	{
		return "#document-fragment";
	}

	/**
	 * A shallow clone is a new empty fragment from the owner document. A deep clone is left to
	 * the superclass, which copies the children into it.
	 */
	public Node cloneNode(boolean deep)
	{
		Node clone = null;
		if(deep)
		{
			clone = super.cloneNode(deep);
		}
		else
		{
			clone = super.getOwnerDocument().createDocumentFragment();
		}
		return clone;
	}
}
