/*
 * Keeps DOM nodes in one block-structured file of a SimpleFileSystem, with a block map tracking
 * which 64-byte blocks are taken. serializeObject encodes a node's type, identifiers and strings
 * into bytes, and writeNodeData spreads them over a chain of blocks, each with an 8-byte header of
 * payload length and next block number. A node's identifier is its first block number: appendNode
 * reserves that block first, loadNode follows the chain and rebuilds the node with
 * deSerializeObject, updateNode rewrites from the same first block, and deleteNode frees the
 * chain. allocateMoreSpace grows the file whenever no block is free.
 */
package au.com.pridetra.diskDOM.nodeStore;

import au.com.pridetra.diskDOM.DefaultMyAttr;
import au.com.pridetra.diskDOM.DefaultMyCDATASection;
import au.com.pridetra.diskDOM.DefaultMyComment;
import au.com.pridetra.diskDOM.DefaultMyDocument;
import au.com.pridetra.diskDOM.DefaultMyDocumentFragment;
import au.com.pridetra.diskDOM.DefaultMyElement;
import au.com.pridetra.diskDOM.DefaultMyEntity;
import au.com.pridetra.diskDOM.DefaultMyEntityReference;
import au.com.pridetra.diskDOM.DefaultMyNode;
import au.com.pridetra.diskDOM.DefaultMyNotation;
import au.com.pridetra.diskDOM.DefaultMyProcessingInstruction;
import au.com.pridetra.diskDOM.DefaultMyText;
import au.com.pridetra.diskDOM.HasValueIdentifier;
import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.MyDocumentType;
import au.com.pridetra.diskDOM.MyNode;
import au.com.pridetra.diskDOM.MyNodeException;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IntIdentifierList;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManager;
import au.com.pridetra.diskDOM.simpleFileSystem.BlockMapManagerException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystem;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemBlockMapManager;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemException;
import au.com.pridetra.diskDOM.simpleFileSystem.SimpleFileSystemHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;

/**
 * Blocks are addressed by number, block n starting at byte n * BLOCK_SIZE of the file; bytes 0-3
 * of a block hold how many payload bytes follow the header and bytes 4-7 hold the next block of
 * the same node or NO_NEXT_BLOCK, leaving 56 payload bytes per block.
 */
public class ExperimentalNodeStore implements NodeStore
{

	// the size of a file block
	protected static final int BLOCK_SIZE = 64;

	// because a file is made up of a sequence of blocks,
	// -1 in the 'nextBlock' position in the block header,
	// means that there is no more blocks in a series of blocks
	// that is a single object in the file
	protected static final int NO_NEXT_BLOCK = -1;
	
	// generic file handle
	protected transient SimpleFileSystem sfs = null;
	/**
	 * The open handle on the node file; every seek, read and write in this class goes through it
	 * together with sfs, and close releases it.
	 */
	protected transient SimpleFileSystemHandle handle = null;

	// block map manager
	protected BlockMapManager bmm = null;

	// a place to store an integers bytes in case we need them
	protected byte[] fourBytes = new byte[4];

	// some statistics
	protected int numNodesWritten = 0;
	/**
	 * Sums the lengths of serialized byte arrays, not block space: a 130-byte node adds 130 here
	 * although it occupies three 64-byte blocks, and every rewrite by updateNode adds again.
	 */
	protected int numBytesWritten = 0;
	protected int numElements = 0;
	protected int numAttrs = 0;
	protected int numText = 0;
	protected int numDocument = 0;
	protected int numDocType = 0;

	// the implementation whose nodes these are
	protected Identifier domImplementationIdentifier = null;

