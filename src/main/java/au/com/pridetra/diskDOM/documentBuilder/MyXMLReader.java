package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.MyDocumentType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.w3c.dom.Entity;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads XML one character at a time and reports elements, text and processing instructions to the
 * content handler, and comments, CDATA and entity references to its own handlers. Any handler may
 * be null, which drops that kind of event.
 */
public class MyXMLReader implements XMLReader {
	
	/*
	============================================
	variables
	============================================
	*/
	
	protected ContentHandler contentHandler = null;
	protected DTDHandler dtdHandler = null;
	protected ErrorHandler errorHandler = null;
	protected EntityResolver entityResolver = null;
	protected MyDocumentType documentType = null;
	protected CommentHandler commentHandler = null;
	protected EntityHandler entityHandler = null;
	protected CDATAHandler cDATAHandler = null;
	
	// the below fields are used in the parse method
	protected InputStream inputStream = null;
	/**
	 * Holds characters pushed back by ungetChar, which are read before the stream. getChar takes
	 * from the front and ungetChar appends at the back, so they come back in the order they were
	 * pushed.
	 */
	protected String ungetBuffer = "";
	
	/*
	============================================
	constructors
	============================================
	*/
	
	public MyXMLReader(MyDocumentType documentType) {
		this.documentType = documentType;
	}

	/*
	============================================
	methods
	============================================
	*/

	protected int getChar() throws IOException {
		// Returns -1 once the buffer is empty and the stream is exhausted or not set. Each byte
		// from the stream becomes one char.
		int cchar = -1;
		if (ungetBuffer.equals("")) {
			if (inputStream != null) {
				cchar = inputStream.read();
			}
		} else {
			cchar = ungetBuffer.charAt(0);
			if (ungetBuffer.length() > 1) {
				ungetBuffer = ungetBuffer.substring(1);
			} else {
				ungetBuffer = "";
			}
		}
		return cchar;
	}

	protected void ungetChar(int cchar) {
		ungetBuffer = ungetBuffer + (char)cchar;
	}
	
	protected void ungetString(String string) {
		if (string != null) {
			int length = string.length();
			for (int counter = 0; counter < length; counter++) {
				ungetChar(string.charAt(counter));
			}
		}
	}

	/**
	 * Consumes input up to and including terminationString, which must not be empty, and returns
	 * the text before it. Example: with "-->" and input "ab-c-->x", the '-' rejoins the output
	 * when 'c' breaks the match, "ab-c" is returned and 'x' stays unread. At end of stream it
	 * returns what was read, less any partly matched terminator.
	 */
	protected String readStringUntilTerminatingStringFound(String terminationString) throws IOException {
		String outputString = "";
		String maybeTerminationString = "";
		int tscounter = 0;
		int tslength = terminationString.length();
		int cchar = getChar();
		boolean stillLooking = true;
		while (stillLooking && cchar != -1) {
			if (cchar == terminationString.charAt(tscounter)) {
				// it matches the current char in the termination String
				// append to the maybe termination String
				maybeTerminationString = maybeTerminationString + (char)cchar;
				// increment the counter
				tscounter++;
				// test the counter against the length of the termination string to see if we've found it
				if (tscounter == tslength) {
					stillLooking = false;
				}
			} else {
				if (tscounter > 0) {
					// the match failed: its first char goes to output, and the rest with this char is
					// read again, so "]]]>" still ends at "]]>"
					outputString = outputString + maybeTerminationString.charAt(0);
					ungetBuffer = maybeTerminationString.substring(1) + (char)cchar + ungetBuffer;
					// clear the tscounter and unappended termination string
					maybeTerminationString = "";
					tscounter = 0;
				} else {
					outputString = outputString + (char)cchar;
				}
			}
			if (stillLooking) cchar = getChar();
		}
		return outputString;
	}
	
