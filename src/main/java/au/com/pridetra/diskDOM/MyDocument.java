package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Entity;
import org.w3c.dom.Notation;

/**
 * This is an extension to the Document interface that adds
 * methods for creating a DocumentType, Entity and Notation.
 *
 */
public interface MyDocument extends Document, MyNode
{	
	/**
	 * Returns the Identifier of this Document's DocumentType.
	 * 
	 * @return the Identifier of this Document's DocumentType
	 */
	public Identifier getDocumentTypeIdentifier();
	
	/**
	 * Sets this Document's DocumentType
	 * 
	 * @param documentType DocumentType for this Document
	 */
	public void setDocumentType(MyDocumentType documentType);
	
	/**
	 * Creates a new entity with the given name, the presence of the publicId and/or systemId
	 * determin whether the entity will be internal or external. The internal and external
	 * entities can be parsed or unparsed. If the notationName is null, the entity is
	 * parsed, otherwise it is unparsed.
	 * 
	 * @param name name of the new entity
	 * @param publicId public identifier for the new entity
	 * @param systemId system identifier for the new entity
	 * @param notationName name of the notation, null if the entity is parsed
	 * @return The new Entity
	 * @throws DOMException  INVALID_CHARACTER_ERR: Raised if the specified name (or any 
	 * part of it) is not an XML name according to the XML version in use.
	 */
	public Entity createEntity(String name, String publicId, String systemId, String notationName) throws DOMException;
	
	/**
	 * Creates a new notation with the given name, publicId and/or systemId.
	 * 
	 * @param name name of the new notation
	 * @param publicID public identifier for the new notation
	 * @param systemID system identifier for the new notation
	 * @return A new Notation.
	 * @throws DOMException INVALID_CHARACTER_ERR: Raised if the specified name (or any part 
	 * of it) is not an XML name according to the XML version in use.
	 */
	public Notation createNotation(String name, String publicID, String systemID) throws DOMException;

	/**
	 * @return the name of this document
	 */
	public String getDocumentName();
	
	/**
	 * @param documentName the name of this document
	 * @throws MyDOMImplementationException If the MyDOMImplementation encounteres an error while
	 * setting the document name
	 */
	public void setDocumentName(String documentName) throws NodeStoreException, DOMException, MyDOMImplementationException;
}
