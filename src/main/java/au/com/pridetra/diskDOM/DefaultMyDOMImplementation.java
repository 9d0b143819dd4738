package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierGenerator;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListStore;
import au.com.pridetra.diskDOM.identifier.IdentifierStore;
import au.com.pridetra.diskDOM.identifier.IntIdentifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifierList;
import au.com.pridetra.diskDOM.identifier.SimpleFileSystemIdentifierStore;
import au.com.pridetra.diskDOM.identifier.SimpleFileSystemIntIdentifierGenerator;
import au.com.pridetra.diskDOM.identifier.SimpleFileSystemIntIdentifierListStore;
import au.com.pridetra.diskDOM.nodeStore.ExperimentalNodeStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockIO;
import au.com.pridetra.diskDOM.simpleFileSystem.DefaultSimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.stringStore.SimpleFileSystemStringStore;
import au.com.pridetra.diskDOM.stringStore.StringStore;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

/**
 * Default implementation of MyDOMImplementation. A simple file system on the given BlockIO holds
 * the string, identifier, identifier list and node stores. Slot 0 of the IdentifierStore holds the
 * identifier of the list of documents, so that they are found again after the file is reopened.
 * 
 */
public class DefaultMyDOMImplementation implements MyDOMImplementation {

	protected Identifier identifier = null;
	protected BlockIO blockIO = null;
	protected SimpleFileSystem fileSystem = null;
	protected StringStore stringStore = null;
	protected IdentifierStore identifierStore = null;
	protected IdentifierListStore identifierListStore = null;
	protected IdentifierGenerator identifierGenerator = null;
	protected NodeStore nodeStore = null;

	/**
	 * The identifiers of every document stored in the file.
	 */
	protected IdentifierList documentList = null;

	/**
	 * The documents in use, by the value of their identifier.
	 */
	protected Map documents = new HashMap();

	/**
	 * Opens the stores on the BlockIO and registers this implementation with the
	 * MyDOMImplementationManager, since every node finds its stores through the identifier it gets.
	 */
	public DefaultMyDOMImplementation(BlockIO blockIO) throws MyDOMImplementationException
	{
		try
		{
			this.blockIO = blockIO;
			this.fileSystem = new DefaultSimpleFileSystem(blockIO);
			boolean isNew = !this.fileSystem.doesFileExist("SimpleFileSystemIdentifierStore");
			setIdentifier(MyDOMImplementationManager.addInstance(this));
			this.stringStore = new SimpleFileSystemStringStore(this.fileSystem);
			this.identifierStore = new SimpleFileSystemIdentifierStore(this.fileSystem);
			this.identifierListStore = new SimpleFileSystemIntIdentifierListStore(this.fileSystem, this.identifier);
			this.identifierGenerator = new SimpleFileSystemIntIdentifierGenerator(this.fileSystem);
			this.nodeStore = new ExperimentalNodeStore(this.fileSystem, this.identifier);
			if(isNew)
			{
				this.documentList = this.identifierListStore.createIdentifierList();
				this.identifierStore.appendIdentifier(this.documentList.getIdentifier());
			}
			else
			{
				Identifier listIdentifier = this.identifierStore.getIdentifier(new IntIdentifierIdentifier(0));
				this.documentList = new IntIdentifierList(this.identifierListStore, this.identifier, listIdentifier);
			}
		}
		catch(Exception e)
		{
			MyDOMImplementationManager.removeInstance(this);
			throw new MyDOMImplementationException(e);
		}
	}

	// Implementation of MyDOMImplementation

	/**
	 * Closes the stores, the file system and the BlockIO.
	 */
	public void close() throws MyDOMImplementationException
	{
		try
		{
			this.nodeStore.close();
			this.identifierGenerator.close();
			this.identifierListStore.close();
			this.identifierStore.close();
			this.stringStore.close();
			this.fileSystem.close();
			this.blockIO.close();
		}
		catch(Exception e)
		{
			throw new MyDOMImplementationException(e);
		}
	}

