package au.com.pridetra.diskDOM;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a JUnit test suite used to test the DefaultMyElement class
 */

public class TestMyElement extends TestCase {
    public TestMyElement(String pTestName) {
        // JUnit 3 uses the name to select which test method this instance runs.
        super(pTestName);
    }

    /**
     * A deep clone copies the attributes and the whole subtree as new nodes without a parent; a
     * shallow clone copies the attributes alone.
     */
    public void testCloneNode() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("root");
        doc.appendChild(root);
        Element child = doc.createElement("child");
        root.appendChild(child);
        child.setAttribute("a", "1");
        assertTrue(child.getAttributeNode("a").getOwnerElement().equals(child));
        Attr attr = doc.createAttribute("b");
        child.getAttributes().setNamedItem(attr);
        assertTrue(attr.getOwnerElement().equals(child));
        child.appendChild(doc.createTextNode("text"));
        child.appendChild(doc.createComment("note"));
        child.appendChild(doc.createCDATASection("x<y"));

        Element copy = (Element)child.cloneNode(true);
        assertNull(((MyNode)copy).getParentIdentifier());
        assertFalse(((MyNode)copy).getIdentifier().equals(((MyNode)child).getIdentifier()));
        assertEquals("1", copy.getAttribute("a"));
        assertEquals(2, copy.getAttributes().getLength());
        assertTrue(copy.getAttributeNode("a").getOwnerElement().equals(copy));
        assertEquals(3, copy.getChildNodes().getLength());
        assertEquals("text", copy.getFirstChild().getNodeValue());
        assertEquals("#comment", copy.getChildNodes().item(1).getNodeName());
        assertEquals("x<y", copy.getLastChild().getNodeValue());

        Element shallow = (Element)child.cloneNode(false);
        assertEquals("1", shallow.getAttribute("a"));
        assertEquals(2, shallow.getAttributes().getLength());
        assertEquals(0, shallow.getChildNodes().getLength());
        // The original is left as it was.
        assertEquals(3, child.getChildNodes().getLength());
        assertEquals(1, root.getChildNodes().getLength());
        // An element with a namespace keeps it in its copy.
        Element nsElement = doc.createElementNS("urn:x", "x:e");
        assertEquals("urn:x", nsElement.cloneNode(false).getNamespaceURI());
    }

    /**
     * getElementsByTagName lists elements only, and "*" as the local name keeps to the namespace.
     */
    public void testGetElementsByTagNameListsElements() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element)doc.appendChild(doc.createElement("root"));
        root.appendChild(doc.createComment("note"));
        root.appendChild(doc.createProcessingInstruction("pi", "data"));
        root.appendChild(doc.createElementNS("urn:x", "x:a")).appendChild(doc.createElement("b"));
        assertEquals(2, root.getElementsByTagName("*").getLength());
        assertEquals(3, doc.getElementsByTagName("*").getLength());
        assertEquals(1, root.getElementsByTagNameNS("urn:x", "*").getLength());
    }

    public static void main(String[] args) {
        // The Class object is looked up on first use and cached in the static field.
        TestRunner.run(testClass == null ? (testClass = loadClass("au.com.pridetra.diskDOM.TestMyElement")) : testClass);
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
            // A ClassNotFoundException becomes NoClassDefFoundError, so main declares no checked
            // exception.
            return Class.forName(className);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
