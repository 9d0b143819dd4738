package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * An example of the transformer and how it works. The program parses a document, transforms it
 * with a stylesheet and writes the result to a file.
 */
public class ExampleTransform {

  public static void main(String[] args) {
    // Both casts below depend on JAXP returning the MyDOM factory and builder; any other
    // implementation raises ClassCastException into the outer catch.
    try {

      // Create a document builder factory through JAXP
      MyDocumentBuilderFactory myFactory = (MyDocumentBuilderFactory)DocumentBuilderFactory.newInstance();

      // store the ParsedData using MyDOM
      myFactory.setStorageFileName("/tmp/MyDOM/ParsedData.dom");

      //ignore Whitespace for this example
      myFactory.setIgnoringElementContentWhitespace(true);

      // Create a DOM builder
      MyDocumentBuilder  myBuilder     = (MyDocumentBuilder)myFactory.newDocumentBuilder();

      // Open the file to read in
      InputStream        inputStream = new FileInputStream  ("/tmp/TestData.xml");
      try{
        // Now use the builder to create the DOM
        Document document = myBuilder.parse(inputStream);

        // Create the transformer from the stylesheet
        TransformerFactory  transformerFactory = TransformerFactory.newInstance();
        // A missing stylesheet or output path throws FileNotFoundException, which the outer catch
        // only prints.
        InputStream         styleStream        = new FileInputStream( "/tmp/Tfansform.xsl" );
        Transformer         transformer        = transformerFactory.newTransformer(new StreamSource(styleStream));
        styleStream.close();

        // Write out the transform results
        FileOutputStream    outputStream       = new FileOutputStream( "/tmp/TransformedData.xml" );
        transformer.transform(new DOMSource(document),new StreamResult(outputStream) );
        outputStream.close();
      }
      finally {
        // The input stream is closed before the builder, and both closes run whether parsing or
        // transforming throws.
        inputStream.close();
        myBuilder.close();
      }
    }
    catch (Exception e) {
        // Every failure, including I/O and transformer errors, is only printed, so main always
        // returns normally.
        e.printStackTrace();
     }
  }
}
