package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.DefaultMyDOMImplementation;
import au.com.pridetra.diskDOM.MyDOMImplementationException;
import au.com.pridetra.diskDOM.MyDOMImplementationManager;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockIOException;
import au.com.pridetra.diskDOM.simpleFileSystem.FileBlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.RAMBlockIO;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * This class will create document builder instances that are needed to parse
 * the individual documents from the XML file
 */
public class MyDocumentBuilderFactory extends DocumentBuilderFactory
{
	/**
	 * The name of the storage file to use, if different from an in memory
	 * instance
	 */
	protected String		storageFileName = null;
	

	/**
	 * Whether whitespace is trimmed during parsing.
	 */
	protected boolean		ignoringElementContentWhitespace = false;


	/**
	 * To create a MyDocumentBuilderFactory instance
	 */
	public MyDocumentBuilderFactory()
	{
		super();
	}

	
	/**
	 * Set the name of the file used for persistent storage.  If the name is
	 * null or an empty string, an in memory storage is used.  The same name
	 * can be passed to two different document builder factories.  If two 
	 * document builder factories are used at the same time, then the factories
	 * need to be passed different names
	 * It should be noted that multiple writers to the same file at the same
	 * time can cause corruption.
	 *
	 * @param s		the name of the file to use for persistent storage.
	 */
	public void setStorageFileName(String s)
	{
		// No check is made here. Null and "" both mean in-memory storage when a builder is made,
		// and a later change affects only builders created after it.
		storageFileName = s;
	}


	/**
	 * Return the storage file name that will be used if an underlying disk
	 * file has been defined.
	 * 
	 * @return		the name of the storage file if so defined, null otherwise
	 */
	public String getStorageFileName()
	{
		return(storageFileName);
	}


	/**
	 * No additional attributes are supported, so null is always returned.
	 * 
	 * @param name		the attribute to retrieve
	 *
	 * @return			always null
	 */
	public Object getAttribute(String name) 
		throws IllegalArgumentException
	{
		// No additional attribute supported
		return(null);
	}


	 /**
	  * No additional attributes are supported, so the passed attribute is
	  * ignored.
	  *
	  * @param name			the name of the attribute
	  * @param value		the attribute value
	  */
	public void setAttribute(java.lang.String name, 
		java.lang.Object value) throws IllegalArgumentException
	{
		// No additional attribute supported
		return;
	}


	/**
	 * No features are supported, so false is always returned.
	 * 
	 * @param name		the feature to retrieve
	 *
	 * @return			always false
	 */
	public boolean getFeature(String name) 
		throws ParserConfigurationException
	{
		// No feature supported
		return(false);
	}

	 /**
	  * No features are supported, so the passed feature is ignored.
	  *
	  * @param name			the name of the feature
	  * @param value		the feature value
	  */
	public void setFeature(String name, boolean value)
		throws ParserConfigurationException
	{
		// No feature supported
		return;
	}

	/**
	 * Create a new DocumentBuilder instance
	 *
	 * @exception ParserConfigurationException		if something goes wrong in
	 *												configuring the document
	 *												builder.
	 */
	public DocumentBuilder newDocumentBuilder()
		throws ParserConfigurationException
	{
		BlockIO						blockIODevice = null;
		DefaultMyDOMImplementation	domImplementation = null;
		DocumentBuilder				documentBuilder = null;

		// Each call creates its own block device and DOM implementation and registers it with the
		// manager before the builder exists. DefaultMyDocumentBuilder.close undoes that
		// registration. Both failure types reach the caller as ParserConfigurationException with
		// only the message kept.
		try
		{		
			// We need a block io device to be able create the
			// DOMImplementation
			// If the storage file has been defined, then we need a file block
			// io otherwise a RAM block io
			if (storageFileName == null || storageFileName.equals(""))
				blockIODevice = new RAMBlockIO();
			else
				blockIODevice = new FileBlockIO(storageFileName);
	
			// Create a DOMImplementation
			domImplementation = new DefaultMyDOMImplementation(blockIODevice);
	
			// Add it to the list of instances
			MyDOMImplementationManager.addInstance(domImplementation);
	
			// The whitespace flag is read at this moment, so changing it later leaves builders
			// already made unchanged.
			documentBuilder = new DefaultMyDocumentBuilder(domImplementation, 
				ignoringElementContentWhitespace);
		}

		catch (MyDOMImplementationException mdie)
 		{
			// Rethrow it as a parser configuration exception
			throw(new ParserConfigurationException(mdie.getMessage()));
		}

		catch (BlockIOException bioe)
		{
			// Rethrow it as a parser configuration exception
			throw(new ParserConfigurationException(bioe.getMessage()));
		}

		return(documentBuilder);
	}

	/**
	 * Indicates whether or not the factory is configured to produce parsers 
	 * which  ignore ignorable whitespace in element content.
	 */
	public boolean isIgnoringElementContentWhitespace()
	{
		return(ignoringElementContentWhitespace);
	}

    /**
     * Specify whether or not the parsers produced by this factory should 
	 * ignore ignorable whitespace in element content.
	 *
	 * For efficient document building, this parameter should be set such that 
	 * the DocumentBuilder produces documents that "Elements Contain Only Element 
	 * Content" 3.2.1 from the W3C XML Recommendation.
	 */ 
	public void setIgnoringElementContentWhitespace(
		boolean ignoringElementContentWhitespace)
	{		
		this.ignoringElementContentWhitespace = 
			ignoringElementContentWhitespace;
	}

}
