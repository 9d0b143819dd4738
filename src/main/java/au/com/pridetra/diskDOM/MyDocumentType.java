package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.dtdParser.DTDAttributeList;
import au.com.pridetra.diskDOM.dtdParser.DTDElement;
import au.com.pridetra.diskDOM.identifier.IdentifierList;

import java.io.Serializable;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.Notation;

/**
 * Each Document has a doctype attribute whose value is either null or a DocumentType object.
 * 
 */
public interface MyDocumentType extends DocumentType, Serializable, MyNode
{	
	/**
	 * Called when an entity has been detected.
	 */
	public void entityParsed(Entity e);
	
	/**
	 * Called when a notation has been detected.
	 */
	public void notationParsed(Notation n);
	
	/**
	 * Called when an a element has been detected.
	 */
	public void dtdElementParsed(DTDElement dtdElement);
	
	/**
	 * Called when an attlist has been detected.
	 */
	public void dtdAttributeListParsed(DTDAttributeList dtdAttributeList);
	
	/**
	 * Called by the parser when it encounters the!DOCTYPE statement
	 */
	public void dtdNameParsed(String name);
	
	/**
	 * @return the entity list.
	 */
	public IdentifierList getEntityIdentifierList();
	
	/**
	 * @return the notation list.
	 */
	public IdentifierList getNotationIdentifierList();
	
	/**
	 * @return the number of elements in this DTD.
	 */
	public int getElementCount();
	
	/**
	 * @param index the index of the DTDElement to return
	 * @return The DTDElemen with the specified index, if any.
	 */
	public DTDElement getDTDElement(int index);
	
	/**
	 * @param elementName the name of the DTDElement to return
	 * @return The DTDElement with the specified name, if any.
	 */
	public DTDElement getDTDElement(String elementName);
	
}
