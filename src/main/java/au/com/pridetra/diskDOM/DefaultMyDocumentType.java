package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.dtdParser.DTDAttributeList;
import au.com.pridetra.diskDOM.dtdParser.DTDElement;
import au.com.pridetra.diskDOM.dtdParser.DefaultDTDElement;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;
import au.com.pridetra.diskDOM.identifier.IntIdentifierList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;

/**
 * The entity and notation lists are serialized, but their NamedNodeMap views are transient and are
 * rebuilt by init(), so init() must run after construction or deserialization before the maps are
 * used.
 */
public class DefaultMyDocumentType extends DefaultMyNode implements MyDocumentType, Serializable {

  /** The public ID for this DocumentType */
  protected String publicID = null;

  /** The system ID for this DocumentType */
  protected String systemID = null;

  /** The name of the DTD for this documentType */
  protected String dtdName = null;

  /** The list of Entities for this Document */
  protected IdentifierList entityList = null;

  /** The list of Entities in a NamedNodeMap for this Document */
  protected transient NamedNodeMap entityNamedNodeMap = null;

  /** The list of Notations for this Document */
  protected IdentifierList notationList = null;

  /** The list of Notations in a NamedNodeMap for this Document */
  protected transient NamedNodeMap notationNamedNodeMap = null;

  /** The list of elements for the document - held in a DTDElement object */
  protected List elements = new ArrayList();

  /** The list of AttributeLists (DTDAttributeList) for the document */
  protected List attributeLists = new ArrayList();

  /**
  * Creates a new DefaultMyDocumentType instance.
  *
  * @param domImplementationIdentifier the identifier of the parent DOMImplementation
  * @param identifier the unique identifier that represents this node
  * @param parent the slot that holds the identifier of the parent node
  * @param nodeName the name of this document type
  * @param documentIdentifier the node identifier of the owner document
  * @param entityList the list of entities for this DTD
  * @param notationList the list of notations for this DTD
  */
  public DefaultMyDocumentType(Identifier domImplementationIdentifier,
                               Identifier identifier,
                               IdentifierIdentifier parent,
                               String nodeName,
                               Identifier documentIdentifier,
                               IdentifierList entityList,
                               IdentifierList notationList) {
    // our nodetype is DOCUMENT_TYPE_NODE
    // we don't have any childnodes, so no need for childList.
    super(domImplementationIdentifier, identifier, parent, null, null, null, nodeName, Node.DOCUMENT_TYPE_NODE, documentIdentifier, true);
    this.entityList = entityList;
    this.notationList = notationList;
  }

  //##############################################################################
  // Implementation specific methods (for internal use)
  //##############################################################################
  /**
  * Method to give this DocumentType, read back from storage, the implementation that reads it.
  * Its entity and notation lists go with it.
  *
  * @param domImplementationIdentifier the identifier of the implementation
  */
  public void setDOMImplementationIdentifier(Identifier domImplementationIdentifier) {
    super.setDOMImplementationIdentifier(domImplementationIdentifier);
    entityList = new IntIdentifierList(domImplementationIdentifier, entityList.getIdentifier());
    notationList = new IntIdentifierList(domImplementationIdentifier, notationList.getIdentifier());
  }

  /**
  * Method to let this DocumentType know that a new Entity was parsed.
  *
  * @param entity the parsed entity
  */
  public void entityParsed(Entity entity) {
    String name = entity.getNodeName();
    // entityNamedNodeMap only exists after init(), so this must not be called before it. The name
    // check keeps only the first declaration of a name; a later entity with the same name is
    // dropped.
    if (entityNamedNodeMap.getNamedItem(name) == null) {
      // we don't already have this in our list - add it
      Identifier identifier = ((MyNode)entity).getIdentifier();
      try {
        // Only the identifier is stored; the entity node itself must already be reachable through
        // its identifier.
        entityList.add(identifier);
      }
      catch (IdentifierListException ile) {
        super.throwException(ile);
      }
    }
  }

  /**
  * Method to let this DocumentType know that a new Notation was parsed.
  *
  * @param notation the parsed notation
  */

  public void notationParsed(Notation notation) {
    String name = notation.getNodeName();
    // The same first-declaration-wins rule as entityParsed applies, and init() must also have run
    // first.
    if (notationNamedNodeMap.getNamedItem(name) == null) {
      // we don't already have this in our list - add it
      Identifier identifier = ((MyNode)notation).getIdentifier();
      try {
        notationList.add(identifier);
      }
      catch (IdentifierListException ile) {
        super.throwException(ile);
      }
    }
  }

  /**
  * Method to return the list (as a list of identifiers to access the nodes) of entities for this document.
  *
  * @return the IdentifierList of entities
  */
  public IdentifierList getEntityIdentifierList() {
    return entityList;
  }

  /**
  * Method to return the list (as a list of identifiers to access the nodes) of notation nodes for this document.
  *
  * @return the IdentifierList of notations
  */
  public IdentifierList getNotationIdentifierList() {
    return notationList;
  }

