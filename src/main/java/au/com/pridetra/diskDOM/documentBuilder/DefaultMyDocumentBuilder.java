package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.DefaultMyDocument;
import au.com.pridetra.diskDOM.MyDOMImplementation;
import au.com.pridetra.diskDOM.MyDOMImplementationException;
import au.com.pridetra.diskDOM.MyDOMImplementationManager;
import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.MyDocumentType;
import au.com.pridetra.diskDOM.dtdParser.DTDParser;
import au.com.pridetra.diskDOM.dtdParser.DTDParserException;
import au.com.pridetra.diskDOM.dtdParser.DefaultDTDParser;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class implements the DocumentBuilder abstract class, providing all 
 * functionality needed to parse a supplied XML file into the DOM tree.
 */

public class DefaultMyDocumentBuilder extends MyDocumentBuilder
{
	/**
	 * The DOMImplementation object with which all created documents will be
	 * associated with.
	 */
	protected MyDOMImplementation	domImplementation = null;


	/**
	 * The DTDParser that has been used to parse the DTD
	 */
	protected DTDParser			dtdParser = null;

	/**
	 * Flag indicating whether the document builder is trimming out all
	 * whitespace.
	 */
	protected boolean			trimSpaces = false;

	/**
	 * The next document name to be used.
	 */
	protected int				nameCount = 1;


	/**
	 * Constructor to create a DOMBuilder instance
	 *
	 * @param domImplementation		The DOMImplementation instance with which
	 *								the documents have to be associated with.
	 * @param trimSpaces			Flag indicating whether all whitespace should
	 *								be trimmed out or not.
	 */
	public DefaultMyDocumentBuilder(MyDOMImplementation domImplementation,
		boolean trimSpaces)
	{
		super();

		// Save variables
		this.domImplementation = domImplementation;
		this.trimSpaces = trimSpaces;
	}


	/**
	 * This method will parse the supplied input source and add the document
	 * that this represents to the supplied DOM.
	 *
	 * @param source		The InputSource instance that contains the XML document
	 * @param doc			The DOM into which the new document needs to be added
	 * @param parentNode	The node into which the incoming nodes need to be added
	 *
	 * @return			The newly added document node
	 */
	public Node parse(InputSource source, MyDocument doc, Node parentNode)
		throws SAXException, IOException
	{
		MyXMLReader		xmlReader 	= null;
		InputSource		newSource = null;

		// Use a buffered input stream so that the DTD is parsed first, and
		// then the document is processed.
		// We need to set the 'mark' so that we can return to it once the
		// DTD has been parsed.
		// 32K should be enough to parse the DTD
		InputStream bis = new BufferedInputStream(source.getByteStream());
		// The mark limit is 32000 bytes. If the DTD parser reads further than that before the
		// reset below, BufferedInputStream drops the mark and reset throws an IOException.
		bis.mark(32000);

		try
		{
			// Parse the DTD
			dtdParser = new DefaultDTDParser(doc, domImplementation);
			// The DTD is parsed first so that doc already holds its doctype when the reader below
			// is built from it.
			dtdParser.parse(bis);

			// Rewinds to the marked start so the XML reader sees the whole stream again, prolog
			// included.
			bis.reset();
			// Create a new InputSource to read from
			newSource = new InputSource(bis);
			// The new InputSource only wraps the byte stream, so the identifiers and encoding are
			// copied across by hand.
			newSource.setPublicId(source.getPublicId());
			newSource.setSystemId(source.getSystemId());
			newSource.setEncoding(source.getEncoding());

			// Create the content handler instance
			MyDefaultHandler dh = new MyDefaultHandler(doc, dtdParser,
				parentNode, this.trimSpaces);

			// Read the document using the supplied parser
			MyDocumentType mdt = (MyDocumentType)doc.getDoctype();
			xmlReader = new MyXMLReader(mdt);
			// One handler takes content, comment, entity and CDATA events, so they all share one
			// element stack and one pending-text buffer.
			xmlReader.setContentHandler(dh);
			xmlReader.setCommentHandler(dh);
			xmlReader.setEntityHandler(dh);
 			xmlReader.setCDATAHandler(dh);
			xmlReader.parse(newSource);

			// With a null parentNode this is the root element, or else the first processing
			// instruction or entity reference met. Otherwise it is the parentNode that was passed in.
			return(dh.getFirstNode());
		}

		catch (DTDParserException dtdpe)
		{
			// Only the message is carried over; the DTD exception is not kept as the cause.
			throw (new SAXException(dtdpe.getMessage()));
		}
	}


