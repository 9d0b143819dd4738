package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;
import au.com.pridetra.diskDOM.identifier.IdentifierStoreException;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;
import au.com.pridetra.diskDOM.stringStore.StringStoreException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Default implementation of Document. Every node it creates is stored through the NodeStore
 * at once, with its own parent slot in the IdentifierStore and, where its type has children, a
 * children list from the IdentifierListStore.
 * 
 */
public class DefaultMyDocument extends DefaultMyNode implements MyDocument {

	/**
	 * Identifier of the document type node, which is not one of the document's children. Null
	 * or -1 when there is none.
	 */
	protected Identifier documentTypeIdentifier = null;

	/**
	 * The name that the document is found again by.
	 */
	protected String documentName = null;

	/**
	 * The document type once set or loaded, so that it is not read from the store again for every
	 * element created.
	 */
	protected transient MyDocumentType documentType = null;

	public DefaultMyDocument(Identifier domImplementationIdentifier,
							 Identifier identifier,
							 IdentifierList children,
							 IdentifierList attributes,
							 Identifier documentTypeIdentifier,
							 String documentName)
	{
		// A document has no parent slot and no attributes, and it is its own document.
		super(domImplementationIdentifier,
			  identifier,
			  null,
			  children,
			  null,
			  null,
			  "#document",
			  Node.DOCUMENT_NODE,
			  identifier,
			  false);
		this.documentTypeIdentifier = documentTypeIdentifier;
		this.documentName = documentName;
	}

	// Helpers

	/**
	 * Appends the new node to the NodeStore, which gives it its identifier, and initialises it.
	 */
	protected Node storeNode(DefaultMyNode node) throws DOMException
	{
		try
		{
			this.nodeStore.appendNode(node);
			node.init();
		}
		catch(NodeStoreException nse)
		{
			throwException(nse);
		}
		catch(MyNodeException mne)
		{
			throwException(mne);
		}
		return node;
	}

	/**
	 * Returns a new parent slot, holding no parent yet.
	 */
	protected IdentifierIdentifier createParentSlot() throws DOMException
	{
		IdentifierIdentifier slot = null;
		try
		{
			slot = this.iis.appendIdentifier(null);
		}
		catch(IdentifierStoreException ise)
		{
			throwException(ise);
		}
		return slot;
	}

	/**
	 * Returns a new, empty children list.
	 */
	protected IdentifierList createChildren() throws DOMException
	{
		IdentifierList list = null;
		try
		{
			list = this.ilm.createIdentifierList();
		}
		catch(IdentifierListException ile)
		{
			throwException(ile);
		}
		return list;
	}

	/**
	 * Stores the string in the StringStore and returns its identifier.
	 */
	protected Identifier createValue(String value) throws DOMException
	{
		Identifier identifier = null;
		try
		{
			identifier = this.stringStore.appendString(value);
		}
		catch(StringStoreException sse)
		{
			throwException(sse);
		}
		return identifier;
	}

	/**
	 * Splits a qualified name such as "svg:rect" into the prefix with its colon, "svg:", and the
	 * local name, "rect", as DefaultMyNode.getNodeName joins them.
	 */
	protected String[] splitQualifiedName(String qualifiedName)
	{
		int colon = qualifiedName.indexOf(':');
		String prefix = (colon > 0) ? qualifiedName.substring(0, colon + 1) : null;
		return new String[] {prefix, qualifiedName.substring(colon + 1)};
	}

	// Override methods from DefaultMyNode

	/**
	 * The document is its own document, so its document identifier follows its identifier.
	 */
	public void setIdentifer(Identifier identifier)
	{
		super.setIdentifer(identifier);
		this.documentIdentifier = identifier;
	}

	// Implementation of MyDocument

	public Identifier getDocumentTypeIdentifier()
	{
		return this.documentTypeIdentifier;
	}

	public void setDocumentType(MyDocumentType documentType)
	{
		this.documentType = documentType;
		this.documentTypeIdentifier = documentType.getIdentifier();
		saveNode();
	}

	public Entity createEntity(String name, String publicId, String systemId, String notationName) throws DOMException
	{
		return (Entity)storeNode(new DefaultMyEntity(this.domImplementationIdentifier,
													 null,
													 createChildren(),
													 null,
													 null,
													 name,
													 this.identifier,
													 publicId,
													 systemId,
													 notationName));
	}

	public Notation createNotation(String name, String publicID, String systemID) throws DOMException
	{
		return (Notation)storeNode(new DefaultMyNotation(this.domImplementationIdentifier,
														 null,
														 createParentSlot(),
														 null,
														 null,
														 name,
														 publicID,
														 systemID,
														 this.identifier));
	}

	public String getDocumentName()
	{
		return this.documentName;
	}