	/**
	 * Opens the node file "ExperimentalNodeStore" and a block map kept in
	 * "ExperimentalNodeStore.blockmap" in the same file system; the given implementation
	 * identifier is attached to every node rebuilt by deSerializeObject. Either kind of failure is
	 * rethrown as NodeStoreException.
	 */
	public ExperimentalNodeStore(SimpleFileSystem sfs, Identifier domImplementationIdentifier) throws NodeStoreException
	{
		this.sfs = sfs;
		this.domImplementationIdentifier = domImplementationIdentifier;

		try
		{
			handle = this.sfs.openFile("ExperimentalNodeStore");

			bmm = new SimpleFileSystemBlockMapManager
				(this.sfs,  "ExperimentalNodeStore.blockmap");
		}
		catch (SimpleFileSystemException e)
		{
			throw new NodeStoreException(e);
		}
		catch (BlockMapManagerException e)
		{
			throw new NodeStoreException(e);
		}
	}

	/**
	 * Writes i into b[0..3] least significant byte first, so b needs at least four bytes and only
	 * those four are touched; for example 300 (0x12C) gives 0x2C, 0x01, 0x00, 0x00 and -1 gives
	 * four 0xFF bytes.
	 */
	protected void intToBytes(int i, byte[] b)
	{
		b[0] = (byte) (i & 0x000000FF);
		b[1] = (byte) ((i >> 8) & 0x000000FF);
		b[2] = (byte) ((i >> 16) & 0x000000FF);
		b[3] = (byte) ((i >> 24) & 0x000000FF);
	}

	/**
	 * Inverse of intToBytes: masking each byte with 0xFF stops sign extension before shifting, so
	 * 0x2C, 0x01, 0x00, 0x00 reads back as 300 and four 0xFF bytes as -1, which is NO_NEXT_BLOCK.
	 */
	protected int bytesToInt(byte[] b)
	{
		return (((int) b[0]) & 0x000000FF) |
		((((int) b[1]) & 0x000000FF) << 8) |
		((((int) b[2]) & 0x000000FF) << 16) |
		((((int) b[3]) & 0x000000FF) << 24);
	}

