/*
 * Builds documents through the JAXP factory, which these tests expect to hand out this package's
 * builder, and checks the resulting DOM tree node by node. The first test parses a small nested
 * document and closes the document's implementation in a finally block before asserting. The
 * second calls the builder's two-argument parse with a fresh document and checks the root it
 * returns. The suite names both tests, and main loads the class by name and runs it with the text
 * runner.
 */
package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.DefaultMyDocument;
import au.com.pridetra.diskDOM.MyDOMImplementation;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class TestMyDocumentBuilder extends TestCase {
    
    /*
     ============================================
     constructors
     ============================================
     */
    
    public TestMyDocumentBuilder(String name) {
        super(name);
    }
    
    /*
     ============================================
     public methods
     ============================================
     */
    
    public void testBuildDocument() throws Exception {
        // Set true only by the innermost check, so any mismatch in name, type, attribute or child
        // count leaves it false and the assertion fails.
        boolean passed = false;
        ByteArrayInputStream in = new ByteArrayInputStream("<a><b c=\"def\">ghi</b></a>".getBytes());
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
        // Expected shape: element a with one child b, b with the one attribute c="def" and a
        // single Text child "ghi".
        Document document = documentBuilder.parse(in);
        try {
            Node node = document.getFirstChild();
            if (node.getNodeName().equals("a") && node instanceof Element && node.getChildNodes().getLength() == 1) {
                node = node.getFirstChild();
                if (node.getAttributes().getLength() == 1 && ((Element)node).getAttribute("c").equals("def")) {
                    if (node.getChildNodes().getLength() == 1) {
                        node = node.getFirstChild();
                        if (node instanceof Text && node.getNodeValue().equals("ghi")) {
                            passed = true;
                        }
                    }
                }
            }
        } finally {
            // The cast requires the implementation to be MyDOMImplementation; being in finally,
            // close runs even when a check throws.
            MyDOMImplementation implementation = (MyDOMImplementation)document.getImplementation();
            implementation.close();
        }
        // Asserted after the finally block, so close has already run whether or not the tree
        // matched.
        assertTrue(passed);
    }
    
    /**
     * Without a parent node, a processing instruction before the root element does not keep the
     * root from being built and returned.
     */
    public void testInstructionBeforeRootWithoutParent() throws Exception {
        // The cast throws ClassCastException unless the factory returns a MyDocumentBuilder.
        MyDocumentBuilder builder = (MyDocumentBuilder)DocumentBuilderFactory.newInstance().newDocumentBuilder();
        try {
            // The instruction "p" comes before the root, yet the node returned must be the element
            // r with s as its first child.
            Node root = builder.parse(new InputSource(new ByteArrayInputStream("<?p q?><r><s/></r>".getBytes())),
                (DefaultMyDocument)builder.newDocument());
            assertEquals("r", root.getNodeName());
            assertEquals("s", root.getFirstChild().getNodeName());
        } finally {
            // Closed in finally so the builder is released even when an assertion fails.
            builder.close();
        }
    }
    
    /*
     ============================================
     main test methods
     ============================================
     */
    
    static Test suite() {
        // Each name must match a public no-argument test method, or that test fails when it runs.
        TestSuite testSuite = new TestSuite();
        testSuite.addTest(new TestMyDocumentBuilder("testBuildDocument"));
        testSuite.addTest(new TestMyDocumentBuilder("testInstructionBeforeRootWithoutParent"));
        return testSuite;
    }
    
    /*
     ============================================
     stand alone testing methods
     ============================================
     */
    
    static Class testClass;
    
    public static void main(String[] args){
        // The class is loaded once and cached in testClass; later calls reuse it.
        TestRunner.run( testClass == null
            ? (testClass = loadClass("au.com.pridetra.diskDOM.documentBuilder.TestMyDocumentBuilder"))
            : testClass);
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so main needs no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