	/**
	 * This method will parse the supplied input source and add the document
	 * that this represents to the supplied DOM.
	 *
	 * @param source	The InputSource instance that contains the XML document
	 * @param doc		The DOM into which the new document needs to be added
	 *
	 * @return			The newly added document node
	 */
	public Node parse(InputSource source, DefaultMyDocument doc)
		throws SAXException, IOException
	{
		// A null parent makes the handler return the first node it creates, rather than appending
		// under an existing node.
		return(parse(source, doc, null));
	}


	/**
	 * Method used to return the DTD parser used by this instance.
	 *
	 * @return	A handler to the DTD parser
	 */
	public DTDParser getDTDParser()
	{
		return(dtdParser);
	}


	/**
	 * Returns true if the builder supports namespaces.
	 *
	 * @return				true if namespace are supported, false otherwise
	 */
	public boolean isNamespaceAware()
	{
		// We always support namespaces
		return(true);
	}

	/**
	 * Returns true if the builder supports validation.
	 * 
	 * @return				true if validation is supported, false otherwise
	 */
	public boolean isValidating()
	{
		// Validation is not supported while reading
		return(false);
	}

	/**
	 * Sets the entity resolver for this parser. Currently, entity resolution
	 * over an external repository (over a URI) is not supported, the only 
	 * kind of entity that is supported are the internal and system ones.
	 * This is a safe implementation - it ignores any set entity resolvers.
	 *
	 * @param er		the EntityResolver to be used, an EntityResolver that
	 *					is used if the XML byte stream references a URI.
	 */
	public void setEntityResolver(EntityResolver er)
	{
		// This is a safe implementation - we'll simply ignore the set entity
		// resolver.
	}
 
	/**
	 * Sets the error handler. Errors can be caused by something going wrong
	 * when parsing the underlying IO. The only currently supported IO are
	 * hard disk files and RAM.
	 * This is a safe implementation - it ignores any set error handlers.
	 * 
	 * @param eh		the error handler to use.
	 */
	public void setErrorHandler(ErrorHandler eh)
	{
		// This is a safe implementation - we'll simply ignore the set error
		// handle.
	}


	/**
	 * Returns a new DOM document.
	 * 
	 * @return			The new empty DOM.
	 */
	public Document newDocument()
	{
		Document		doc = null;
		StringBuffer	name = new StringBuffer();

		// Each new document gets a unique numbered name
		name.append("Document");
		// Names run Document1, Document2 and so on. The counter belongs to this builder instance,
		// so two builders can each hand out "Document1".
		name.append(nameCount);
		nameCount++;

		// Create an empty document instance.
		doc = domImplementation.createDocument(null, name.toString(), null);

		return(doc);
	}

	/**
	 * Obtain an instance of a DOMImplementation object.
	 *
	 * @return		A new instance of a DOMImplementation.
	 */
	public DOMImplementation getDOMImplementation()
	{
		return(domImplementation);
	}
	

	/**
	 * Parse the content of the given input source as an XML document and
	 * return a new DOM Document object.
	 */
	public Document parse(InputSource is) 
		throws SAXException, IOException
	{
		Document doc = newDocument();

		// Passing the new document as parentNode puts the root element under it. The cast requires
		// domImplementation to create DefaultMyDocument instances.
		parse(is, (DefaultMyDocument)doc, doc);

		return(doc);
	}