	/**
	 * "/a" gives only endElement. A '/' later in the name or after the attributes, as in "br/",
	 * gives startElement then endElement. Example: "b c=\"def\"" gives element b with c = "def".
	 */
	protected void createElement(String elementString) throws SAXException {
	/*
		the element string should not contain the </ or > off the end
			it should not contain <? or ?> either
	*/
		// A tab, carriage return or newline separates as a space does, and in a value becomes one
		elementString = elementString.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
		int length = elementString.length();
		int counter = 0;
		AttributesImpl attributes = new AttributesImpl();
		boolean endTag = false;
		boolean solo = false;
		String element = "";
		char cchar = 'a';	// initialise with a to start the case loop off
		// The space that ends the name is consumed here, so counter is already on the attribute
		// name.
		while (cchar != ' ' && cchar != '>' && counter < length) {
			cchar = elementString.charAt(counter);
			switch (cchar) {
				case ' ':
					break;
				case '/':
					if (counter == 0) {
						endTag = true;
					} else {
						solo = true;
					}
					break;
				default:
					element = element + cchar;
					break;
			}
			counter++;	// incremented at end
		}
		// now I am either on a space or at the end of the element string
		while (cchar == ' ' && counter < length) {
			// get the attribute name, past any further spaces; a '/' there ends the loop
			String name = "";
			cchar = elementString.charAt(counter);
			if (cchar == ' ' || cchar == '/') {
				counter++;
				continue;
			}
			while (cchar != '=') {
				name = name + cchar;
				counter++;
				if (counter >= length) {
					throw new SAXException("malformed attribute in element " + element);
				}
				cchar = elementString.charAt(counter);
			}
			String value = "";
			// move past the = and the opening quote
			counter = counter + 2;
			if (counter >= length) {
				throw new SAXException("malformed attribute in element " + element);
			}
			char quote = elementString.charAt(counter - 1);
			cchar = elementString.charAt(counter);
			while (cchar != quote) {
				value = value + cchar;
				counter++;
				if (counter >= length) {
					throw new SAXException("unterminated attribute value in element " + element);
				}
				cchar = elementString.charAt(counter);
			}
			attributes.addAttribute("", name, name, "", value);
			counter++;
			if (counter < length) {
				cchar = elementString.charAt(counter);
				if (cchar == ' ') {
					counter++;
				}
			}
		}
		// a / after the attributes marks an empty element
		if (cchar == '/') {
			solo = true;
		}
		if (contentHandler != null) {
			if (endTag == false) {
				contentHandler.startElement(null, element, element, attributes);
			}
			// An empty element is closed at once, so handlers see matched start and end pairs.
			if (endTag == true || solo == true) {
				contentHandler.endElement(null, element, element);
			}
		}
	}
	
