/*
 * JUnit 3 tests of DOM node operations, run on whatever DocumentBuilderFactory.newInstance
 * returns. The tests that cast to DefaultMyDocument, DefaultMyEntityReference or
 * MyDOMImplementation need that factory to be this package's. Some tests parse
 * src/test/resources/staff.xml relative to the working directory and depend on where certain nodes
 * sit in it. Others build small trees in memory and trace how moving, inserting, replacing and
 * normalizing change the children. Each test makes its own document, so the tests can run in any
 * order.
 */
package au.com.pridetra.diskDOM;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;

/**
 * This is a JUnit test suite used to test the DefaultMyNode class
 */

public class TestNode extends TestCase {
    /**
     * The name passed to TestCase selects which test method this instance runs.
     */
    public TestNode(String pTestName) {
        super(pTestName);
    }

    /**
     * Passes as long as creating the elements and appending them to the document and to each other
     * throws nothing.
     */
    public void testCreateElementAndAttribute() throws Exception {
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        DefaultMyDocument lDocument = (DefaultMyDocument) lDocumentBuilderFactory.newDocumentBuilder().newDocument();
        Element            lAbc = lDocument.createElement("abc");
        Element            lDef = lDocument.createElement("def");
        lDocument.appendChild(lAbc);
        lAbc.appendChild(lDef);

        assertTrue(true);
    }

    /**
     * A node appended, inserted or put in place of another under a new parent leaves its old
     * parent, and a fragment's children leave the fragment.
     */
    public void testMovedNodeLeavesOldParent() throws Exception {
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lRoot = (Element) lDocument.appendChild(lDocument.createElement("r"));
        Element lP1 = (Element) lRoot.appendChild(lDocument.createElement("p1"));
        Element lP2 = (Element) lRoot.appendChild(lDocument.createElement("p2"));
        Node lC = lP1.appendChild(lDocument.createElement("c"));
        Node lC2 = lP1.appendChild(lDocument.createElement("c2"));
        Node lC3 = lP1.appendChild(lDocument.createElement("c3"));
        // Trace: p1 holds c, c2, c3. Appending c to p2 leaves p1 with c2, c3. Inserting c2 before
        // c gives p2 c2, c, and p1 keeps c3. Replacing c with c3 gives p2 c2, c3 and empties p1.
        lP2.appendChild(lC);
        lP2.insertBefore(lC2, lC);
        lP2.replaceChild(lC3, lC);
        assertEquals(0, lP1.getChildNodes().getLength());
        assertEquals(2, lP2.getChildNodes().getLength());
        assertEquals(lP2, lC3.getParentNode());

        DocumentFragment lFragment = lDocument.createDocumentFragment();
        lFragment.appendChild(lDocument.createElement("f1"));
        lFragment.appendChild(lDocument.createElement("f2"));
        // Appending a fragment moves its children, not the fragment itself, so p1 gains f1, f2 and
        // the fragment is left empty.
        lP1.appendChild(lFragment);
        assertEquals(0, lFragment.getChildNodes().getLength());
        assertEquals("f2", lP1.getLastChild().getNodeName());
        // Each call takes p1's current first child, so the two calls move f1 and then f2 back into
        // the fragment in order.
        lFragment.appendChild(lP1.getFirstChild());
        lFragment.appendChild(lP1.getFirstChild());
        // A null reference node appends at the end, so p2 becomes c2, c3, f1, f2, and item(2) is
        // f1.
        lP2.insertBefore(lFragment, null);
        assertEquals(0, lFragment.getChildNodes().getLength());
        assertEquals(0, lP1.getChildNodes().getLength());
        assertEquals("f1 f2", lP2.getChildNodes().item(2).getNodeName() + " " + lP2.getLastChild().getNodeName());
    }