	/**
	 * Encodes a node with Java object streams; the cast means o must be a DefaultMyNode, and any
	 * failure, a bad cast included, comes back as NodeStoreException. Layout: short node type,
	 * then implementation, own, parent and child list ids as ints, an attribute list id for
	 * elements, the specified flag for attributes, prefix and namespace, a local name for named
	 * types, a value id for character data and processing instructions, document id, read-only
	 * flag and type-specific extras. deSerializeObject reads the same fields in the same order, so
	 * both must change together.
	 */
	protected byte[] serializeObject(Object o)
		throws NodeStoreException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			try
			{
				DefaultMyNode node = (DefaultMyNode) o;
	
				short nodeType = node.getNodeType();
				oos.writeShort(nodeType);
				
				// Document type nodes skip the field layout and go through plain Java
				// serialization of the whole object in the else branch, so their classes must be
				// Serializable.
				if (nodeType != Node.DOCUMENT_TYPE_NODE)
				{
					// these are 100% always there
					oos.writeInt(((IntIdentifier)
						node.getDOMImplementationIdentifier())
						.getValue());

					IntIdentifier myId = (IntIdentifier) node.getIdentifier();

					// A node without an identifier is written with IntIdentifier.INVALID_VALUE
					// instead of failing on null; appendNode assigns the block number before
					// encoding, so nodes added there store it.
					if (myId == null)
					{
						myId = new IntIdentifier(IntIdentifier.INVALID_VALUE);
					}

					oos.writeInt(myId.getValue());

					// plug in the identifier of the parent node
					IntIdentifierIdentifier parent =
						(IntIdentifierIdentifier)
						node.getParentIdentifierIdentifier();

					// A node without a parent stores IntIdentifierIdentifier.INVALID_VALUE in this
					// slot so the field is always present.
					if (parent == null)
					{
						parent = new IntIdentifierIdentifier(IntIdentifierIdentifier.INVALID_VALUE);
					}

					oos.writeInt(parent.getValue());
					
					// if there are children then plug in the identifier of the child list
					int childListId = IntIdentifier.INVALID_VALUE;
					// Only the identifier of the child list is stored. On load the list is rebuilt
					// from it.
					IntIdentifierList children = (IntIdentifierList) node.getChildrenIdentifiers();
					// Absence of a child list is stored as IntIdentifier.INVALID_VALUE, which
					// deSerializeObject turns back into a null list.
					if (children != null)
					{
						childListId = ((IntIdentifier) children.getIdentifier()).getValue();
					}
					oos.writeInt(childListId);

					// if there are attrs then plug in identifier of the attribute list
					if (nodeType == Node.ELEMENT_NODE)
					{
						// Elements always write this field, and the cast chain requires the
						// attribute list and its identifier to be non-null; deSerializeObject
						// expects this int right after the child list id.
						IntIdentifier attrListId = (IntIdentifier)
							((IntIdentifierList)
							((DefaultMyElement) node).
							getAttributeIdentifiers())
							.getIdentifier();
						oos.writeInt(attrListId.getValue());
					}
	
					// if attribute node then plug in the specified flag
					if (nodeType == Node.ATTRIBUTE_NODE)
					{
						oos.writeBoolean(((Attr)node).getSpecified());
					}
		
					// prefix could be null
					oos.writeObject(node.getPrefix());
	
					// namespace uri could be null
					oos.writeObject(node.getNamespaceURI());
		
					// node name
					if (nodeType == Node.ATTRIBUTE_NODE ||
						nodeType == Node.ELEMENT_NODE ||
						nodeType == Node.ENTITY_NODE ||
						nodeType == Node.ENTITY_REFERENCE_NODE ||
						nodeType == Node.NOTATION_NODE ||
						nodeType == Node.PROCESSING_INSTRUCTION_NODE)
					{
						// Written only for the six types listed, so the reader must test the same
						// list before reading a name; other types are rebuilt with a null local
						// name.
						oos.writeObject(node.getLocalName());
					}
		
					// could be a value - possibly.
					if (nodeType == Node.CDATA_SECTION_NODE ||
						nodeType == Node.COMMENT_NODE ||
						nodeType == Node.PROCESSING_INSTRUCTION_NODE ||
						nodeType == Node.TEXT_NODE)
					{
						// The value is stored by identifier rather than as text; a missing value
						// identifier is written as IntIdentifier.INVALID_VALUE.
						HasValueIdentifier hvi = (HasValueIdentifier) node;
						IntIdentifier valueId =
							(IntIdentifier) hvi.getValueIdentifier();
						int valID = IntIdentifier.INVALID_VALUE;
						if (valueId != null)
						{
							valID = valueId.getValue();
						}
						oos.writeInt(valID);
					}
		
					// the document the node belongs to
					IntIdentifier docIntId =
						(IntIdentifier) node.getDocumentIdentifier();
					// Same INVALID_VALUE fallback as for the node's own identifier, keeping the
					// field present so every later read stays aligned.
					if (docIntId == null)
					{
						docIntId = new IntIdentifier(IntIdentifier.INVALID_VALUE);
					}
					oos.writeInt(docIntId.getValue());
		
					// isReadOnly
					oos.writeBoolean(node.isReadOnly());
		
					// notation has publicId and systemId
					if (nodeType == Node.NOTATION_NODE)
					{
						// Public and system ids are written as objects, so either may be null.
						Notation notation = (Notation) node;
						oos.writeObject(notation.getPublicId());
						oos.writeObject(notation.getSystemId());
					}
		
					// document has documentTypeIdentifier and docuemntName
					if (nodeType == Node.DOCUMENT_NODE)
					{
						// Only the document type identifier is stored, not the document type
						// itself; a document without one stores INVALID_VALUE.
						MyDocument d = (MyDocument) node;
		
						IntIdentifier docTypeIntId =
							(IntIdentifier) d.getDocumentTypeIdentifier();
						int docTypeIntValue = IntIdentifier.INVALID_VALUE;
						if (docTypeIntId != null)
						{
							docTypeIntValue = docTypeIntId.getValue();
						}
						oos.writeInt(docTypeIntValue);
						oos.writeObject(d.getDocumentName());
					}
		
					// document type
					if (nodeType == Node.DOCUMENT_TYPE_NODE)
					{
						MyDocumentType docType = (MyDocumentType) node;
		
						IntIdentifierList eidl = (IntIdentifierList) docType.getEntityIdentifierList();
						oos.writeInt(((IntIdentifier) eidl.getIdentifier()).getValue());
		
						IntIdentifierList nidl = (IntIdentifierList) docType.getNotationIdentifierList();
						oos.writeInt(((IntIdentifier) nidl.getIdentifier()).getValue());
					}
		
					// entity has publicId, systemId, notationName
					if (nodeType == Node.ENTITY_NODE)
					{
						// Written as public id, system id, notation name, and read back in that
						// order.
						Entity entity = (Entity) node;
						String publicId = entity.getPublicId();
						String systemId = entity.getSystemId();
						String notationName = entity.getNotationName();
		
						oos.writeObject(publicId);
						oos.writeObject(systemId);
						oos.writeObject(notationName);
					}
				}
				else
				{
					// Whole-object serialization of the document type node; deSerializeObject
					// replaces its implementation identifier after reading.
					oos.writeObject(node);
				}

				//update some stats
				switch (nodeType)
				{
					// Node types other than these five count only toward numNodesWritten and
					// numBytesWritten.
					case Node.ATTRIBUTE_NODE:
						numAttrs ++;
						break;
					case Node.ELEMENT_NODE:
						numElements ++;
						break;
					case Node.TEXT_NODE:
						numText ++;
						break;
					case Node.DOCUMENT_NODE:
						numDocument ++;
						break;
					case Node.DOCUMENT_TYPE_NODE:
						numDocType ++;
						break;
				}
			}
			finally
			{
				// Closing flushes the object stream into baos; the bytes are taken only after
				// this, otherwise the last buffered fields could be missing.
				oos.close();
			}
			byte[] buf = baos.toByteArray();

