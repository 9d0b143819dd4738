package au.com.pridetra.diskDOM;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * This is a JUnit test suite used to test the DefaultNamedNodeMap class
 */

public class TestNamedNodeMap extends TestCase {
    public TestNamedNodeMap(String pTestName) {
        super(pTestName);
    }

    /**
     * Test to see that replacing an already existing attribute with another of 
     * the same name works correctly.
     */
    public void testReplaceAttributeWithAnother() throws Exception {
        int                  lOK = 0;
        Document lDocument;

        // Get a new Document object for our test use
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();
        // A fresh empty document, so no parsed attributes interfere with the names used below.
        lDocument = lDocumentBuilder.newDocument();

        // Make a new Element with a 2 attributes, both with
        // the same name, but one replacing the other.
        Element lElement = lDocument.createElement("Element1");
        Attr    lAttr    = lDocument.createAttribute("a1");
        // The element must already hold an "a1" attribute before setNamedItem, so the next call
        // replaces it instead of adding one.
        lElement.setAttributeNode(lAttr);
        Attr    lAttr2   = lDocument.createAttribute("a1");
        // Under DOM, setNamedItem returns the node it replaced, here the first "a1".
        Attr    lAttr3   = (Attr)lElement.getAttributes().setNamedItem(lAttr2);

        // Both attributes are named "a1", so only the node itself shows the returned node is the
        // replaced attribute.
        assertEquals(lAttr, lAttr3);
    }

    /**
     * Lookups and removals by namespace pass over attributes that have none.
     */
    public void testNamespaceLookupsSkipMembersWithoutNamespace() throws Exception {
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lElement = (Element) lDocument.appendChild(lDocument.createElement("e"));
        lElement.setAttribute("a", "1");
        NamedNodeMap lMap = lElement.getAttributes();
        Attr lAttr = lDocument.createAttributeNS("urn:x", "x:b");
        lMap.setNamedItemNS(lAttr);
        assertEquals(2, lMap.getLength());
        assertEquals(lAttr, lMap.removeNamedItemNS("urn:x", "b"));
        assertEquals(1, lMap.getLength());
    }

    /**
     * UnchangingNamedNodeMap finds a node by its node name, or by its namespace URI and local
     * name, also beside a node that has no local name.
     */
    public void testUnchangingNamedNodeMapLookups() throws Exception {
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lBook = lDocument.createElementNS("urn:x", "x:book");
        UnchangingNamedNodeMap lMap = new UnchangingNamedNodeMap();
        lMap.add(DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument().createElement("plain"));
        lMap.add(lBook);
        assertEquals("plain", lMap.getNamedItem("plain").getNodeName());
        assertEquals(lBook, lMap.getNamedItem("x:book"));
        assertEquals(lBook, lMap.getNamedItemNS("urn:x", "book"));
        assertNull(lMap.getNamedItemNS("urn:y", "book"));
        assertEquals(lBook, lMap.removeNamedItemNS("urn:x", "book"));
    }

    public static Test suite() {
        TestSuite s = new TestSuite();
        // The string must match a test method name exactly.
        s.addTest(new TestNamedNodeMap("testReplaceAttributeWithAnother"));
        s.addTest(new TestNamedNodeMap("testNamespaceLookupsSkipMembersWithoutNamespace"));
        s.addTest(new TestNamedNodeMap("testUnchangingNamedNodeMapLookups"));
        return s;
    }

    public static void main(String[] args) {
        TestRunner.run(testClass == null ? (testClass = loadClass("au.com.pridetra.diskDOM.TestNamedNodeMap")) : testClass);
    }

    /*
     * Class variable 
     */
    static Class testClass; 

    /*
     * Maps a class name to a class
     */
    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
