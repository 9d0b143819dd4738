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

    public static Test suite() {
        TestSuite s = new TestSuite();
        // The string must match a test method name exactly.
        s.addTest(new TestNamedNodeMap("testReplaceAttributeWithAnother"));
        return s;
    }

    public static void main(String[] args) {
        TestRunner.run(class$au$com$pridetra$diskDOM$TestNamedNodeMap == null ? (class$au$com$pridetra$diskDOM$TestNamedNodeMap = class$("au.com.pridetra.diskDOM.TestNamedNodeMap")) : class$au$com$pridetra$diskDOM$TestNamedNodeMap);
    }

    /*
     * Class variable 
     */
    static Class class$au$com$pridetra$diskDOM$TestNamedNodeMap; 

    /*
     * Synthetic method to map a class name to a class
     */
    static Class class$(java.lang.String x0) {
        try {
            return Class.forName(x0);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
