package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.dtdParser.DTDAttribute;
import au.com.pridetra.diskDOM.dtdParser.DTDAttributeList;
import au.com.pridetra.diskDOM.dtdParser.DTDElement;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.TypeInfo;

public class DefaultMyElement extends DefaultMyNode implements MyElement {

  /** The list of attributes for this element */
  protected IdentifierList attributes = null;

  /**
  * Creates a new DefaultMyElement instance.
  *
  * @param domImplementationIdentifier the identifier of the parent DOMImplementation
  * @param identifier the unique identifier that represents this node
  * @param parent the slot that holds the identifier of the parent node
  * @param children the list of child nodes
  * @param attributes the list of attributes for this element
  * @param prefix the namespace prefix of this node (if any)
  * @param namespaceURI the namespace URI this node is part of (if any)
  * @param nodeName the name of this node
  * @param nodeType the type of node this is. should match one of the available nodetypes as defined against the Node class
  * @param documentIdentifier the node identifier of the owner document
  * @param readOnly true if this node needs to be protected from any write operations (used for Entity's and EntityReference's, it is false for all others)
  */
  public DefaultMyElement(Identifier domImplementationIdentifier,
                          Identifier identifier,
                          IdentifierIdentifier parent,
                          IdentifierList children,
                          IdentifierList attributes,
                          String prefix,
                          String namespaceURI,
                          String nodeName,
                          int nodeType,
                          Identifier documentIdentifier,
                          boolean readOnly) {
    super(domImplementationIdentifier, identifier, parent, children, prefix, namespaceURI, nodeName, nodeType, documentIdentifier, readOnly);
    this.attributes = attributes;
  }

  //##############################################################################
  // Helper methods (some DOM those aren't mentioned elsewhere in this class)
  //##############################################################################

