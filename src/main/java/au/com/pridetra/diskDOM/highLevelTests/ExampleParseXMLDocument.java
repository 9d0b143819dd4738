package au.com.pridetra.diskDOM.highLevelTests;

import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * An example of creating a document using a JAXP document builder factory. This class uses the
 * TestData.xml file to create an XML document.
 */
public class ExampleParseXMLDocument {

  public static void main(String[] args) {
    // The cast works only when JAXP's DocumentBuilderFactory lookup returns a
    // MyDocumentBuilderFactory; otherwise a ClassCastException lands in the catch below.
    try {

      // Create a document builder factory through JAXP
      MyDocumentBuilderFactory myFactory = (MyDocumentBuilderFactory)DocumentBuilderFactory.newInstance();

      // specify file to store node data
      myFactory.setStorageFileName("/tmp/ParsedNodeData.dom");

      // Create a DOM builder
      MyDocumentBuilder  builder     = (MyDocumentBuilder)myFactory.newDocumentBuilder();

      // The document is named inside this try, so the builder and the input file are closed
      // afterwards whether parsing and naming succeed or throw.
      InputStream inputStream = null;
      try{
        // Open the file to read in
        inputStream = new FileInputStream  ("/tmp/TestData.xml");

        // Now use the builder to create the DOM
        MyDocument document = (MyDocument)builder.parse(inputStream);

        // Set the name of the Document for later retrieval
        document.setDocumentName( "TestDocument" );
      }
      finally {
        builder.close();
        if (inputStream != null) {
          inputStream.close();
        }
      }
    }
    catch (Exception e) {
        e.printStackTrace();
     }
  }
}
