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
		Attr attr = doc.createAttributeNS("urn:b", "at");
		attr.setValue("v");
		root.setAttributeNodeNS(attr);
		assertEquals("v", root.getAttributeNS("urn:b", "at"));
		assertNull(root.getAttributeNodeNS("urn:c", "at"));
		root.appendChild(doc.createElementNS("urn:a", "p:leaf")).appendChild(doc.createTextNode("t"));
		assertEquals(1, doc.getElementsByTagNameNS("urn:a", "p:leaf").getLength());
		assertEquals(0, doc.getElementsByTagNameNS("urn:c", "p:leaf").getLength());

		Document other = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element copy = (Element)other.importNode(root, true);
		assertSame(other, copy.getOwnerDocument());
		assertEquals("p:root", copy.getNodeName());
		assertEquals("urn:a", copy.getNamespaceURI());
		assertEquals("v", copy.getAttributeNS("urn:b", "at"));
		assertEquals("t", copy.getFirstChild().getFirstChild().getNodeValue());
		assertEquals(0, ((Element)other.importNode(root, false)).getChildNodes().getLength());
	}
	
	/**
	 * TestRunner collects every public test method by reflection.
	 */
	public static void main(String[] args){
		TestRunner.run(TestDOM2Methods.class);
	}
	
}
