/*
 * Parses staff.xml and casts the result to DefaultMyDocument, which makes the default factory fail
 * the test if it returns another Document type. It then normalizes the second name element and
 * passes whenever normalize throws nothing. The input stream is closed before the tree is read, so
 * the parsed document must not need the stream afterwards.
 */
package au.com.pridetra.diskDOM;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TestCDATASection extends TestCase {

	/** Creates a new instance of TestCDATASection */
	public TestCDATASection(String s) {
		super(s);
	}
	
	public void testCDATASectionNormalize() throws Exception {
		
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		DefaultMyDocument doc;
		Element e;
		
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		FileInputStream f = new FileInputStream("src/test/resources/staff.xml");
		try {
			doc = (DefaultMyDocument)db.parse(new InputSource(f));
		} finally {
			f.close();
		}
		
		NodeList nl = doc.getElementsByTagName("name");
		e = (Element)nl.item(1);
		
		// There is no check on the merged text nodes afterwards: only an exception from normalize
		// fails this test.
		e.normalize();
		assertTrue(true);
	}
	
	public static void main(String[] args){
		TestRunner.run(TestCDATASection.class);
	}
}
