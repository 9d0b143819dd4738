/*
 * Runs an end-to-end timing test: it parses an XML file from /tmp into a DOM made by this
 * package's document builder, applies an XSL stylesheet through the JAXP TransformerFactory, and
 * writes the result to /tmp/MyDOM/testdvi.xml. Start, load and end times are printed between the
 * steps so the parse and the transform can be timed by hand. The builder factory is configured
 * before newDocumentBuilder is called, and the builder is closed once the work finishes or fails.
 */
package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * This is a test class that is used to build and run complex tests of the DOM implementation.
 * This class uses a storage DOM file of /tmp/MyDOM/TestTransformer.pdom
 */

//------------------------------------------------------------------------------------------------------------------
// CLASS              : TestTransformer
// DESCRIPTION        : Test the DOM implementation by transforming an XML file with an XSL stylesheet
//------------------------------------------------------------------------------------------------------------------
public class TestTransformer {
    /**
     * Writes pObject to the named file with Java serialization. The flush is needed because only
     * the file stream is closed, so bytes still buffered in the ObjectOutputStream would otherwise
     * be lost. The finally closes the file even when writing fails.
     */
    protected static void serializeObject(Object pObject, String pSerializedObjectFileName) throws Exception {
        FileOutputStream lOut = new FileOutputStream(pSerializedObjectFileName);
        try {
            ObjectOutputStream lOutStream = new ObjectOutputStream(lOut);
            lOutStream.writeObject(pObject);
            lOutStream.flush();
        } finally {
            lOut.close();
        }

    }

    //------------------------------------------------------------------------------------------------------------------
    // METHOD             : main
    // DESCRIPTION        : main data processing routine, called from command line
    //------------------------------------------------------------------------------------------------------------------
    public static void main(String[] pArgs) {
        try {
            Date lStartTime = new Date();
            System.out.println("Start time = " + lStartTime.toString());

            // The cast succeeds only when the JAXP lookup resolves to this package's factory.
            // Otherwise the ClassCastException reaches the catch at the end and is printed.
            MyDocumentBuilderFactory lDocumentBuilderFactory = (MyDocumentBuilderFactory) DocumentBuilderFactory.newInstance();
            lDocumentBuilderFactory.setStorageFileName("/tmp/MyDOM/TestTransformer.pdom");
            lDocumentBuilderFactory.setIgnoringElementContentWhitespace(true);

            MyDocumentBuilder lDocumentBuilder = (MyDocumentBuilder) lDocumentBuilderFactory.newDocumentBuilder();
            System.out.println("DocumentBuilder = " + lDocumentBuilder.getClass() );

            InputStream lTestInputStream = new FileInputStream("/tmp/TestXMLFiles/TmpFromHostMedium.xml");

            try {
                Document lDocument = lDocumentBuilder.parse(lTestInputStream);
                System.out.println("Document = " + lDocument.getClass() );

                TransformerFactory lTransformerFactory = TransformerFactory.newInstance();
                System.out.println("TransformerFactory = " + lTransformerFactory.getClass());

                Date lLoadTime = new Date();
                System.out.println("Load time  = " + lLoadTime.toString());

                InputStream lStylesheetStream = new FileInputStream("/tmp/TestXMLFiles/FROMHOST-DVI.xsl");
                Transformer lTransformer = 
                    lTransformerFactory.newTransformer(new StreamSource(lStylesheetStream));
                // newTransformer has already read the stylesheet, so its stream can be closed
                // before the transform runs.
                lStylesheetStream.close();
                System.out.println("Transformer = " + lTransformer.getClass());
                FileOutputStream lOutputStream = new FileOutputStream("/tmp/MyDOM/testdvi.xml");
                lTransformer.transform(new DOMSource(lDocument), new StreamResult(lOutputStream));
                lOutputStream.close();

                Date lEndTime = new Date();
                System.out.println("End time   = " + lEndTime.toString());
            } finally {
                // Runs whether parsing or transforming succeeded, so the input file and the
                // builder are released in both cases.
                lTestInputStream.close();
                lDocumentBuilder.close();
            }
        } catch (Exception e) {
            // Errors are printed and not rethrown, so main returns normally even when the run
            // failed.
            e.printStackTrace();
        }
        return;
    }

}