    /**
     * Expects the third gender element of staff.xml to start with an entity reference whose first
     * child is an element. Children of an entity reference are read-only in DOM, so replaceChild
     * must raise NO_MODIFICATION_ALLOWED_ERR. No exception, or any other code, leaves lOK false
     * and fails the test.
     */
    public void testReplaceChildNoModificationAllowedErr() throws Exception {
        boolean               lOK = false;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        DefaultMyDocument lMyDocument = (DefaultMyDocument) lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        // Get the gender element
        NodeList lMyNodeList = lMyDocument.getElementsByTagName("gender");
        Element lElement = (Element) lMyNodeList.item(2);
        // get the EntityReference node
        DefaultMyEntityReference lEntityReference = (DefaultMyEntityReference) lElement.getFirstChild();
        // get the first child of the entity reference
        Element lToBeReplaced = (Element) lEntityReference.getFirstChild();
        Element lReplacingElement = lMyDocument.createElement("NewElement");
        try {
            lEntityReference.replaceChild(lReplacingElement, lToBeReplaced);
        } catch (DOMException de) {
            if (de.code == DOMException.NO_MODIFICATION_ALLOWED_ERR) lOK = true;
        }
        assertTrue(lOK);
    }

    /**
     * The second name element in staff.xml must end in a CDATA section, whose DOM node name is
     * always "#cdata-section".
     */
    public void testNodeCDATASectionNodeName() throws Exception {
        int                  lOk = 0;
        Node                 lMyNode;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        DefaultMyDocument lMyDocument = (DefaultMyDocument) lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        // get by tag name
        NodeList lMyNodeList = lMyDocument.getElementsByTagName("name");

        lMyNode = lMyNodeList.item(1);
        Node lMyChild = lMyNode.getLastChild();
        assertTrue(lMyChild.getNodeName().equals("#cdata-section"));
        ((MyDOMImplementation) lMyDocument.getImplementation()).close();
    }

    /**
     * Relies on staff.xml starting with a processing instruction as the document's first child.
     * Unlike a processing instruction inside an entity reference, this one may be changed, so the
     * test passes if setData throws nothing.
     */
    public void testNodeProcessingInstructionSetNodeValue() throws Exception {
        int                  lOk = 0;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        DefaultMyDocument lMyDocument = (DefaultMyDocument) lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        // Get ProcessingInstruction
        NodeList lChildren = lMyDocument.getChildNodes();
        ProcessingInstruction lInstruction =
            (ProcessingInstruction) lChildren.item(0);
        lInstruction.setData("abc");
        ((MyDOMImplementation) lMyDocument.getImplementation()).close();
        assertTrue(true);
    }

    /**
     * A document type node is named after the root element declared in the DOCTYPE, here "staff".
     */
    public void testNodeDocumentTypeNodeName() throws Exception {
        int                  lOk = 0;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        DefaultMyDocument lMyDocument = (DefaultMyDocument) lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        DocumentType lDoctype = lMyDocument.getDoctype();
        assertTrue(lDoctype.getNodeName().equals("staff"));
        ((MyDOMImplementation) lMyDocument.getImplementation()).close();
    }

    /**
     * Passes if a deep clone of the second employee element throws nothing.
     */
    public void testNodeCloneNodeTrue() throws Exception {
        int                  lOk = 0;
        Node                 lMyNode;
        DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

        DocumentBuilder        lDocumentBuilder        = lDocumentBuilderFactory.newDocumentBuilder();

        FileInputStream                      lTestInputStream = null;

        lTestInputStream = new FileInputStream("src/test/resources/staff.xml");
        DefaultMyDocument lMyDocument = (DefaultMyDocument) lDocumentBuilder.parse(new InputSource(lTestInputStream) );
        lTestInputStream.close();

        // Get the element
        NodeList lMyNodeList = lMyDocument.getElementsByTagName("employee");
        lMyNode = lMyNodeList.item(1);
        lMyNode.cloneNode(true);
        ((MyDOMImplementation) lMyDocument.getImplementation()).close();
        assertTrue(true);
    }

