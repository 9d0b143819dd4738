/*
 * Tests the namespace-aware DOM methods on documents made by the default DocumentBuilderFactory.
 * Elements and attributes are created with a namespace, found by local name and namespace URI, and
 * removed, and a subtree is copied into a second document with importNode. Each test builds its
 * own empty document, so the tests share no state and can run in any order.
 */
package au.com.pridetra.diskDOM;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TestDOM2Methods extends TestCase {

	/** Creates a new instance of TestDOM2Methods */
	public TestDOM2Methods(String s) {
		super(s);
	}

	/**
	 * Elements and attributes made with a namespace keep it, are found by it, and are copied with
	 * it into another document by importNode.
	 */
	public void testNamespacesAndImportNode() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElementNS("urn:a", "p:root");
		doc.appendChild(root);
		assertEquals("p:root", root.getNodeName());
		assertEquals("root", root.getLocalName());
		assertEquals("urn:a", root.getNamespaceURI());
		// The name has no prefix, so its local name is "at". The two lookups below differ only in
		// namespace, so the miss under urn:c shows that matching uses the namespace too.
		Attr attr = doc.createAttributeNS("urn:b", "at");
		attr.setValue("v");
		root.setAttributeNodeNS(attr);
		assertEquals("v", root.getAttributeNS("urn:b", "at"));
		assertNull(root.getAttributeNodeNS("urn:c", "at"));
		// appendChild returns the node it appended, so the text node goes under p:leaf rather than
		// root. That is why first child of first child reaches "t" after the import.
		root.appendChild(doc.createElementNS("urn:a", "p:leaf")).appendChild(doc.createTextNode("t"));
		// Matching is on the local name "leaf", not the qualified "p:leaf".
		assertEquals(1, doc.getElementsByTagNameNS("urn:a", "leaf").getLength());
		assertEquals(0, doc.getElementsByTagNameNS("urn:c", "leaf").getLength());

		Document other = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element copy = (Element)other.importNode(root, true);
		assertSame(other, copy.getOwnerDocument());
		assertEquals("p:root", copy.getNodeName());
		assertEquals("urn:a", copy.getNamespaceURI());
		assertEquals("v", copy.getAttributeNS("urn:b", "at"));
		assertEquals("t", copy.getFirstChild().getFirstChild().getNodeValue());
		// With deep set to false, the import copies the element without its children, so the copy
		// has zero child nodes.
		assertEquals(0, ((Element)other.importNode(root, false)).getChildNodes().getLength());
	}

	/**
	 * Prefixed attributes and elements are found by their local name and namespace.
	 */
	public void testPrefixedNamesAreFoundByLocalName() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element)doc.appendChild(doc.createElement("r"));
		root.setAttributeNS("urn:y", "k", "1");
		assertEquals("1", root.getAttributeNS("urn:y", "k"));
		// "y:k" has the same local name and namespace as the attribute set above, so it replaces
		// that one and the value read back is "2".
		root.setAttributeNS("urn:y", "y:k", "2");
		assertEquals("2", root.getAttributeNS("urn:y", "k"));
		assertTrue(root.hasAttributeNS("urn:y", "k"));
		assertNull(root.getAttributeNS("urn:z", "k"));
		Attr isbn = doc.createAttributeNS("urn:x", "x:isbn");
		isbn.setValue("9");
		root.setAttributeNodeNS(isbn);
		assertEquals("9", root.getAttributeNS("urn:x", "isbn"));
		assertEquals(isbn, root.getAttributes().getNamedItemNS("urn:x", "isbn"));
		root.removeAttributeNS("urn:x", "isbn");
		assertFalse(root.hasAttributeNS("urn:x", "isbn"));
		root.appendChild(doc.createElementNS("urn:x", "x:book"));
		assertEquals(1, doc.getElementsByTagNameNS("urn:x", "book").getLength());
		// getElementsByTagName matches the qualified name "x:book", so the plain name "book" finds
		// nothing.
		assertEquals(0, doc.getElementsByTagName("book").getLength());
	}

	/**
	 * TestRunner collects every public test method by reflection.
	 */
	public static void main(String[] args){
		TestRunner.run(TestDOM2Methods.class);
	}
	
}