	/**
	 * One of the five entities XML defines, or a character reference as in "#65" or "#x42", goes to
	 * the content handler as its character. A known entity goes to the entity handler by name only
	 * and is not expanded here. An unknown name, or no document type, becomes skippedEntity.
	 * Neither case throws.
	 */
	protected void processEntity(String entity) throws SAXException {
		int predefined = Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(entity);
		if (predefined >= 0 || entity.startsWith("#")) {
			char[] charArray = predefined >= 0 ? new char[] {"&<>\"'".charAt(predefined)} : Character.toChars(
				entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1)));
			if (contentHandler != null) {
				contentHandler.characters(charArray, 0, charArray.length);
			}
		} else if (documentType != null) {
			Entity entityNode = (Entity)documentType.getEntities().getNamedItem(entity);
			if (entityNode != null) {
				if (entityHandler != null) {
					entityHandler.entity(entity);
				}
			} else {
				// entity can't be found but no exception is thrown
				if (contentHandler != null) {
					contentHandler.skippedEntity(entity);
				}
			}
		} else {
			// entity can't be resolved so no exception is thrown
			if (contentHandler != null) {
				contentHandler.skippedEntity(entity);
			}
		}
	}
	
	/**
	 * Pending characters are flushed before each reference so order is kept: "ab&x;cd" gives "ab",
	 * entity x, then "cd". Whitespace is passed on as is, and a '&' with no later ';' throws.
	 */
	protected void createTextNodes(String inputString) throws SAXException {
		int length = inputString.length();
		if (length > 0) {
			String characters = "";
			int counter = 0;
			while (counter < length) {
				char cchar = inputString.charAt(counter);
				if (cchar == '&') {
					if (!characters.equals("")) {
						if (contentHandler != null) {
							char[] charArray = characters.toCharArray();
							contentHandler.characters(charArray, 0, charArray.length);
						}
						characters = "";
					}
					// starting entity
					// so I need to pull off all the chars until I get a ;
					String entity = "";
					counter++;
					while (counter < length && inputString.charAt(counter) != ';') {
						entity = entity + inputString.charAt(counter);
						counter++;
					}
					if (counter >= length) {
						throw new SAXException("unterminated entity reference " + entity);
					}
					processEntity(entity);
				} else {
					characters = characters + cchar;
				}
				counter++;
			}
			if (!characters.equals("")) {
				if (contentHandler != null) {
					char[] charArray = characters.toCharArray();
					contentHandler.characters(charArray, 0, charArray.length);
				}
			}
		}
	}
	
	/**
	 * Skips a declaration whose "<!" is already consumed. Inner '<' and '>' pairs, as in an
	 * internal DTD subset, balance out, and the loop stops at the '>' that takes the count below
	 * zero.
	 */
	protected void processXMLDirective() throws IOException {
		int numberOfClosingRequired = 0;
		while (numberOfClosingRequired >= 0) {
			int cchar = getChar();
			if (cchar == -1) {
				break;
			}
			if (cchar == '<') {
				numberOfClosingRequired++;
			} else if (cchar == '>') {
				numberOfClosingRequired--;
			}
		}
	}
	
	protected void processCDATA() throws IOException {
		String cdata = readStringUntilTerminatingStringFound("]]>");
		if (cDATAHandler != null) {
			cDATAHandler.cdata(cdata);
		}
	}
    
	/**
	 * The target ends at the first space, or at "?>" with empty data, and the data at "?>". The xml
	 * declaration is read but not reported.
	 */
	protected void createProcessingInstruction() throws IOException, SAXException {
		String[] parts = readStringUntilTerminatingStringFound("?>").split(" ", 2);
		String target = parts[0];
		String data = parts.length > 1 ? parts[1] : "";
		if (!target.equals("xml")) {
			if (contentHandler != null) {
				contentHandler.processingInstruction(target, data);
			}
		}
	}

	protected void parse(InputStream inputStream) throws IOException, SAXException {
		this.inputStream = inputStream;
		int cchar = getChar();
		while (cchar != -1) {
			if (cchar == '<') {
				cchar = getChar();
				if (cchar == '!') {
					cchar = getChar();
					if (cchar == '-') {
						cchar = getChar();
						if (cchar == '-') {
							String comment = readStringUntilTerminatingStringFound("-->");
							if (commentHandler != null) {
								commentHandler.comment(comment);
							}
						} else {
							// not a proper comment, skip up to the closing >
							readStringUntilTerminatingStringFound(">");
						}
					} else {
						// Puts back the character after "<!" so it is the first of the seven
						// compared with "[CDATA[".
						ungetChar(cchar);
						String test = "";
						test += (char)getChar();
						test += (char)getChar();
						test += (char)getChar();
						test += (char)getChar();
						test += (char)getChar();
						test += (char)getChar();
						test += (char)getChar();
						if (test.equals("[CDATA[")) {
							// cdata processing
							processCDATA();
						} else {
							// Not CDATA, so the seven characters go back for processXMLDirective
							// to count.
							ungetString(test);
							// must be other directive like dtd element
							processXMLDirective();
						}
					}
				} else if (cchar == '?') {
					createProcessingInstruction();
				} else {
					// normal element
					ungetChar(cchar);
					createElement(readStringUntilTerminatingStringFound(">"));
				}
			} else {
				String temp = "";
				while (cchar != '<' && cchar != -1) {
					temp = temp + (char)cchar;
					cchar = getChar();
				}
				if (cchar == '<') {
					// The getChar at the bottom of the loop has to see this '<' to start the next
					// tag.
					ungetChar(cchar);
				}
				createTextNodes(temp);
			}
			cchar = getChar();
		}
	}

	/*
	============================================
	get / set methods
	============================================
	*/

	public void setCommentHandler(CommentHandler handler) {
		commentHandler = handler;
	}

	public CommentHandler getCommentHandler() {
		return commentHandler;
	}

	public void setEntityHandler(EntityHandler handler) {
		entityHandler = handler;
	}
	
	public EntityHandler getEntityHandler() {
		return entityHandler;
	}

	public void setCDATAHandler(CDATAHandler handler) {
		cDATAHandler = handler;
	}

	public CDATAHandler getCDATAHandler() {
		return cDATAHandler;
	}

	public ContentHandler getContentHandler() {
		return contentHandler;
	}

	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * Every feature reads as off and every property as null; the matching setters ignore their
	 * arguments.
	 */
	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return false;
	}

	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return null;
	}

	/**
	 * Only the byte stream is used; without one getChar returns -1 at once and nothing is
	 * reported.
	 */
	public void parse(InputSource inputSource) throws IOException, SAXException {
		parse(inputSource.getByteStream());
	}

	public void parse(String systemID) throws IOException, SAXException {
		parse(new InputSource(systemID));
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;	
	}

	public void setDTDHandler(DTDHandler handler) {
		dtdHandler = handler;	
	}

	public void setEntityResolver(EntityResolver resolver) {
		entityResolver = resolver;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
	
	}
	
	public void setProperty(String name, Object value) {
	
	}
	
}
