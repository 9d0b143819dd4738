package au.com.pridetra.diskDOM.highLevelTests;

import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * A test case for the JDK's XSLT transformer reading a parsed MyDOM document through a DOMSource.
 */
public class TestTransform extends TestCase {

  public TestTransform(String name) {
    super(name);
  }

  /**
   * Applies the stylesheet of the transform example to a document.
   */
  protected String transform(Document document)
    throws Exception
  {
    StringWriter writer = new StringWriter();
    TransformerFactory.newInstance().newTransformer(new StreamSource(new File("examples/Tfansform.xsl")))
      .transform(new DOMSource(document), new StreamResult(writer));
    return writer.toString();
  }

  /**
   * The example's stylesheet gives the same output for the example's input parsed into MyDOM as
   * for the same input parsed by the JDK's own DocumentBuilder.
   */
  public void testSameOutputAsJDKDocument()
    throws Exception
  {
    File input = new File("examples/TestData.xml");
    String expected = transform(DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(input));
    assertTrue(expected.indexOf("<volume number=\"2\" id=\"2\"><title>Emma</title>") > 0);
    assertEquals(expected, transform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input)));
  }
}
