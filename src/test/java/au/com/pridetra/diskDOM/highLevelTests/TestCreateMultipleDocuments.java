package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.MyDOMImplementation;
import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A test case for creating multiple Documents using a JAXP document builder factory.
 */
public class TestCreateMultipleDocuments extends TestCase {
  public TestCreateMultipleDocuments(String name) {
    super(name);
  }

  /**
   * Builds three named documents, each with its own builder closed straight after, then loads them
   * back by name through a fourth builder; success needs every name, attribute and child to match.
   */
  public void testCreateMultipleDocuments()
    throws Exception
  {
    boolean success = false;

    // Create a document builder factory through JAXP
    MyDocumentBuilderFactory myFactory = (MyDocumentBuilderFactory)DocumentBuilderFactory.newInstance();

    // specify file to store node data
    myFactory.setStorageFileName("/tmp/MyDOM/testCreateMultipleDocuments.pdom");

    //ignore Whitespace for this example
    myFactory.setIgnoringElementContentWhitespace(true);

    // All four builders come from this one factory, configured with a single storage file.
    MyDocumentBuilder builder1 = (MyDocumentBuilder)myFactory.newDocumentBuilder();
    // create the first document and set the name
    MyDocument doc1 = (MyDocument)builder1.newDocument();
    // The returned identifier is not used.
    doc1.getIdentifier();
    Element el1 = doc1.createElement("Element1");
    doc1.appendChild(el1);
    Element el1b = doc1.createElement("Element2");
    el1.appendChild(el1b);
    el1.setAttribute("Attr1","Value1");

    // The name is set after the content is built and before the builder closes; getDocument below
    // looks documents up by this name.
    doc1.setDocumentName("Doc1");
    builder1.close();

    // create the second document and set the name
    MyDocumentBuilder builder2 = (MyDocumentBuilder)myFactory.newDocumentBuilder();
    MyDocument doc2 = (MyDocument)builder2.newDocument();
    doc2.getIdentifier();
    Element el2 = doc2.createElement("Element3");
    doc2.appendChild(el2);
    Text txt1 = doc2.createTextNode("Text1");
    el2.appendChild(txt1);
    doc2.setDocumentName("Doc2");
    builder2.close();

    // create the third document and set the name
    MyDocumentBuilder builder3 = (MyDocumentBuilder)myFactory.newDocumentBuilder();
    MyDocument doc3 = (MyDocument)builder3.newDocument();
    doc3.getIdentifier();
    Element el3 = doc3.createElement("Element4");
    doc3.appendChild(el3);
    el3.setAttribute("Attr2","abc");
    el3.setAttribute("Attr3","def");
    doc3.setDocumentName("Doc3");
    builder3.close();

    // get a DOMImplementation so that we can get the list of docs
    MyDocumentBuilder builder4 = (MyDocumentBuilder)myFactory.newDocumentBuilder();
    // builder4 creates no document and is used only to reach the DOMImplementation.
    MyDOMImplementation impl = (MyDOMImplementation) builder4.getDOMImplementation();

    // now create some local match objects
    MyDocument doc1a = impl.getDocument("Doc1");
    MyDocument doc2a = impl.getDocument("Doc2");
    MyDocument doc3a = impl.getDocument("Doc3");

    // now compare some of the attributes
    Element el1a = doc1a.getDocumentElement();
    // A document or child that does not come back throws NullPointerException, so the test ends in
    // an error rather than a failed assertion.
    if ( el1a.getNodeName().equals("Element1") &&
         el1a.getAttribute("Attr1").equals("Value1") &&
         el1a.getFirstChild().getNodeName().equals("Element2"))
    {
      Element el2a = doc2a.getDocumentElement();
      if ( el2a.getNodeName().equals("Element3") &&
        el2a.getFirstChild().getNodeValue().equals("Text1") )
      {
        Element el3a = doc3a.getDocumentElement();
        if ( el3a.getNodeName().equals("Element4") &&
          el3a.getAttribute("Attr2").equals("abc") &&
          el3a.getAttribute("Attr3").equals("def") )
        {
          success = true;
        }
      }
    }

    builder4.close();
    assertTrue(success);
 }

  public static void main(String[] args) {
    // Runs this test class through the text runner; the conditional loads the Class object on
    // first use and reuses the cached field afterwards.
    TestRunner.run((testClass != null) ? testClass : (testClass = loadClass("au.com.pridetra.diskDOM.highLevelTests.TestCreateMultipleDocuments"))  );
  }

  // Looks up a class by name, caching it in the field below
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error so that callers of loadClass need not handle a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class testClass;
}
