package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.EmptyNodeList;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.stringStore.StringStoreException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;

/**
 * Default implementation of CharacterData, the base of the Text, CDATASection and Comment nodes.
 * The data is kept in the StringStore under the value identifier.
 * 
 */
public class DefaultMyCharacterData extends DefaultMyNode implements MyCharacterData {

	/**
	 * Identifier of the data string in the StringStore. When it is null, getNodeValue returns
	 * null.
	 */
	protected Identifier value = null;

	public DefaultMyCharacterData(Identifier domImplementationIdentifier,
								  Identifier identifier,
								  IdentifierIdentifier parent,
								  IdentifierList children,
								  String prefix,
								  String namespaceURI,
								  String nodeName,
								  int nodeType,
								  Identifier value,
								  Identifier documentIdentifier,
								  boolean readOnly)
	{
		super(domImplementationIdentifier,
			  identifier,
			  parent,
			  children,
			  prefix,
			  namespaceURI,
			  nodeName,
			  nodeType,
			  documentIdentifier,
			  readOnly);
		this.value = value;
	}

	// Override methods from DefaultMyNode

	public String getNodeValue() throws DOMException
	{
		String value = null;
		try
		{
			if(this.value != null)
			{
				value = this.stringStore.getString(this.value);
			}
		}
		catch(StringStoreException sse)
		{
			throw new DOMException((short) 0, sse.getMessage());
		}
		return value;
	}

	/**
	 * @throw DOMException with the error code NO_MODIFICATION_ALLOWED_ERR if this node is read-only.
	 */
	public void setNodeValue(String nodeValue) throws DOMException
	{
		super.confirmWriteAccess();
		try
		{
			// The string is overwritten under the same value identifier.
			this.stringStore.setString(this.value, nodeValue);
		}
		catch(StringStoreException sse)
		{
			throw new DOMException((short) 0, sse.getMessage());
		}
	}

	/**
	 * Character data cannot have children. Always return an empty NodeList.
	 */
	public NodeList getChildNodes()
	{
		return new EmptyNodeList();
	}

	// Implementation of CharacterData

	public String getData() throws DOMException
	{
		return this.getNodeValue();
	}

	public void setData(String data) throws DOMException
	{
		this.setNodeValue(data);
	}

	public int getLength()
	{
		return this.getData().length();
	}

	/**
	 * A count that runs past the end gives the characters up to the end. For example, "hello"
	 * with offset 3 and count 10 gives "lo".
	 */
	public String substringData(int offset, int count) throws DOMException
	{
		String data = this.getData();
		confirmRange(data, offset, count);
		return data.substring(offset, Math.min(data.length(), offset + count));
	}

	public void appendData(String arg) throws DOMException
	{
		this.setData(this.getData() + arg);
	}

	public void insertData(int offset, String arg) throws DOMException
	{
		String data = this.getData();
		confirmRange(data, offset, 0);
		this.setData(data.substring(0, offset) + arg + data.substring(offset));
	}

	public void deleteData(int offset, int count) throws DOMException
	{
		this.replaceData(offset, count, "");
	}

	public void replaceData(int offset, int count, String arg) throws DOMException
	{
		String data = this.getData();
		confirmRange(data, offset, count);
		int end = Math.min(data.length(), offset + count);
		this.setData(data.substring(0, offset) + arg + data.substring(end));
	}

	/**
	 * The identifier of the data in the StringStore, as HasValueIdentifier asks of the subclasses.
	 */
	public Identifier getValueIdentifier()
	{
		return this.value;
	}

	/**
	 * @throws DOMException INDEX_SIZE_ERR if the offset is negative or past the end of the data,
	 * or the count is negative.
	 */
	protected void confirmRange(String data, int offset, int count) throws DOMException
	{
		if(offset < 0 || offset > data.length() || count < 0)
		{
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "Offset " + offset + " and count " + count +
								   " are outside of string \"" + data + "\" - length " + data.length() + ".");
		}
	}
}