	public void setDocumentName(String documentName) throws NodeStoreException, DOMException, MyDOMImplementationException
	{
		this.documentName = documentName;
		saveNode();
	}

	// Implementation of Document

	public DocumentType getDoctype()
	{
		if(this.documentType == null)
		{
			// loadNode gives null for a null identifier or -1.
			this.documentType = (MyDocumentType)loadNode(this.documentTypeIdentifier);
		}
		return this.documentType;
	}

	public DOMImplementation getImplementation()
	{
		return MyDOMImplementationManager.getInstance(this.domImplementationIdentifier);
	}

	/**
	 * The first Element child, or null when there is none.
	 */
	public Element getDocumentElement()
	{
		Element element = null;
		NodeList children = getChildNodes();
		for(int i = 0, length = children.getLength(); i < length && element == null; i++)
		{
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE)
			{
				element = (Element)child;
			}
		}
		return element;
	}

	/**
	 * Adds the DTD's default attributes for the name.
	 */
	public Element createElement(String tagName) throws DOMException
	{
		MyElement element = (MyElement)storeNode(new DefaultMyElement(this.domImplementationIdentifier,
																	  null,
																	  createParentSlot(),
																	  createChildren(),
																	  createChildren(),
																	  null,
																	  null,
																	  tagName,
																	  Node.ELEMENT_NODE,
																	  this.identifier,
																	  false));
		element.createDefaultAttributes();
		return element;
	}

	public DocumentFragment createDocumentFragment()
	{
		return (DocumentFragment)storeNode(new DefaultMyDocumentFragment(this.domImplementationIdentifier,
																		 null,
																		 createParentSlot(),
																		 createChildren(),
																		 null,
																		 null,
																		 "#document-fragment",
																		 Node.DOCUMENT_FRAGMENT_NODE,
																		 this.identifier));
	}

	public Text createTextNode(String data)
	{
		return (Text)storeNode(new DefaultMyText(this.domImplementationIdentifier,
												 null,
												 createParentSlot(),
												 null,
												 null,
												 "#text",
												 Node.TEXT_NODE,
												 createValue(data),
												 this.identifier,
												 false));
	}

	public Comment createComment(String data)
	{
		return (Comment)storeNode(new DefaultMyComment(this.domImplementationIdentifier,
													   null,
													   createParentSlot(),
													   null,
													   null,
													   "#comment",
													   Node.COMMENT_NODE,
													   createValue(data),
													   this.identifier));
	}

	public CDATASection createCDATASection(String data) throws DOMException
	{
		return (CDATASection)storeNode(new DefaultMyCDATASection(this.domImplementationIdentifier,
																 null,
																 createParentSlot(),
																 null,
																 null,
																 "#cdata-section",
																 Node.CDATA_SECTION_NODE,
																 createValue(data),
																 this.identifier));
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException
	{
		return (ProcessingInstruction)storeNode(new DefaultMyProcessingInstruction(this.domImplementationIdentifier,
																				   null,
																				   createParentSlot(),
																				   null,
																				   null,
																				   target,
																				   Node.PROCESSING_INSTRUCTION_NODE,
																				   createValue(data),
																				   this.identifier,
																				   false));
	}

	/**
	 * The new Attr has the value "" and is not specified until a value is set.
	 */
	public Attr createAttribute(String name) throws DOMException
	{
		return (Attr)storeNode(new DefaultMyAttr(this.domImplementationIdentifier,
												 null,
												 createParentSlot(),
												 createChildren(),
												 null,
												 null,
												 name,
												 Node.ATTRIBUTE_NODE,
												 this.identifier,
												 false,
												 false));
	}

	/**
	 * The reference is filled with deep copies of the declared entity's children; nothing else
	 * expands an entity.
	 */
	public EntityReference createEntityReference(String name) throws DOMException
	{
		EntityReference reference = (EntityReference)storeNode(new DefaultMyEntityReference(this.domImplementationIdentifier,
																							  null,
																							  createParentSlot(),
																							  createChildren(),
																							  null,
																							  null,
																							  name,
																							  Node.ENTITY_REFERENCE_NODE,
																							  this.identifier,
																							  false));
		DocumentType docType = getDoctype();
		if(docType != null)
		{
			Node entity = docType.getEntities().getNamedItem(name);
			if(entity != null)
			{
				NodeList children = entity.getChildNodes();
				for(int i = 0, length = children.getLength(); i < length; i++)
				{
					reference.appendChild(children.item(i).cloneNode(true));
				}
			}
		}
		return reference;
	}

	public NodeList getElementsByTagName(String tagname)
	{
		return getElementsByTagNameNS(null, tagname);
	}

	/**
	 * A null namespace URI compares the name alone, as DefaultMyElement does.
	 */
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
	{
		UnChangingNodeList list = new UnChangingNodeList();
		DefaultMyElement root = (DefaultMyElement)getDocumentElement();
		if(root != null)
		{
			root.fillNodeListWithNodesWithMatchingName(list, this, namespaceURI, localName);
		}
		return list;
	}

	/**
	 * Copies a node of another document into this one. Attributes, text, CDATA sections,
	 * comments and processing instructions keep their values; a deep import also copies the
	 * children.
	 *
	 * @throws DOMException NOT_SUPPORTED_ERR for a document, document type, entity or notation.
	 */
	public Node importNode(Node importedNode, boolean deep) throws DOMException
	{
		Node node = null;
		switch(importedNode.getNodeType())
		{
			case Node.ELEMENT_NODE:
				Element element = createElementNS(importedNode.getNamespaceURI(), importedNode.getNodeName());
				NamedNodeMap attributes = importedNode.getAttributes();
				for(int i = 0, length = attributes.getLength(); i < length; i++)
				{
					if(((Attr)attributes.item(i)).getSpecified())
					{
						element.setAttributeNode((Attr)importNode(attributes.item(i), true));
					}
				}
				node = element;
				break;
			case Node.ATTRIBUTE_NODE:
				Attr attr = createAttributeNS(importedNode.getNamespaceURI(), importedNode.getNodeName());
				attr.setValue(importedNode.getNodeValue());
				node = attr;
				deep = false;
				break;
			case Node.TEXT_NODE:
				node = createTextNode(importedNode.getNodeValue());
				break;
			case Node.CDATA_SECTION_NODE:
				node = createCDATASection(importedNode.getNodeValue());
				break;
			case Node.COMMENT_NODE:
				node = createComment(importedNode.getNodeValue());
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				node = createProcessingInstruction(importedNode.getNodeName(), importedNode.getNodeValue());
				break;
			case Node.DOCUMENT_FRAGMENT_NODE:
				node = createDocumentFragment();
				break;
			case Node.ENTITY_REFERENCE_NODE:
				// The reference takes its content from this document's own entity.
				node = createEntityReference(importedNode.getNodeName());
				deep = false;
				break;
			default:
				throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "A node of type " + importedNode.getNodeType() + " cannot be imported.");
		}
		if(deep)
		{
			NodeList children = importedNode.getChildNodes();
			for(int i = 0, length = children.getLength(); i < length; i++)
			{
				node.appendChild(importNode(children.item(i), true));
			}
		}
		return node;
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
	{
		String[] name = splitQualifiedName(qualifiedName);
		MyElement element = (MyElement)storeNode(new DefaultMyElement(this.domImplementationIdentifier,
																	  null,
																	  createParentSlot(),
																	  createChildren(),
																	  createChildren(),
																	  name[0],
																	  namespaceURI,
																	  name[1],
																	  Node.ELEMENT_NODE,
																	  this.identifier,
																	  false));
		element.createDefaultAttributes();
		return element;
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
	{
		String[] name = splitQualifiedName(qualifiedName);
		return (Attr)storeNode(new DefaultMyAttr(this.domImplementationIdentifier,
												 null,
												 createParentSlot(),
												 createChildren(),
												 name[0],
												 namespaceURI,
												 name[1],
												 Node.ATTRIBUTE_NODE,
												 this.identifier,
												 false,
												 false));
	}

	/**
	 * The DTD model keeps no attribute types, so no attribute is known to be of type ID, and as
	 * DOM Level 2 asks of such an implementation, null is returned.
	 */
	public Element getElementById(String elementId)
	{
		return null;
	}

	// DOM Level 3 members. Those that the JDK's XSLT transformer calls on a DOMSource answer;
	// the rest are not supported by this DOM Level 2 implementation.

	public String getInputEncoding()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getInputEncoding is not supported.");
	}

	public String getXmlEncoding()
	{
		// The encoding of the XML declaration is not kept.
		return null;
	}

	public boolean getXmlStandalone()
	{
		// A standalone declaration is not kept, and false is the default.
		return false;
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setXmlStandalone is not supported.");
	}

	public String getXmlVersion()
	{
		// Only XML 1.0 is read.
		return "1.0";
	}

	public void setXmlVersion(String xmlVersion) throws DOMException
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setXmlVersion is not supported.");
	}

	public boolean getStrictErrorChecking()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getStrictErrorChecking is not supported.");
	}

	public void setStrictErrorChecking(boolean strictErrorChecking)
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setStrictErrorChecking is not supported.");
	}

	public String getDocumentURI()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getDocumentURI is not supported.");
	}

	public void setDocumentURI(String documentURI)
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setDocumentURI is not supported.");
	}

	public Node adoptNode(Node source) throws DOMException
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "adoptNode is not supported.");
	}

	public DOMConfiguration getDomConfig()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getDomConfig is not supported.");
	}

	public void normalizeDocument()
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "normalizeDocument is not supported.");
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "renameNode is not supported.");
	}
}