	/**
	 * Parse the content of the given URI as an XML document and return a new
	 * DOM Document object. An IllegalArgumentException is thrown if the URI 
	 * is null.
	 */
	public Document parse(String uri) 
		throws SAXException, IOException
	{
		URI			newUri = null;
		InputStream	in = null;
		Document	doc = null;

		if (uri != null)
		{
			try
			{
				newUri = new URI(uri);

				try
				{			
					in = newUri.toURL().openStream();	
						
					try
					{
						// This is the inherited DocumentBuilder.parse(InputStream), which wraps
						// the stream in an InputSource and ends up in parse(InputSource).
						doc = parse(in);
					}
						
					finally
					{
						// Closed in finally so the stream is released even when parsing throws.
						in.close();
					}
				}

				catch (MalformedURLException mue)
				{
					// URL and URI syntax errors both surface as SAXException with only the message
					// kept.
					throw(new SAXException(mue.getMessage()));
				}
			}

			catch (URISyntaxException use)
			{
				throw(new SAXException(use.getMessage()));
			}
		}

		else
			throw(new IllegalArgumentException("URI cannot be null."));

		return(doc);
	}

	/**
	 * Parse the content of the given file as an XML document and return a new
	 * DOM Document object. An IllegalArgumentException is thrown if the file
	 * is null.
	 */
	public Document parse(File f) 
		throws SAXException, IOException
	{
		InputStream	in = null;
		Document	doc = null;

		// The FileInputStream is opened outside the try, so a missing file throws
		// FileNotFoundException with nothing left to close.
		if (f != null)
		{
			in = new FileInputStream(f);
			
			try
			{
				doc = parse(in);
			}
			
			finally
			{
				in.close();
			}
		}

		else
			throw(new IllegalArgumentException("The passed file cannot be null."));

		return(doc);
	}


	/**
	 * This method will flush the contents of the DOM to the underlying
	 * IO and will close any opened files.  The next call to the builder will
	 * re-open the files from scratch rather than re-using any files that are
	 * currently open.
	 * Any reusable node are set unusable, so that they access an Exception will
	 * be thrown if any of the documents are accessed.
	 * Unless a call to MyDocumentBuilderFactory.setStorageFileName() is made,
	 * the contents of the DOM are then lost, since the operating memory is
	 * freed when the document builder is garbage collected.
	 *
	 * @throws MyDocumentBuilderException	If any of the parsers cannot be 
	 *										closed.
	 */
	public void close() throws MyDocumentBuilderException
	{
		try
		{
			// The implementation is closed before it is removed from the manager. If close throws,
			// it stays registered.
			domImplementation.close();
			MyDOMImplementationManager.removeInstance(domImplementation);
		}

		catch (MyDOMImplementationException mdie)
		{
			throw(new MyDocumentBuilderException(mdie));
		}
	}


	/**
	 * This method will return the named document from the DOMImplementation
	 * instance associated with this builder.
	 *
	 * @param name		the name of the document that needs to be retrieved
	 *
	 * @return			The associated document
	 *
	 * @throws MyDocumentBuilderException	if a problem occurs retrieving the
	 *										document.
	 */
	public MyDocument getDocument(String name) 
		throws MyDocumentBuilderException
	{
		MyDocument		doc = null;

		try
		{
			// Both exceptions are wrapped whole and kept as the cause, unlike the message-only
			// wrapping in parse.
			doc = domImplementation.getDocument(name);
		}

		catch (MyDOMImplementationException mdie)
		{
			throw(new MyDocumentBuilderException(mdie));
		}
		catch (NodeStoreException nse)
		{
			throw(new MyDocumentBuilderException(nse));
		}

		return(doc);
	}

	

	/**
	 * This method will return the names of all of the documents accessible
	 * from the DOM implementation instance associated with the builder.
	 *
	 * @return		a String array containing all of the document names.
	 *
	 * @throws MyDocumentBuilderException	If there is an error obtaining the
	 *										list of documents.
	 */
	public String[] getDocumentNames()
		throws MyDocumentBuilderException
	{
		String[]	list = null;

		try
		{
			list = domImplementation.getDocumentNames();
		}
		catch (MyDOMImplementationException mdie)
		{
			throw(new MyDocumentBuilderException(mdie));
		}

		return(list);
	}

}