			// some stats
			numNodesWritten ++;
			numBytesWritten += buf.length;

			return buf;
		}
		catch (Exception e)
		{
			throw new NodeStoreException(e);
		}
	}

	/**
	 * Rebuilds a node from bytes written by serializeObject, reading fields in exactly the order
	 * they were written; null data yields null. Every node built here gets this store's
	 * domImplementationIdentifier and then has init called on it.
	 */
	protected Object deSerializeObject(byte[] data)
		throws NodeStoreException
	{
		DefaultMyNode node = null;

		if (data != null)
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			try
			{
				ObjectInputStream ois = new ObjectInputStream(bais);
				
				// node type
				short nodeType = ois.readShort();
	
				if (nodeType != Node.DOCUMENT_TYPE_NODE)
				{
					int ii = ois.readInt();
					// The first int is the identifier of the DOM implementation that wrote the node.
					// The node belongs to the one that reads it, whose identifier is passed to every
					// constructor and identifier list instead.
					ii = ois.readInt();
					// The node's own identifier, i.e. its first block number; parent, child list
					// and type-specific fields follow.
					IntIdentifier identifier = new IntIdentifier(ii);
		
					ii = ois.readInt();
					// The parent identifier is built from the stored int whatever its value, so a
					// node saved without a parent comes back with an identifier holding the
					// invalid value rather than null.
					IntIdentifierIdentifier parentIdentifierIdentifier = null;
					if (ii != IntIdentifier.INVALID_VALUE)
					{
						IntIdentifier parentIdentifier = new IntIdentifier(ii);
					}
					
					// the constructors expect the parent as an IntIdentifierIdentifier
					parentIdentifierIdentifier = new IntIdentifierIdentifier(ii);
		
					ii = ois.readInt();
					IntIdentifierList childrenIdentifiers = null;
					IntIdentifier childListIdentifier = null;
					// An invalid child list id leaves childrenIdentifiers null; any other value
					// becomes a list bound to this store's implementation identifier.
					if (ii != IntIdentifier.INVALID_VALUE)
					{
						childListIdentifier = new IntIdentifier(ii);
						childrenIdentifiers = new IntIdentifierList(domImplementationIdentifier, childListIdentifier);
					}
		
					// attribute identifier required for Element construction only
					IntIdentifierList attrIdentifiers = null;
					if (nodeType == Node.ELEMENT_NODE)
					{
						// Unlike the child list, the attribute list is always built, even from an
						// INVALID_VALUE id.
						ii = ois.readInt();
						IntIdentifier attrListIdentifier = new IntIdentifier(ii);
						attrIdentifiers = new IntIdentifierList(domImplementationIdentifier, attrListIdentifier);
					}
		
					boolean specified = false;
					if (nodeType == Node.ATTRIBUTE_NODE)
					{
						specified = ois.readBoolean();
					}
					
					// Prefix and namespace are present for every node reaching this branch and may
					// be null, hence readObject and a cast.
					String prefix = (String) ois.readObject();
					String namespaceUri = (String) ois.readObject();
		
					String localName = null;
					if (nodeType == Node.ATTRIBUTE_NODE ||
						nodeType == Node.ELEMENT_NODE ||
						nodeType == Node.ENTITY_NODE ||
						nodeType == Node.ENTITY_REFERENCE_NODE ||
						nodeType == Node.NOTATION_NODE ||
						nodeType == Node.PROCESSING_INSTRUCTION_NODE)
					{
						localName = (String) ois.readObject();
					}
		
					IntIdentifier valueIdentifier = null;
					if (nodeType == Node.CDATA_SECTION_NODE ||
						nodeType == Node.COMMENT_NODE ||
						nodeType == Node.PROCESSING_INSTRUCTION_NODE ||
						nodeType == Node.TEXT_NODE)
					{
						// valueIdentifier is built even when the stored value is
						// IntIdentifier.INVALID_VALUE, so a missing value comes back as an
						// identifier holding that value.
						ii = ois.readInt();
						valueIdentifier = new IntIdentifier(ii);
					}
		
					// The document id and read-only flag follow the optional fields for every
					// type, matching the order in serializeObject.
					ii = ois.readInt();
					IntIdentifier documentIdentifier = new IntIdentifier(ii);
		
					boolean readOnly = ois.readBoolean();
		
					String publicId = null;
					String systemId = null;
					if (nodeType == Node.NOTATION_NODE)
					{
						publicId = (String) ois.readObject();
						systemId = (String) ois.readObject();
					}
		
					IntIdentifier documentTypeIdentifier = null;
					String docName = null;
					if (nodeType == Node.DOCUMENT_NODE)
					{
						// Document nodes add the document type id and document name after the
						// read-only flag.
						ii = ois.readInt();
						documentTypeIdentifier = new IntIdentifier(ii);
						
						docName = (String) ois.readObject();
					}
		
					IntIdentifierList entityIdentifierList = null;
					IntIdentifierList notationIdentifierList = null;
					if (nodeType == Node.DOCUMENT_TYPE_NODE)
					{
						ii = ois.readInt();
						IntIdentifier intIdentifier = new IntIdentifier(ii);
						entityIdentifierList = new IntIdentifierList(domImplementationIdentifier, intIdentifier);
		
						ii = ois.readInt();
						intIdentifier = new IntIdentifier(ii);
						notationIdentifierList = new IntIdentifierList(domImplementationIdentifier, intIdentifier);
					}
		
					if (nodeType == Node.ENTITY_NODE)
					{
						// Entity fields reuse the publicId and systemId variables from the
						// notation case; the notation name follows them, as serializeObject wrote
						// it.
						publicId = (String) ois.readObject();
						systemId = (String) ois.readObject();
					}
		
					String notationName = null;
					if (nodeType == Node.ENTITY_NODE)
					{
						notationName = (String) ois.readObject();
					}
		
					// Each case passes only what its constructor takes: text-like nodes get the
					// value identifier, elements the attribute list, attributes the specified
					// flag; a document gets attrIdentifiers, which is null since only elements
					// read it, and no parent, prefix or namespace, and an entity gets null prefix
					// and namespace.
					switch (nodeType)
					{
						case Node.ATTRIBUTE_NODE:
							node = new DefaultMyAttr(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								childrenIdentifiers,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								documentIdentifier,
								specified,
								readOnly);
							break;
						case Node.CDATA_SECTION_NODE:
							node = new DefaultMyCDATASection(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								valueIdentifier,
								documentIdentifier);
							break;
						case Node.COMMENT_NODE:
							node = new DefaultMyComment(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								valueIdentifier,
								documentIdentifier);
							break;
						case Node.DOCUMENT_NODE:
							node = new DefaultMyDocument(
								domImplementationIdentifier,
								identifier,
								childrenIdentifiers,
								attrIdentifiers,
								documentTypeIdentifier,
								docName);
							break;
						case Node.DOCUMENT_FRAGMENT_NODE:
							node = new DefaultMyDocumentFragment(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								childrenIdentifiers,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								documentIdentifier);
							break;
						case Node.ELEMENT_NODE:
							node = new DefaultMyElement(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								childrenIdentifiers,
								attrIdentifiers,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								documentIdentifier,
								readOnly);
							break;
						case Node.ENTITY_NODE:
							node = new DefaultMyEntity(
								domImplementationIdentifier,
								identifier,
								childrenIdentifiers,
								null, null,
								localName,
								documentIdentifier,
								publicId,
								systemId,
								notationName);
							break;
						case Node.ENTITY_REFERENCE_NODE:
							node = new DefaultMyEntityReference(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								childrenIdentifiers,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								documentIdentifier,
								readOnly);
							break;
						case Node.NOTATION_NODE:
							node = new DefaultMyNotation(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								prefix,
								namespaceUri,
								localName,
								publicId,
								systemId,
								documentIdentifier);
							break;
						case Node.PROCESSING_INSTRUCTION_NODE:
							node = new DefaultMyProcessingInstruction(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								valueIdentifier,
								documentIdentifier,
								readOnly);
							break;
						case Node.TEXT_NODE:
							node = new DefaultMyText(
								domImplementationIdentifier,
								identifier,
								parentIdentifierIdentifier,
								prefix,
								namespaceUri,
								localName,
								nodeType,
								valueIdentifier,
								documentIdentifier,
								readOnly);
							break;
					}
				}
				else
				{
					// Document type nodes come back whole from Java serialization, so the
					// implementation identifier they carried is replaced by this store's.
					node = (DefaultMyNode) ois.readObject();
					node.setDOMImplementationIdentifier(domImplementationIdentifier);
				}

				// some jobs better done outside the constructor
				if (null != node)
				{
					// Remaining setup goes through init rather than the constructors and runs for
					// every node built here.
					node.init();
				}
			}
			catch (Exception e)
			{
				throw new NodeStoreException(e);
			}
		}

		return node;
	}

	// allocate some more space in the file
	protected void allocateMoreSpace()
		throws NodeStoreException
	{
		try
		{
			// where are we up to?
			int currentSize = bmm.getNumBlocks();

			// initial size
			int newSize = 8;

			// double the block count once past the initial size
			if (currentSize >= newSize)
			{
				// Growth starts at 8 blocks and then doubles: 0 becomes 8, 5 becomes 8, 8 becomes
				// 16, 16 becomes 32, so each call adds newSize - currentSize blocks.
				newSize = currentSize * 2;
			}

			bmm.setNumBlocks(newSize);

			int numNewBlocks = newSize - currentSize;
	
			// seek to the end of the file
			sfs.seek(handle, SimpleFileSystem.SEEK_END, 0);
	
			// get a local buffer for a block
			byte[] emptyBlock = new byte[BLOCK_SIZE];
	
			// Zero-filled blocks are appended at the end of the file, so block n stays at n *
			// BLOCK_SIZE only when the file held exactly currentSize blocks before the call.
			for (int j = 0; j < numNewBlocks; j++)
			{
				//make the new blocks
				sfs.write(handle, emptyBlock);
			}
		}
		catch (SimpleFileSystemException e)
		{
			throw new NodeStoreException(e);
		}
		catch (BlockMapManagerException e)
		{
			throw new NodeStoreException(e);
		}
	}
	
	/**
	 * Splits data into 56-byte pieces written as a chain starting at firstBlock, which the caller
	 * must already have locked; further blocks come from the block map, growing the file if none
	 * is free. For 130 bytes: 56 bytes pointing to a new block, 56 more pointing to another, then
	 * 18 with NO_NEXT_BLOCK, three blocks in all. A remainder of exactly 56 bytes fits the current
	 * block and ends the chain.
	 */
	protected void writeNodeData(byte[] data, int firstBlock)
		throws NodeStoreException
	{
		try
		{
			int blockNum = firstBlock;
			byte[] block = new byte[BLOCK_SIZE];
			
			for (int i = 0; i < data.length; )
			{
				// Eight header bytes leave BLOCK_SIZE - 8 = 56 payload bytes per block.
				int amount = BLOCK_SIZE - 8;
				if (data.length - i < (BLOCK_SIZE - 8))
				{
					amount = data.length - i;
				}
		
				// Writes the piece length into bytes 0-3 of the block buffer.
				intToBytes(amount, block);
		
				int newBlkNum = NO_NEXT_BLOCK;
				// A next block is reserved only while more than 56 bytes remain, i.e. while this
				// piece cannot be the last.
				if (data.length - i > (BLOCK_SIZE - 8))
				{
					newBlkNum = bmm.getFreeBlockNum();
					if (newBlkNum == -1)
					{
						allocateMoreSpace();
						newBlkNum = bmm.getFreeBlockNum();
					}
		
					// block is taken
					bmm.lockBlock(newBlkNum);
				}
				
				// Bytes 4-7 of the header carry the next block number, with -1 ending the chain.
				intToBytes(newBlkNum, fourBytes);
		
				block[4] = fourBytes[0];
				block[5] = fourBytes[1];
				block[6] = fourBytes[2];
				block[7] = fourBytes[3];
					
				// The buffer is reused across pieces; on a short last piece the bytes past amount
				// still hold earlier data, which readers ignore because they copy only amount
				// bytes.
				for (int j = 0; j < amount; j ++)
				{
					block[8 + j] = data[i + j];
				}
		
				// Each block lives at blockNum * BLOCK_SIZE, so block 3 starts at byte 192.
				sfs.seek(handle, blockNum * BLOCK_SIZE);
				sfs.write(handle, block);
		
				i += amount;
		
				// The next pass writes its piece into the block just reserved.
				blockNum = newBlkNum;
			}
		}
		catch (SimpleFileSystemException e)
		{
			throw new NodeStoreException(e);
		}
		catch (BlockMapManagerException e)
		{
			throw new NodeStoreException(e);
		}
	}

	/**
	 * Walks a chain from firstBlock by reading each block's next-block field until NO_NEXT_BLOCK,
	 * freeing blocks in the block map: with clear true every block, with clear false all but the
	 * first, which updateNode keeps so the node's identifier stays valid. Nothing is written to
	 * the file.
	 */
	protected void unlockBlocksInChain(int firstBlock, boolean clear)
		throws NodeStoreException
	{
		try
		{
			// walk the chain of blocks starting at firstBlock
			// and unlock them until there are no more
			byte[] block = new byte[BLOCK_SIZE];
			int nextBlock = firstBlock;
			while (nextBlock != NO_NEXT_BLOCK)
			{
				sfs.seek(handle, nextBlock * BLOCK_SIZE);
				sfs.read(handle, block);

				// clear it or not
				if (clear)
				{
					bmm.unlockBlock(nextBlock);
				}
				else
				{
					// the first block is kept, the rest get cleared
					clear = true;
				}

				// The next pointer comes from the block already read into the buffer; unlocking
				// only changes the block map, not these bytes.
				fourBytes[0] = block[4];
				fourBytes[1] = block[5];
				fourBytes[2] = block[6];
				fourBytes[3] = block[7];
				nextBlock = bytesToInt(fourBytes);
			}
		}
		catch (BlockMapManagerException e)
		{
			throw new NodeStoreException(e);
		}
		catch (SimpleFileSystemException e)
		{
			throw new NodeStoreException(e);
		}
	}

	/**
	 * Reserves a free block, growing the file if none is left, makes its number the node's
	 * identifier, then encodes and writes the node from there. The identifier must be set before
	 * serializeObject so the stored id matches the block, and the block must be locked before
	 * writeNodeData so it is not handed out again as a continuation block.
	 */
	public Identifier appendNode(MyNode node)
		throws NodeStoreException
	{
		Identifier i = null;
		try
		{
			int availableBlkNum = bmm.getFreeBlockNum();
	
			if (availableBlkNum == -1)
			{
				allocateMoreSpace();
				availableBlkNum = bmm.getFreeBlockNum();
			}
	
			// block is taken
			bmm.lockBlock(availableBlkNum);
	
			IntIdentifier intIdentifier = new IntIdentifier(availableBlkNum);
	
			node.setIdentifer(intIdentifier);
	
			byte[] buf = serializeObject(node);
	
			writeNodeData(buf, availableBlkNum);
			i = intIdentifier;
		}
		catch (BlockMapManagerException e)
		{
			throw new NodeStoreException(e);
		}
		return i;
	}

	// reads the chain of blocks starting at the identifier's block
	// and rebuilds the node from their contents
	public MyNode loadNode(Identifier id)
		throws NodeStoreException
	{
		MyNode n = null;
		// Null or invalid identifiers return null without touching the file.
		if ((null != id) && (((IntIdentifier) id).getValue() != IntIdentifier.INVALID_VALUE))
		{
			try
			{
				// read data into buffer and replace n with that object
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				boolean keepGoing = true;
				byte[] block = new byte[BLOCK_SIZE];
				int intId = ((IntIdentifier) id).getValue();
				// Each pass appends the block's stated payload length of bytes and moves to the
				// block named in bytes 4-7, stopping after the block whose next value is
				// NO_NEXT_BLOCK; for the 130-byte example it reads 56, 56 and 18 bytes.
				while (keepGoing)
				{
					sfs.seek(handle, intId * BLOCK_SIZE);
					sfs.read(handle, block);
		
					int size = bytesToInt(block);
					fourBytes[0] = block[4];
					fourBytes[1] = block[5];
					fourBytes[2] = block[6];
					fourBytes[3] = block[7];
					intId = bytesToInt(fourBytes);
					for (int i = 0; i < size; i ++)
					{
						baos.write(block[8 + i]);
					}
		
					if (intId == NO_NEXT_BLOCK)
					{
						keepGoing = false;
					}
				}

				byte[] buf = baos.toByteArray();
				try
				{
					n = (MyNode) deSerializeObject(buf);
					n.init();
				}
				catch (MyNodeException e)
				{
					throw new NodeStoreException(e);
				}
			}
			catch (SimpleFileSystemException e)
			{
				throw new NodeStoreException(e);
			}
		}
		return n;
	}

	// update an existing node in the store, as long as the
	// identifier matches the one originally assigned to
	// the node when it was added
	public void updateNode(MyNode n)
		throws NodeStoreException
	{
		// The identifier must be the block number assigned by appendNode; freeing all but that
		// first block and rewriting from it keeps the identifier unchanged when the encoded size
		// changes, e.g. a node shrinking from 130 to 40 bytes drops from three blocks to one.
		int intId = ((IntIdentifier) n.getIdentifier()).getValue();

		// release the last set
		unlockBlocksInChain(intId, false);

		// write it
		byte[] buf = serializeObject(n);

		// it has the intId associated with it already
		writeNodeData(buf, intId);
	}

	public void deleteNode(Identifier id)
		throws NodeStoreException
	{
		// Frees every block of the chain in the block map without clearing the file, so loadNode
		// on this identifier still reads the old bytes until the blocks are reused.
		int intId = ((IntIdentifier) id).getValue();
		unlockBlocksInChain(intId, true);
	}

	public void close()
		throws NodeStoreException
	{
		//pass it on
		try
		{
			// The node file is closed before the block map; if closing the file fails, bmm.close
			// is not reached.
			sfs.closeFile(handle);
			bmm.close();
		}
		catch (SimpleFileSystemException e)
		{
			throw new NodeStoreException(e);
		}
		catch (BlockMapManagerException e)
		{
			throw new NodeStoreException(e);
		}
	}


}