	public IdentifierStore getIdentifierStore()
	{
		return this.identifierStore;
	}

	public NodeStore getNodeStore()
	{
		return this.nodeStore;
	}

	public IdentifierListStore getIdentifierListStore()
	{
		return this.identifierListStore;
	}

	public StringStore getStringStore()
	{
		return this.stringStore;
	}

	public Identifier getIdentifier()
	{
		return this.identifier;
	}

	public void setIdentifier(Identifier identifier)
	{
		this.identifier = identifier;
	}

	public IdentifierGenerator getIdentifierGenerator()
	{
		return this.identifierGenerator;
	}

	/**
	 * Loads the document from the NodeStore when it is not held yet. Null for a null identifier.
	 */
	public MyDocument getCachedDocument(Identifier identifier)
	{
		MyDocument document = null;
		if(identifier != null)
		{
			Integer key = Integer.valueOf(((IntIdentifier)identifier).getValue());
			document = (MyDocument)this.documents.get(key);
			if(document == null)
			{
				try
				{
					document = (MyDocument)this.nodeStore.loadNode(identifier);
				}
				catch(NodeStoreException nse)
				{
					throw new DOMException((short) 0, nse.getMessage());
				}
				this.documents.put(key, document);
			}
		}
		return document;
	}

	/**
	 * Returns the first stored document with the name, or null if there is none.
	 */
	public MyDocument getDocument(String documentName) throws NodeStoreException, MyDOMImplementationException
	{
		MyDocument document = null;
		try
		{
			for(int i = 0, size = this.documentList.size(); i < size && document == null; i++)
			{
				MyDocument current = getCachedDocument(this.documentList.get(i));
				if(documentName.equals(current.getDocumentName()))
				{
					document = current;
				}
			}
		}
		catch(Exception e)
		{
			throw new MyDOMImplementationException(e);
		}
		return document;
	}

	public String[] getDocumentNames() throws MyDOMImplementationException
	{
		String[] names = null;
		try
		{
			names = new String[this.documentList.size()];
			for(int i = 0; i < names.length; i++)
			{
				names[i] = getCachedDocument(this.documentList.get(i)).getDocumentName();
			}
		}
		catch(Exception e)
		{
			throw new MyDOMImplementationException(e);
		}
		return names;
	}

	// Implementation of DOMImplementation

	public boolean hasFeature(String feature, String version)
	{
		return "core".equalsIgnoreCase(feature) && "2.0".equals(version);
	}

	/**
	 * Returns a stored DefaultMyDocumentType, initialised, with its entity and notation lists.
	 */
	public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException
	{
		DefaultMyDocumentType documentType = null;
		try
		{
			documentType = new DefaultMyDocumentType(this.identifier,
													 null,
													 this.identifierStore.appendIdentifier(null),
													 qualifiedName,
													 null,
													 this.identifierListStore.createIdentifierList(),
													 this.identifierListStore.createIdentifierList());
			this.nodeStore.appendNode(documentType);
			documentType.init();
		}
		catch(Exception e)
		{
			throw new DOMException((short) 0, e.getMessage());
		}
		return documentType;
	}

	/**
	 * Makes an empty document, with no root element, stored under the name given.
	 */
	public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException
	{
		DefaultMyDocument document = null;
		try
		{
			document = new DefaultMyDocument(this.identifier,
											 null,
											 this.identifierListStore.createIdentifierList(),
											 null,
											 null,
											 qualifiedName);
			this.nodeStore.appendNode(document);
			document.init();
			this.documentList.add(document.getIdentifier());
			this.documents.put(Integer.valueOf(((IntIdentifier)document.getIdentifier()).getValue()), document);
		}
		catch(Exception e)
		{
			throw new DOMException((short) 0, e.getMessage());
		}
		if(doctype != null)
		{
			document.setDocumentType((MyDocumentType)doctype);
		}
		return document;
	}

	public Object getFeature(String feature, String version)
	{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getFeature is not supported.");
	}
}