  /**
  * Helper method to check whether or not the passed Attr can be deleted or not.
  * If there is a DocumentType with a DTD associated with this XML Document then
  * all attributes for this element are checked to see if one with the same name
  * as the passed Attr is marked as being #REQUIRED.
  * If it is and no (null) DefaultValue exists for this DTDAttribute then the
  * passed Attr cannot be deleted and a DOMException with NO_MODIFICATION_ALLOWED_ERR
  * as its code is thrown.
  * If a valid DocumentType does not exist, or it has no DTD then this method simply
  * returns without throwing an error.
  *
  * @param attribute the Attr to test for
  * @exception DOMException thrown with code NO_MODIFICATION_ALLOWED_ERR if a #REQUIRED Attr without a DefaultValue is to be deleted.
  */
  protected void canWeDeleteAttribute(Attr attribute) throws DOMException {
    // work out if this Attribute is required and if we need to throw a DOMException
    // the only way we can do this is by looking at the DocumentType stored for this document

    DefaultMyDocument doc = (DefaultMyDocument)super.getOwnerDocument();
    // Without a doctype, or with no DTD entry for this element or attribute, any attribute may be
    // removed.
    MyDocumentType docType = (MyDocumentType)doc.getDoctype();
    if (docType != null) {
      DTDElement element = docType.getDTDElement(super.getNodeName());
      if (element == null) {
        return;
      }
      DTDAttributeList allAttrsForElem = element.getDTDAttributes();
      if (allAttrsForElem == null) {
        return;
      }
      DTDAttribute dtdAttr = allAttrsForElem.getDTDAttribute(attribute.getNodeName());
      if (dtdAttr != null) {
        if (dtdAttr.isRequired()) {
          // A required attribute may still be removed if it has a default, because removing it
          // lets createDefaultAttributes put the default back.
          if (dtdAttr.getDefaultValue() == null) {
            // this may not be deleted because it is a required attribute and has no
            // default value.
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "This node is required.");
          }
        }
      }
    }
  }

  /**
  * Helper method to fill a UnChangingNodeList with all Elements that have the same
  * node name and namespace URI. Note this checks all child nodes of the passed
  * parent node. If this node is an Element then it also excludes any Text or
  * Attribute node children.
  *
  * @param currentList the UnChangingNodeList that is to be filled with the correct Nodes
  * @param parent the parent Node whose children are to be examined
  * @param namespaceURI the namespaceURI string to check for
  * @param name the nodeName to check for, or the local name when namespaceURI is given
  */
  protected void fillNodeListWithNodesWithMatchingName(UnChangingNodeList currentList, Node parent, String namespaceURI, String name) {
    // This walks the tree depth first in preorder. A match is added before any of its descendants,
    // so the list follows document order.
    if (parent != null) {
      NodeList nodeList = parent.getChildNodes();
      if (nodeList != null) {
        int numbNodes = nodeList.getLength();
        for (int cursor = 0; cursor < numbNodes; cursor++) {
          Node child = nodeList.item(cursor);
          boolean ignore = false;
          // if this is an element we ignore any text or attribute child nodes.
          if (this instanceof Element) {
            // A skipped Text or Attr child is also not searched for descendants, because the
            // recursion below only runs inside this branch.
            if (child instanceof Text || child instanceof Attr) {
              ignore = true;
            }
          }
          if (ignore == false) {
            // see if the namespaces and name match. add to our list if they do.
            String childURI = child.getNamespaceURI();
            String childName = (namespaceURI != null) ? child.getLocalName() : child.getNodeName();
            boolean addToList = false;
            // "*" as the name matches every element in the namespace. name must not be null
            // here. With a null namespaceURI only the name is compared, and a namespaceURI of "*"
            // accepts any namespace.
            if (name.equals("*") == false) {
              if (name.equals(childName)) {
                if (namespaceURI != null) {
                  if (namespaceURI.equals(childURI) || namespaceURI.equals("*")) {
                    addToList = true;
                  }
                }
                else {
                  addToList = true;
                }
              }
            }
            else {
              addToList = (namespaceURI == null || namespaceURI.equals(childURI) || namespaceURI.equals("*"));
            }
            // Only elements are listed.
            if (addToList == true && child instanceof Element) {
              currentList.add(child);
            }
            // next, see if the child itself has any children to examine.
            this.fillNodeListWithNodesWithMatchingName(currentList, child, namespaceURI, name);
          }
        } // for cursor = 0
      } // if nodeList != null
    } // if parent != null
  }
  //##############################################################################
  // Implementation specific methods (for internal use)
  //##############################################################################

  /**
  * Method to return our IdentifierList of Attribute identifiers Identifiers.
  *
  * @return the list of attributes for this node
  */
  public IdentifierList getAttributeIdentifiers() {
    return attributes;
  }

  /**
  * Method to create any default attribute values for this Element.
  * This method is called after an Attr has been removed from this element.
  *
  * It only does something if there is a valid DocumentType and DocumentType.DTD
  * associated with this element's owner Document.
  *
  * All attributes for the associated DTDElement are checked to see if the
  * default value exists and, if so, checks that an Attr with the specified name
  * exists for this Element. If it doesn't exist then it is created automatically.
  * However, if an attribute of the same name does exist then this method does not
  * alter that Attr in any way. This helps to ensure that default attributes and
  * specified attributes are interchangeable.
  */
  public void createDefaultAttributes() {
    // work out if there is a DocumentType which contains a DTD
    // get the name of the element for this attribute
    // get the DTDElement for this item from the DTD

    String elementName = super.getNodeName();
    // This only does something when the owner document has a doctype and a DTD entry for this
    // element's name.
    DefaultMyDocument doc = (DefaultMyDocument)super.getOwnerDocument();
    MyDocumentType docType = (MyDocumentType)doc.getDoctype();
    if (docType == null) {
      return;
    }

    DTDElement dtdElement = docType.getDTDElement(elementName);
    if (dtdElement != null) {
      // get the all the DTDAttributes for this DTDElement
      DTDAttributeList allAttrsForElem = dtdElement.getDTDAttributes();
      if (allAttrsForElem != null) {
        int numbAttrsForElementInDTD = allAttrsForElem.size();
        // for each, determine if an Attr exists for this element
        // if not, and that a default value exists for the DTDAttribute,
        // then we use the Document to create an Attr for this DefaultValue
        // and add it to ourselves.
        for (int i = 0; i < numbAttrsForElementInDTD; i++) {
          DTDAttribute dtdAttr = allAttrsForElem.getDTDAttribute(i);
          String attrName = dtdAttr.getName();
          // An existing Attr with this name is never replaced, even when its value differs from
          // the DTD default.
          if (getAttributeNode(attrName) == null) {
            // retrieve the default value for this DTDAttribute and create an Attr
            String defaultVal = dtdAttr.getDefaultValue();
            if (defaultVal != null) {
              // create our default Attr
              MyAttr attr = (MyAttr)doc.createAttribute(attrName);
              // The value is set as a default value, not through setNodeValue, so the Attr is
              // marked as defaulted.
              attr.setDefaultValue(defaultVal);
              // add it to ourselves
              setAttributeNode(attr);
            }
          }
        }
      }
    }
  }

  //##############################################################################
  // DOM Methods
  //##############################################################################

  /**
  * A NamedNodeMap containing the attributes of this node (if it is an Element)
  * or null otherwise.
  *
  * @return NamedNodeMap the attributes Map of this element
  */
  public NamedNodeMap getAttributes() {
    NamedNodeMap map = null;
    Document doc = super.getOwnerDocument();
    // A new map is built on every call over the live attributes list. Changes made through the map
    // and through this element act on the same identifier list.
    map = new IdentifierListNamedNodeMap(nodeStore, this.attributes, this.identifier, doc);
    return map;
  }

  /**
  * Returns whether this node (if it is an element) has any attributes.
  *
  * @return boolean true if this node has any attributes, false otherwise.
  */
  public boolean hasAttributes() {
    boolean result = false;
    int numbAttrs = 0;
    try {
      // A list failure is rethrown as a DOMException with code 0, which is not one of the standard
      // DOM codes.
      numbAttrs = this.attributes.size();
    }
    catch (IdentifierListException ile) {
      DOMException de = new DOMException(DOM_EXCEPTION_NUM, ile.getMessage());
      throw de;
    }
    if (numbAttrs > 0) {
      result = true;
    }
    return result;
  }


  /**
  * Returns a duplicate of this node. This function serves as a generic copy
  * constructor for nodes. The duplicate node has no parent; (parentNode is null.).
  * Cloning an Element copies all attributes and their values, including those
  * generated by the XML processor to represent defaulted attributes, but this
  * method does not copy any text it contains unless it is a deep clone, since
  * the text is contained in a child Text node. Cloning any other type of node
  * simply returns a copy of this node.
  *
  * @param deep If true, recursively clone the subtree under the specified node;
  * if false, clone only the node itself (and its attributes, if it is an Element).
  * @return Node the duplicate node.
  */
  public Node cloneNode(boolean deep) {
    Element newElement = null;
    if (deep == false) {
      // no deep copy (ie, no children nodes) were required.
      Document doc = super.getOwnerDocument();
      // A shallow clone is built through the owner document, so it has the same owner document and
      // no parent. An element with a namespace keeps it.
      newElement = (super.getNamespaceURI() != null) ? doc.createElementNS(super.getNamespaceURI(), super.getNodeName()) : doc.createElement(super.getNodeName());

      // copy a clone of each of our attributes onto the new element
      NamedNodeMap attributes = this.getAttributes();
      int maxAttrs = attributes.getLength();
      for (int i = 0; i < maxAttrs; i++) {
        Attr current = (Attr)attributes.item(i);
        // Each Attr is cloned rather than shared, because setAttributeNode rejects an Attr that
        // already has another parent (INUSE_ATTRIBUTE_ERR).
        Attr newAttr = (Attr)current.cloneNode(false);
        newElement.setAttributeNode(newAttr);
      }
    }
    else {
      // yes, we are doing a deep copy of this node
      newElement = (Element)super.cloneNode(true);
    }
    return newElement;
  }


  /**
  * Method to initialise this node.
  */
  public void init() throws MyNodeException {
    super.init(); // call parent to do what it needs to
    try {
      // attributes may be null, so it is only initialised when present. The lookup methods below
      // use it without this check.
      if (attributes != null) {
        attributes.init();
      }
    }
    catch (IdentifierListException ile) {
      throw new MyNodeException(ile);
    }
  }

  /**
  * Returns null for Element.
  *
  * @return String null.
  */
  public String getNodeValue() throws DOMException {
    // Elements have no value, so setNodeValue below is a no-op and never throws.
    return null;
  }

  /**
  * Does nothing for Element types.
  *
  * @param value The String to be copied to the node.
  */
  public void setNodeValue(String value) throws DOMException {
  }

  /**
  * Retrieves an attribute node by name.
  *
  * @param name The name of the attribute to retrieve.
  * @return Attr The Attr node with the specified attribute name or null if there is no such attribute.
  */
  public Attr getAttributeNode(String name) {
    Attr attr = null;
    int numbAttrs = 0;
    try {
      numbAttrs =  this.attributes.size();
      int i = 0;
      // Each attribute is loaded from the node store in turn, so a lookup costs one load per
      // attribute until a match. The first attribute with a matching name wins.
      while (i < numbAttrs) {
        MyNode node = super.loadNode(attributes.get(i));
        if (node.getNodeName().equals(name)) {
          attr = (Attr)node;
          i = numbAttrs;
        }
        else {
          i++;
        }
      }
    }
    catch (IdentifierListException ile) {
      super.throwException(ile);
    }
    return attr;
  }
  
  /**
  * Retrieves an attribute's value by name.
  *
  * @param name The name of the attribute to retrieve.
  * @return String the value of the attribute this node.
  */
  public String getAttribute(String name) {
    String value = null;
    Attr attr = getAttributeNode(name);
    if (attr != null) {
      value = attr.getValue();
    }
    return value;
  }

  /**
  * Retrieves an Attr node by local name and namespace URI.
  *
  * @param namespaceURI The namespace URI of the attribute to retrieve.
  * @param localName The local name of the attribute to retrieve.
  * @return Attr the attribute this node.
  */
  public Attr getAttributeNodeNS(String namespaceURI, String localName) {
    Attr attr = null;
    int numbAttrs = 0;
    try {
      numbAttrs = this.attributes.size();
      int i = 0;
      while (i < numbAttrs) {
        MyNode node = super.loadNode(attributes.get(i));
        String nodeName = node.getLocalName();
        String nodeURI = node.getNamespaceURI();
        // Two null namespaces count as equal. A non-null URI must match exactly; "*" is not
        // treated as a wildcard here.
        boolean sameURI = (nodeURI == null) ? (namespaceURI == null) : nodeURI.equals(namespaceURI);
        if (nodeName.equals(localName) && sameURI) {
          attr = (Attr)node;
          i = numbAttrs;
        }
        else {
          i++;
        }
      }
    }
    catch (IdentifierListException ile) {
      super.throwException(ile);
    }
    return attr;

  }

  /**
  * Retrieves an attribute value by local name and namespace URI.
  *
  * @param namespaceURI The namespace URI of the attribute to retrieve.
  * @param localName The local name of the attribute to retrieve.
  * @return String the value of the attribute this node.
  */
  public String getAttributeNS(String namespaceURI, String localName) {
    String value = null;
    Attr attr = getAttributeNodeNS(namespaceURI, localName);
    if (attr != null) {
      value = attr.getValue();
    }
    return value;
  }

  /**
  * Returns a NodeList of all the descendant Elements with a given tag name,
  * in the order in which they would be encountered in a preorder traversal
  * of the Element tree.
  *
  * @param name The name of the tag to match on. The special value "*" matches all tags.
  * @return The NodeList containing all Elements matching the passed name.
  */
  public NodeList getElementsByTagName(String name) {
    UnChangingNodeList list = new UnChangingNodeList();
    // A null namespace means only the tag name is compared.
    fillNodeListWithNodesWithMatchingName(list, this, null, name);
    return list;
  }

  /**
  * Returns a NodeList of all the Elements with a given local name and namespace
  * URI in the order in which they would be encountered in a preorder traversal of
  * the Document tree.
  *
  * @param namespaceURI The namespace URI of the elements to match on. The special
  * value "*" matches all namespaces.
  * @param localName The local name of the elements to match on. The special
  * value "*" matches all local names.
  * @return The NodeList containing all Elements matching the passed name.
  */
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    UnChangingNodeList list = new UnChangingNodeList();
    fillNodeListWithNodesWithMatchingName(list, this, namespaceURI, localName);
    return list;
  }

  /**
  * Returns the element name.
  *
  * @return String the element name.
  */
  public String getTagName() {
    return super.getNodeName();
  }

  /**
  * Retrieves true if an attribute with a specific name is specified or has a
  * default value, false otherwise.
  *
  * @param name The name of the attribute to look for.
  * @return boolean true if this node has the specified attribute, false otherwise.
  */
  public boolean hasAttribute(String name) {
    Attr attr = getAttributeNode(name);
    return (attr != null);
  }

  /**
  * Retrieves true if an attribute with a specific namespace URI and local name
  * is specified, false otherwise.
  *
  * @param namespaceURI The namespace URI of the attribute to look for.
  * @param localName The local name of the attribute to look for.
  * @return boolean true if this node has the specified attribute, false otherwise.
  */
  public boolean hasAttributeNS(String namespaceURI, String localName) {
    Attr attr = getAttributeNodeNS(namespaceURI, localName);
    return (attr != null);
  }

  /**
  * Removes an attribute by name. If the removed attribute is known to have a default
  * value, an attribute immediately appears containing the default value as well as
  * the corresponding namespace URI, local name, and prefix when applicable.
  *
  * @param name The name of the attribute to remove.
  */
  public void removeAttribute(String name) {
    super.confirmWriteAccess();
    MyAttr attr = (MyAttr)getAttributeNode(name);
    if (attr != null) {
      // check if we can delete this (required => no default) attribute
      canWeDeleteAttribute(attr);

      try {
        Identifier identifier = attr.getIdentifier();
        attributes.remove(identifier);
        attr.setParentIdentifier(null);
        // The removed attribute's parent is cleared first. If the DTD gives a default for this
        // name, the lookup now misses and a fresh defaulted Attr is added.
        createDefaultAttributes();
      }
      catch (IdentifierListException ile) {
        super.throwException(ile);
      }
    }
  }

  /**
  * Removes the specified attribute.
  *
  * @param oldAttr The Attr node to remove from the attribute list. If the removed
  * Attr has a default value it is immediately replaced. The replacing attribute
  * has the same namespace URI and local name, as well as the original prefix,
  * when applicable.
  * @return Attr the removed Attr node.
  */
  public Attr removeAttributeNode(Attr oldAttr) {
    super.confirmWriteAccess();
    // check if we can remove this Attribute
    canWeDeleteAttribute(oldAttr);

    MyNode node = (MyNode)oldAttr;
    Identifier identifier = node.getIdentifier();
    try {
      int position = attributes.indexOf(identifier);
      // indexOf returns a negative value when the identifier is absent, which is reported as
      // NOT_FOUND_ERR.
      if (position >= 0) {
        attributes.remove(position);
        node.setParentIdentifier(null);
        createDefaultAttributes();
      }
      else {
        // we couldn't find the attribute to remove, throw NOT_FOUND_ERR
        String name = oldAttr.getNodeName();
        DOMException de = new DOMException(DOMException.NOT_FOUND_ERR, "Attribute \"" + name + "\" not found.");
        throw de;
      }
    }
    catch (IdentifierListException ile) {
      super.throwException(ile);
    }

    return oldAttr;
  }

  /**
  * Removes an attribute by local name and namespace URI. If the removed attribute
  * has a default value it is immediately replaced. The replacing attribute has
  * the same namespace URI and local name, as well as the original prefix.
  *
  * @param namespaceURI The namespace URI of the attribute to remove.
  * @param localName The local name of the attribute to remove.
  */
  public void removeAttributeNS(String namespaceURI, String localName) {
    super.confirmWriteAccess();
    Attr attr = getAttributeNodeNS(namespaceURI, localName);
    if (attr != null) {
      // check if we can delete this attribute
      canWeDeleteAttribute(attr);

      MyNode node = (MyNode)attr;
      Identifier identifier = node.getIdentifier();
      try {
        attributes.remove(identifier);
        node.setParentIdentifier(null);
        createDefaultAttributes();
      }
      catch (IdentifierListException ile) {
        super.throwException(ile);
      }
    }
  }

  /**
  * Adds a new attribute. If an attribute with that name is already present in
  * the element, its value is changed to be that of the value parameter. This
  * value is a simple string; it is not parsed as it is being set. So any markup
  * (such as syntax to be recognized as an entity reference) is treated as
  * literal text, and needs to be appropriately escaped by the implementation
  * when it is written out. In order to assign an attribute value that contains
  * entity references, the Client encoder to create an Attr node, plus any Text
  * and EntityReference nodes, build the appropriate subtree, and use
  * setAttributeNode to assign it as the value of an attribute.
  *
  * @param name The name of the attribute to create or alter.
  * @param value Value to set in string form.
  */
  public void setAttribute(String name, String value) {
    super.confirmWriteAccess();

    // An existing attribute keeps its identity and only its value changes.
    MyAttr attr = (MyAttr)getAttributeNode(name);
    if (attr != null) {
      // the attribute already exists; change its value
      attr.setNodeValue(value);
    }
    else {
      // we were unable to locate an existing Attr with the specified name so
      // we need to create a new one through the owner Document
      Document doc = super.getOwnerDocument();
      // The Attr is created through the owner document so its document identifier matches this
      // element's.
      attr = (MyAttr)doc.createAttribute(name);
      attr.setNodeValue(value);

      Identifier identifier = attr.getIdentifier();
      try {
        attributes.add(identifier);
        attr.setParentIdentifier(super.identifier);
      }
      catch (IdentifierListException ile) {
        super.throwException(ile);
      }
    }
  }

  /**
  * Adds a new attribute. If an attribute with that name is already present
  * in the element, it is replaced by the new one.
  *
  * @param newAttr The Attr node to add to the attribute list.
  * @return Attr If the newAttr attribute replaces an existing attribute
  * with the same name , the previously existing Attr node is returned,
  * otherwise null is returned.
  */
  public Attr setAttributeNode(Attr newAttr) {
    super.confirmWriteAccess();
    Attr prevAttr = null;
    if (newAttr != null) {
      // first, see if there is an existing attribute with the same name.
      boolean alreadyExists = false;
      String name = newAttr.getNodeName();
      prevAttr = getAttributeNode(name);
      if (prevAttr != null) {
        // Setting an Attr that is already the current one for this name is a no-op and returns
        // that same Attr.
        alreadyExists = prevAttr.equals(newAttr);
      }
      if (alreadyExists == false) {
        // does newAttr already have a parent?
        MyNode node = (MyNode)newAttr;
        Identifier parentIdentifier = node.getParentIdentifier();
        if (parentIdentifier == null) {
          // check to see if the Attributes document is the same as the ownerdocument.
          Identifier docIdentifier = node.getDocumentIdentifier();
          // An Attr from another document is rejected with WRONG_DOCUMENT_ERR and is never
          // adopted.
          if (docIdentifier.equals(super.documentIdentifier) == false) {
            // the attribute's owner document is different to our document.
            DOMException de = new DOMException(DOMException.WRONG_DOCUMENT_ERR, "Attribute's owner Document is different to element's owner Document.");
            throw de;
          }
          else {
            // is there a previous attribute with the same name? if there is we need to delete it
            if (prevAttr != null) {
              MyNode previous = (MyNode)prevAttr;
              Identifier previousIdentifier = previous.getIdentifier();
              try {
                // The old same-name Attr is removed and detached before the new one is added, so
                // at most one Attr per name stays in the list.
                attributes.remove(previousIdentifier);
              }
              catch (IdentifierListException ile) {
                super.throwException(ile);
              }
              previous.setParentIdentifier(null);
            }
            // this Attr hasn't yet been added to an element - so we can add it to ourselves
            Identifier attrIdentifier = node.getIdentifier();
            try {
              attributes.add(attrIdentifier);
              // The Attr is added to the list before its parent is set. If the add fails, the
              // parent stays unset.
              node.setParentIdentifier(super.identifier);
            }
            catch (IdentifierListException ile) {
              super.throwException(ile);
            }
          }
        }
        else {
          // An Attr already owned by this element is left as it is. One owned by another element
          // is rejected with INUSE_ATTRIBUTE_ERR.
          if (parentIdentifier.equals(super.identifier) == false) {
            // if the parentNames don't match, we can't add the Attr to ourselves since this
            // denotes the Attr already belongs to another node
            DOMException de = new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, "Attribute is already connected to another parent.");
            throw de;
          }
        }
      }
    }
    else {
      // newAttr is null - throw a DOMException
      DOMException de = new DOMException(DOMException.NOT_SUPPORTED_ERR, "Passed attribute is null.");
      throw de;
    }
    return prevAttr;
  }

  /**
  * Adds a new attribute. If an attribute with the same name is already present
  * on the element, it is replaced by the new one. This simply delegates to
  * setAttributeNode.
  *
  * @param newAttr The Attr node to add to the attribute list.
  * @return Attr If the newAttr attribute replaces an existing attribute with
  * the same name, the previously existing Attr node is returned,
  * otherwise null is returned.
  */
  public Attr setAttributeNodeNS(Attr newAttr) {
    super.confirmWriteAccess();
    return setAttributeNode(newAttr);
  }

  /**
  * Adds a new attribute. If an attribute with the same local name and namespace URI
  * is already present, it keeps its prefix and its value is changed to be that of the
  * value parameter. This value is a simple string;
  * it is not parsed as it is being set. So any
  * markup (such as syntax to be recognized as an entity reference) is treated as
  * literal text, and needs to be appropriately escaped by the implementation when
  * it is written out. In order to assign an attribute value that contains entity
  * references, the Client encoder to create an Attr node, plus any Text and
  * EntityReference nodes, build the appropriate subtree, and use setAttributeNodeNS or
  * setAttributeNode to assign it as the value of an attribute.
  *
  * @param namespaceURI The namespace URI of the attribute to create or alter.
  * @param qualifiedName The qualified name of the attribute to create or alter.
  * @param value Value to set in string form.
  */
  public void setAttributeNS(String namespaceURI, String qualifiedName, String value) {
    super.confirmWriteAccess();
    // As in setAttribute, an existing attribute keeps its identity and only its value changes.
    Attr attr = getAttributeNodeNS(namespaceURI, qualifiedName.substring(qualifiedName.indexOf(':') + 1));
    if (attr == null) {
      attr = super.getOwnerDocument().createAttributeNS(namespaceURI, qualifiedName);
      setAttributeNodeNS(attr);
    }
    attr.setNodeValue(value);
  }

  //##############################################################################
  // DOM Level 3 members, not supported by this DOM Level 2 implementation
  //##############################################################################

  public TypeInfo getSchemaTypeInfo() {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getSchemaTypeInfo is not supported.");
  }

  public void setIdAttribute(String name, boolean isId) throws DOMException {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setIdAttribute is not supported.");
  }

  public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setIdAttributeNS is not supported.");
  }

  public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setIdAttributeNode is not supported.");
  }
}
