package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * An entity node keeps its public ID, system ID and notation name as set by the constructor. No
 * setters are shown, so they do not change after construction.
 */
public class DefaultMyEntity extends DefaultMyNode implements MyEntity {

  /** The public ID (if supplied) for this node */
  protected String publicID = null;

  /** The system ID for this node */
  protected String systemID = null;

  /** The name of the notation associated with this Entity */
  protected String notationName = null;

  /**
  * Creates a new DefaultMyEntity instance.
  *
  * @param domImplementationIdentifier the identifier of the parent DOMImplementation
  * @param identifier the unique identifier that represents this node
  * @param children the list of child nodes
  * @param prefix the namespace prefix of this node (if any)
  * @param namespaceURI the namespace URI this node is part of (if any)
  * @param nodeName the name of this node
  * @param documentIdentifier the node identifier of the owner document
  * @param publicID the public ID for this node (if any)
  * @param systemID the system ID for this node (if any)
  * @param notationName the name of the notation - if any -  for an external entity node
  */
  public DefaultMyEntity(Identifier domImplementationIdentifier,
                         Identifier identifier,
                         IdentifierList children,
                         String prefix,
                         String namespaceURI,
                         String nodeName,
                         Identifier documentIdentifier,
                         String publicID,
                         String systemID,
                         String notationName) {
    // our node type is ENTITY_NODE
    // an entity has no parent, so no parent slot is passed in this super call
    // the node is not read-only.
    super(domImplementationIdentifier, identifier, null, children, prefix, namespaceURI, nodeName, Node.ENTITY_NODE, documentIdentifier, false);
    this.publicID = publicID;
    this.systemID = systemID;
    this.notationName = notationName;
  }

  /**
  * For unparsed entities, the name of the notation for the entity. For parsed
  * entities, this is null.
  *
  * @return String the name of the notation. null if a parsed entity.
  */
  public String getNotationName() {
    // This is null for a parsed entity and is only set for an unparsed entity with a notation.
    return notationName;
  }

  /**
  * The public identifier associated with the entity, if specified. If the public
  * identifier was not specified this is null.
  *
  * @return String the public ID of the entity if one exists. null otherwise.
  */
  public String getPublicId() {
    // Each of these getters returns the value given to the constructor and may be null.
    return publicID;
  }

  /**
  * The system identifier associated with the entity. If the system identifier
  * was not specified, this is null. This may be an absolute URI or not, depending
  * on the URI previously used in the source.
  *
  * @return String the system ID of the entity if one exists. null otherwise.
  */
  public String getSystemId() {
    return systemID;
  }

  //##############################################################################
  // DOM Level 3 members, not supported by this DOM Level 2 implementation
  //##############################################################################

  public String getInputEncoding() {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getInputEncoding is not supported.");
  }

  public String getXmlEncoding() {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getXmlEncoding is not supported.");
  }

  public String getXmlVersion() {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getXmlVersion is not supported.");
  }
}
