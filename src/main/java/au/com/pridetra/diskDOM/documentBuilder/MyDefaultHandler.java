package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.DefaultMyEntityReference;
import au.com.pridetra.diskDOM.MyAttr;
import au.com.pridetra.diskDOM.MyCDATASection;
import au.com.pridetra.diskDOM.MyElement;
import au.com.pridetra.diskDOM.MyEntityReference;
import au.com.pridetra.diskDOM.MyNode;
import au.com.pridetra.diskDOM.MyProcessingInstruction;
import au.com.pridetra.diskDOM.dtdParser.DTDParser;
import au.com.pridetra.diskDOM.helpers.TrimString;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is a default SAX handler.  It will handle most events by
 * default (as the class name would suggest), but also implement the
 * various interfaces above for events that are not supported by the default
 * SAX handler.
 */

public class MyDefaultHandler extends DefaultHandler
	implements CommentHandler, EntityHandler, CDATAHandler
{
	/**
	 * Reference to the document being constructed
	 */
	protected Document		document = null;
	
	/**
	 * List of element stack
	 */
	protected List			elements = new ArrayList();

	/**
	 * Handle of the parent node
	 */
	protected Node			parentNode = null;

	/**
	 * running textual content, reset on every start and end element node
	 */
	protected String		text = "";

	/**
	 * The DTDParser that has been used to parse the DTD
	 */
	protected DTDParser		dtdParser = null;

	/**
	 * First node that is being processed
	 */
	protected Node			firstNode = null;

	/**
	 * Flag to indicate that we are parsing entity reference nodes
	 */
	protected boolean		processingEntityNodes = false;

	/**
	 * The entity reference node that is the parent node of all other nodes
	 * that are being processed
	 */
	protected DefaultMyEntityReference	entityReferenceNode = null;

	/**
	 * Flag used to indicate whether to trim whitespace content
	 */
	protected boolean		trimSpaces = false;


	/**
	 * Class constructor
	 *
	 * @param document		reference to the document
	 * @param dtdParser		the DTD parser used for the document
	 * @param parentNode	reference to the parent
	 * @param trimSpaces	whether to trim whitespace content
	 */
	public MyDefaultHandler(Document document, DTDParser dtdParser,
		Node parentNode, boolean trimSpaces)
	{
		this.document = document;
		this.dtdParser = dtdParser;
		// With a supplied parent, getFirstNode returns that parent rather than the first parsed
		// element, and the parent sits at the bottom of the element stack.
		this.firstNode = parentNode;
		this.parentNode = parentNode;
		this.trimSpaces = trimSpaces;

		// A supplied parent node starts the element stack
		if (this.firstNode != null)
			this.elements.add(this.firstNode);
	}


	/**
	 * Returns the document we have been building
	 *
	 * @return		the document
	 */
	public Document getDocument()
	{
		return(document);
	}


	/*
	 * Returns the first node
	 *
	 * @return		first node
	 */
	public Node getFirstNode()
	{
		return(firstNode);
	}


	/**
	 * This method will recursively set all of the nodes in a structure as
	 * being read only.
	 */
	protected void markNodesAsReadOnly(MyNode masterNode)
	{
		NamedNodeMap	attrMap = null;
		NodeList		children = null;

		if (masterNode != null)
		{
			// Mark this node as read only
			masterNode.setReadOnly(true);

			// Now recursively process the attributes
			attrMap = masterNode.getAttributes();
			if (attrMap != null)
			{
				int length = attrMap.getLength();
				
				// Attributes are only flagged here; they are not recursed into.
				for (int i = 0; i < length; i++)
				{
					((MyAttr)attrMap.item(i)).setReadOnly(true);
				}
			}

			// And then process children
			children = masterNode.getChildNodes();
			if (children != null)
			{
				int length = children.getLength();

				for (int i = 0; i < length; i++)
				{
					// The cast requires every child in the tree to be a MyNode.
					markNodesAsReadOnly((MyNode)children.item(i));
				}
			}
		}
	}


	/**
	 * This method will determine whether or not a textual node is needed,
	 * and create it if necessary.
	 */
	protected void createTextNodeIfNecessary()
	{
		MyNode		textNode = null;

		// If we're preserving spaces, then don't touch
		if (trimSpaces == true)
		{
			// Remove the spurious space nodes from the text
			text = TrimString.trimString(text);
		}

		// With trimSpaces on, this sees the trimmed string, and an empty result creates no node.
		if (text != null && !text.equals(""))
		{
			// If the text string contains something, append it as a 
			// textual node
			textNode = (MyNode)document.createTextNode(text);

			// Pending text is only stored while parentNode is non-null, and every event that moves
			// parentNode flushes it first, so parentNode is set here.
			parentNode.appendChild(textNode);
			// Empty the string so that we don't get the same node
			// appended more than once
			text = "";
		}
	}


	/***** Content *****/

	/**
	 * Start element tag found.
	 *
	 * @param uri		namespace URI
	 * @param localName	the local name, or the empty string if namespace
	 *					processing is not being performed.
	 * @param name		the qualified name, or the empty string if qualified
	 *					names are not available.
	 * @param attributes	the attributes attached to the element.
	 */
	public void startElement(String uri, String localName, String name,
		Attributes attributes) throws SAXException
	{
		MyElement	element = null;
		String		value = null;
		String		qualifiedAttrName = null;

		try
		{
			// Text has been parsed, and we've now run into an element. Process
			// the text as a text node, if necessary.
			createTextNodeIfNecessary();

			// Only the qualified name is used. The uri and localName arguments are ignored.
			element = (MyElement)document.createElement(name);
	
			// Only assign a parent, if we haven't been passed a first node, 
		 	// in that case, the handler started using the second or further 
			// child in a list of children.
			// In all cases, remember the element node. A processing instruction
			// held as first node gives way to the root element, since it has no
			// parent to take the root.
			if (firstNode == null || firstNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
				firstNode = element;
			else
				parentNode.appendChild(element);
			// The element is pushed even when it became firstNode, so that the matching endElement
			// has something to pop.
			elements.add(element);
			parentNode = element;

			// And its attributes
			if (attributes != null)
			{
				for (int i = 0, length = attributes.getLength(); i < length; i++)
				{
					qualifiedAttrName = attributes.getQName(i);
					value = attributes.getValue(i);

					// Add it to the document
					MyAttr attr = (MyAttr)document.createAttribute(qualifiedAttrName);
					// The attribute is attached before its value is set. Its local name is not
					// used; only the qualified name builds it.
					element.setAttributeNode(attr);

					
					// Now set the value. Note that we can create a MyAttr using
					// the create method above as under the hood, they all behave
					// as MyAttr classes
					// Use set initial value that allows us to set the value
					// even if the Attr is in a read only mode
					attr.setInitialValue(value);
				}
			}
		}	

		catch (DOMException de)
		{
			// Rethrow as an SAX Exception
			throw(new SAXException(de));
		}
	}


	/**
	 * End an element
	 *
	 * @param uri		namespace URI
	 * @param localName	the local name, or the empty string if namespace
	 *					processing is not being performed.
	 * @param name		the qualified name, or the empty string if qualified
	 *					names are not available.
	 */
	public void endElement(String uri, String localName, String name)
		throws SAXException
	{
		int			arrLength = 0;

		// Process any remaining text as a text node
		createTextNodeIfNecessary();

		arrLength = elements.size();

		// Remove this element and any associated data
		elements.remove(arrLength - 1);

		// Remember to move to the previous element
		arrLength--;

		// When the stack empties because the root closed with no supplied parent, parentNode
		// becomes null. Later characters are then ignored, and comments and CDATA go to the
		// document.
		if (arrLength > 0)
		{
			// Peek at the top of the list, taking care of the indexing.
			parentNode = (Node)elements.get(arrLength - 1);
		}
		else
			parentNode = null;
	}
 
	/**
	 * Characters
	 *
	 * @param ch		an array of characters
	 * @param start		the start position in the array
	 * @param length	the number of characters to read from the array
	 */
	public void characters(char[] ch, int start, int length) 
		throws SAXException
	{
		String		base = "";	

		try
		{
			// Outside an element, such as around the XML declaration, the
			// characters are ignored: a document holds no text
			if (parentNode != null && parentNode.getNodeType() != Node.DOCUMENT_NODE)
			{
				for (int i = start; i < start + length; i++)
				{
					char		c = ch[i];
	
					base = base + c;
				}
	
				// If the base contains something, create or append to the text
				// node. Otherwise, do nothing
				if (base != null && !(base.equals("")))
				{
					// Note that we will only append the textual node when
					// either the next start or end element is found.
					// One run of text split across several characters calls, as around a
					// character reference, is gathered into one text node and trimmed as a whole.
					text = text + base;
				}
	
			}
		}	

		catch (DOMException de)
		{
			// Rethrow as an SAX Exception
			throw(new SAXException(de));
		}
	}


	/***** Creation *****/


	/**
	 * Processing instruction
	 *
	 * @param target		the target
	 * @param data			the data or null if none specified
	 */
	public void processingInstruction(String target, String data)
		throws SAXException
	{
		MyProcessingInstruction		node = null;

		createTextNodeIfNecessary();
		node = (MyProcessingInstruction)document.createProcessingInstruction(target, data);

		// The instruction becomes firstNode only before any element, until the root element takes
		// its place. Once parentNode is null after the root closes, the node is created but not
		// attached.
		if (firstNode == null)
		{
			// This is the first node to be processed.
			firstNode = node;
		}
		else if (parentNode != null)
		{
			// Add it to the parent node, unless we've had a fatal error
			parentNode.appendChild(node);
		}
	}


	/**
	 * Comment handler (not standard SAX)
	 *
	 * @param data		the comment content
	 */
	public void comment(String data)
	{
		Comment		node = null;

		createTextNodeIfNecessary();
		node = document.createComment(data);

		// Add it to the parent node
		// If we don't have one, then we must be outside any elements, so
		// add as a child of the current document
		if (parentNode != null)
			parentNode.appendChild(node);
		else if (document != null)
			document.appendChild(node);
	}


	/**
	 * Entity reference handler (not standard SAX)
	 *
	 * @param name		the entity name
	 */
	public void entity(String name)
	{
		MyEntityReference		node = null;

		createTextNodeIfNecessary();
		node = (MyEntityReference)document.createEntityReference(name);

		// If we don't have a first node yet, this becomes the first node,
		// otherwise add it to the parent node
		if (firstNode == null)
			firstNode = node;
		else
			parentNode.appendChild(node);

		// And now, mark the returned entity reference node (as well as all of
		// its children) as being read only.
		markNodesAsReadOnly(node);
	}


	/**
	 * CDATA handler (not standard SAX)
	 *
	 * @param data		the cdata section
	 */
	public void cdata(String data)
	{
		MyCDATASection		node = null;

		// Make sure that we've created a text node, i.e. that all the text data
		// prior to here has been processed.
		createTextNodeIfNecessary();

		node = (MyCDATASection)document.createCDATASection(data);

		// Add it to the parent node
		// If we don't have one, then we must be outside any elements, so
		// add as a child of the current document
		if (parentNode != null)
			parentNode.appendChild(node);
		else if (document != null)
			document.appendChild(node);
	}

}