  /**
  * Method called when a DTD element is parsed so
  * we can make a note of them in our documentType.
  *
  * @param element the new element that was parsed
  */
  public void dtdElementParsed(DTDElement element) {
    // Any element added here must be a DefaultDTDElement, because getDTDElement(String) casts
    // every entry to that class.
    elements.add(element);
    // The node is written to disk after each DTD element so the stored copy holds the growing
    // element list.
    super.saveNode();
  }

  /**
  * Method called when a DTD AttributeList is parsed.
  * The list itself is not kept.
  *
  * @param list the new AttributeList that was parsed
  */
  public void dtdAttributeListParsed(DTDAttributeList list) {
    // write this node to disk now
    super.saveNode();
  }

  /**
  * Method called by the DTD parser when it knows the name of the DTD.
  *
  * @param name the name of the DTD
  */
  public void dtdNameParsed(String name) {
    // getName() and getNodeName() return null until this has been called.
    this.dtdName = name;
    // write this node to disk now
    super.saveNode();
  }


  /**
  * Method to return the number of DTDElements in our documentType.
  *
  * @return the number of DTDElements
  */
  public int getElementCount() {
    return elements.size();
  }

  /**
  * Method to return a specific element.
  *
  * @param index the number of the element to return.
  * @return the specific element
  */
  public DTDElement getDTDElement(int index) {
    DTDElement element = null;
    int numbElems = getElementCount();
    // An index out of range, including any negative one, gives null instead of an exception.
    if (index >= 0 && index < numbElems) {
      element = (DTDElement)elements.get(index);
    }
    return element;
  }

  /**
  * Method to return the specified element.
  *
  * @param name the name of the element to return.
  * @return the specific element, or null if there is none with that name
  */
  public DTDElement getDTDElement(String name) {
    DefaultDTDElement element = null;
    int i = 0;
    int numbElems = elements.size();
    // A linear scan where the first element with a matching name wins. Setting i to numbElems ends
    // the loop without a break. A null name never matches, but a stored element with a null name
    // would throw here.
    while (i < numbElems) {
      DefaultDTDElement current = (DefaultDTDElement)elements.get(i);
      if (current.getName().equals(name)) {
        element = current;
        i = numbElems;
      }
      else {
        i++;
      }
    }
    return element;
  }

  /**
  * Method to initialise this node.
  */
  public void init() throws MyNodeException {
    super.init(); // do our parents stuff first
    Identifier identifier = super.getIdentifier();
    // initialise our lists of notations and entities
    try {
      // The lists are initialised before the named node maps are built over them below.
      entityList.init();
      notationList.init();
    }
    catch (IdentifierListException ile) {
      throw new MyNodeException(ile);
    }
    entityNamedNodeMap = new IdentifierListNamedNodeMap(nodeStore, entityList, identifier, null);
    notationNamedNodeMap = new IdentifierListNamedNodeMap(nodeStore, notationList, identifier, null);
  }

  //##############################################################################
  // DOM Methods
  //##############################################################################

  /**
  * Return the name of DocumentType.elementName.
  * The method getNodeName on these nodes is equivalent to invoking getName().
  * Note: As a general rule, name is the node name where names are allowed
  * (that is, on element and attribute nodes) and the empty string ( "" ) otherwise.
  *
  * @return the name of this DTD
  */
  public String getName()  {
    return dtdName;
  }

  /**
  * A NamedNodeMap containing the general entities, both external and internal,
  * declared in the DTD. Duplicates are discarded. For example in:
  * <pre><!DOCTYPE ex SYSTEM "ex.dtd" [
  * <!ENTITY foo "foo">
  * <!ENTITY bar "bar">
  * <!ENTITY bar "bar2">
  * <!ENTITY % baz "baz">
  * ]>
  * <ex/></pre>
  * the interface provides access to foo and the first declaration of bar but not
  * the second declaration of bar or baz. Every node in this map also implements
  * the Entity interface.
  *
  * @return the entities NamedNodeMap
  */
  public NamedNodeMap getEntities() {
    return entityNamedNodeMap;
  }

  /**
  * A NamedNodeMap containing the notations declared in the DTD. Duplicates are
  * discarded. Every node in this map also implements the Notation interface.
  * The DOM Level 2 does not support editing notations, therefore notations cannot
  * be altered in any way.
  *
  * @return the notatations NamedNodeMap
  */
  public NamedNodeMap getNotations() {
    return notationNamedNodeMap;
  }

  /**
  * NOT IMPLEMENTED. Currently returns null.
  *
  * @return String null.
  */
  public String getPublicId() {
    // This returns null whatever the publicID field holds.
    return null;
  }

  /**
  * NOT IMPLEMENTED. Currently returns null.
  *
  * @return String null.
  */
  public String getSystemId() {
    // This returns null whatever the systemID field holds.
    return null;
  }

  /**
  * The internal subset as a string. Currently returns null.
  *
  * @return String null.
  */
  public String getInternalSubset() {
    return null;
  }

  /**
  * Returns the name of this node as per org.w3c.dom.DocumentType.getName().
  *
  * @return the name of this node as specified by org.w3c.dom.DocumentType.getName().
  */
  public String getNodeName() {
    // This matches getName(), so both give null until dtdNameParsed has run.
    return dtdName;
  }

}
