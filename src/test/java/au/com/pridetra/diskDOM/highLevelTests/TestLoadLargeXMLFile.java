package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.xml.sax.InputSource;

/**
 * A test case for loading a large XML document using MyDOM.
 */
public class TestLoadLargeXMLFile extends TestCase {

  public TestLoadLargeXMLFile(String name) {
    super(name);
  }

  /**
   * Passes whenever parse returns without throwing; the content of the parsed document is never
   * checked.
   */
  public void testLoadLargeXMLFile()
    throws Exception
  {
    boolean success = false;

    // Create a document builder factory through JAXP
    MyDocumentBuilderFactory myFactory = (MyDocumentBuilderFactory)DocumentBuilderFactory.newInstance();

    // specify file to store node data
    myFactory.setStorageFileName("/tmp/MyDOM/testLoadLargeXMLFile.pdom");

    //ignore Whitespace for this test
    myFactory.setIgnoringElementContentWhitespace(true);

    // Create a DOM builder
    MyDocumentBuilder  builder     = (MyDocumentBuilder)myFactory.newDocumentBuilder();

    // Open the file to read in
    InputStream        inputStream = new FileInputStream  ("src/test/resources/TmpFromHostMedium.xml");

    // The input stream is closed before the builder, whether or not parsing throws.
    try{
      builder.parse(new InputSource(inputStream));
      success = true;
    }
    finally {
      inputStream.close();
      builder.close();
    }

    // success can only be true here, because any parse failure has already propagated out of the
    // method.
    assertTrue(success);
 }

  public static void main(String[] args) {
    // Runs this test class through the text runner, loading and caching its Class object on first
    // use.
    TestRunner.run((testClass != null) ? testClass : (testClass = loadClass("au.com.pridetra.diskDOM.highLevelTests.TestLoadLargeXMLFile"))  );
  }

  // Looks up a class by name, caching it in the field below
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class testClass;
}
