package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DefaultMyEntityReference extends DefaultMyNode implements MyEntityReference {

  /**
  * Creates a new DefaultMyEntityReference instance.
  *
  * @param domImplementationIdentifier the identifer of the DOMImplementation for this node
  * @param identifier the unique identifier that represents this node
  * @param parent the slot that holds the identifier of the parent node
  * @param children the list of child nodes
  * @param prefix the namespace prefix of this node (if any)
  * @param namespaceURI the namespace URI this node is part of (if any)
  * @param nodeName the name of this node
  * @param nodeType the type of node this is. should match one of the available nodetypes as defined against the Node class
  * @param documentIdentifier the node identifier of the owner document
  * @param readOnly true if this node needs to be protected from any write operations (used for Entity's and EntityReference's, it is false for all others)
  */

  public DefaultMyEntityReference(Identifier domImplementationIdentifier,
                                  Identifier identifier,
                                  IdentifierIdentifier parent,
                                  IdentifierList children,
                                  String prefix,
                                  String namespaceURI,
                                  String nodeName,
                                  int nodeType,
                                  Identifier documentIdentifier,
                                  boolean readOnly) {
    // pass the constructor parameters to our super class
    super(domImplementationIdentifier, identifier, parent, children, prefix, namespaceURI, nodeName, nodeType, documentIdentifier, readOnly);
  }

  /**
  * Returns a duplicate of this node. This function serves as a generic copy
  * constructor for nodes. The duplicate node has no parent; (parentNode is null.).
  * If the deep option was set to true, the operation is recursively invoked on
  * the node's children. Otherwise a new EntityReference node with the same
  * name is created by the owner Document.
  *
  * @param deep If true, recursively clone the subtree under the specified node;
  * if false, clone only the node itself.
  * @return Node the duplicate node.
  */
  public Node cloneNode(boolean deep) {
    Node clone = null;
    // A deep clone copies the subtree through the superclass. A shallow clone is a new reference
    // made by the owner document, so it shares only the name and has no parent.
    if (deep) {
      // create a real clone of ourselves
      clone = super.cloneNode(true);
    }
    else {
      // just create a new EntityReference node.
      Document doc = super.getOwnerDocument();
      String name = getNodeName();
      // The new reference comes from createEntityReference on the same owner document, so it
      // belongs to that document and not to this node's parent.
      clone = doc.createEntityReference(name);
    }
    return clone;
  }
}