    /**
     * Runs every test method of the class. The class is loaded once and cached in testClass.
     */
    public static void main(String[] args) {
        TestRunner.run(testClass == null ? (testClass = loadClass("au.com.pridetra.diskDOM.TestNode")) : testClass);
    }

    /**
     * An insert before a node that is not a child, or before the child itself, and a child replaced
     * with itself leave the children as they were; a replaced child loses its parent.
     */
    public void testInsertAndReplaceKeepChildren() throws Exception {
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lRoot = (Element) lDocument.appendChild(lDocument.createElement("r"));
        Node lA = lRoot.appendChild(lDocument.createElement("a"));
        Node lB = lRoot.appendChild(lDocument.createElement("b"));
        Node lC = lRoot.appendChild(lDocument.createElement("c"));
        // "x" was never appended to lRoot, so using it as the reference node must give
        // NOT_FOUND_ERR. The fail call catches the case where no exception is raised.
        try {
            lRoot.insertBefore(lA, lDocument.createElement("x"));
            fail("insertBefore a node that is not a child");
        } catch (DOMException e) {
            assertEquals(DOMException.NOT_FOUND_ERR, e.code);
        }
        // Inserting b before itself and replacing c with itself must be no-ops, which leaves a, b,
        // c.
        lRoot.insertBefore(lB, lB);
        lRoot.replaceChild(lC, lC);
        assertEquals(3, lRoot.getChildNodes().getLength());
        assertEquals("a b c", lRoot.getFirstChild().getNodeName() + " " + lA.getNextSibling().getNodeName() + " " + lRoot.getLastChild().getNodeName());
        assertEquals(lRoot, lC.getParentNode());
        // a leaves the front and goes just before c: a, b, c becomes b, a, c.
        lRoot.insertBefore(lA, lC);
        assertEquals("b a c", lRoot.getFirstChild().getNodeName() + " " + lB.getNextSibling().getNodeName() + " " + lRoot.getLastChild().getNodeName());
        // The replaced child is detached, so its parent becomes null.
        lRoot.replaceChild(lDocument.createElement("d"), lA);
        assertNull(lA.getParentNode());
    }

    /**
     * normalize merges every run of adjacent texts, removes whitespace-only texts and normalizes
     * each child, the last one too.
     */
    public void testNormalize() throws Exception {
        // Trace: r holds "a", "b", "c", e1, "  ", a comment and e2, which holds "d" and "e".
        Document lDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lRoot = (Element) lDocument.appendChild(lDocument.createElement("r"));
        lRoot.appendChild(lDocument.createTextNode("a"));
        lRoot.appendChild(lDocument.createTextNode("b"));
        lRoot.appendChild(lDocument.createTextNode("c"));
        lRoot.appendChild(lDocument.createElement("e1"));
        lRoot.appendChild(lDocument.createTextNode("  "));
        lRoot.appendChild(lDocument.createComment("n"));
        Element lLast = (Element) lRoot.appendChild(lDocument.createElement("e2"));
        lLast.appendChild(lDocument.createTextNode("d"));
        lLast.appendChild(lDocument.createTextNode("e"));
        // The three texts merge into "abc" and the whitespace text is dropped, giving "abc", e1,
        // comment, e2, so 4 children with the comment at index 2. e2's children merge into "de",
        // which shows the last child is normalized too.
        lRoot.normalize();
        assertEquals(4, lRoot.getChildNodes().getLength());
        assertEquals("abc", lRoot.getFirstChild().getNodeValue());
        assertEquals("#comment", lRoot.getChildNodes().item(2).getNodeName());
        assertEquals(1, lLast.getChildNodes().getLength());
        assertEquals("de", lLast.getFirstChild().getNodeValue());
    }

    /*
     * Class variable 
     */
    static Class testClass; 

    /*
     * Maps a class name to a class
     */
    static Class loadClass(java.lang.String className) {
        // A missing class is turned into NoClassDefFoundError, an unchecked error, so main needs
        // no throws clause.
        try {
            return Class.forName(className);
        } catch(java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }

}
