package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.DefaultMyDocument;
import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.dtdParser.DTDParser;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class will create MyDocument instances when parsing the supplied
 * XML source.
 */

public abstract class MyDocumentBuilder extends DocumentBuilder
{
	/**
	 * This method will parse the supplied input source and add the document
	 * that this represents to the supplied DOM.
	 *
	 * @param is			The InputSource instance that contains the XML document
	 * @param doc			The DOM into which the new document needs to be added
	 * @param parentNode	The node into which the incoming nodes need to be added
	 *
	 * @return			The newly added document node
	 */
	public abstract Node parse(InputSource is, MyDocument doc, Node parentNode)
		throws SAXException, IOException;


	/**
	 * This method will parse the supplied input source and add the document
	 * that this represents to the supplied DOM.
	 *
	 * @param is		The InputSource instance that contains the XML document
	 * @param doc		The DOM into which the new document needs to be added
	 *
	 * @return			The newly added document node
	 */
	public abstract Node parse(InputSource is, DefaultMyDocument doc)
		throws SAXException, IOException;


	/**
	 * Method used to return the DTD parser used by this instance.
	 *
	 * @return	A handler to the DTD parser
	 */
	public abstract DTDParser getDTDParser();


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
	public abstract void close() throws MyDocumentBuilderException;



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
	public abstract MyDocument getDocument(String name) 
		throws MyDocumentBuilderException;

	

	/**
	 * This method will return the names of all of the documents accessible
	 * from the DOM implementation instance associated with the builder.
	 *
	 * @return		a String array containing all of the document names.
	 *
	 * @throws MyDocumentBuilderException	If there is an error obtaining the
	 *										list of documents.
	 */
	public abstract String[] getDocumentNames()
		throws MyDocumentBuilderException;

}
