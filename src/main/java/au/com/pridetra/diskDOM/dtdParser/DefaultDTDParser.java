package au.com.pridetra.diskDOM.dtdParser;

import au.com.pridetra.diskDOM.MyDocument;
import au.com.pridetra.diskDOM.MyDocumentType;
import au.com.pridetra.diskDOM.MyEntity;
import au.com.pridetra.diskDOM.MyNotation;
import au.com.pridetra.diskDOM.documentBuilder.DefaultMyDocumentBuilder;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderException;
import au.com.pridetra.diskDOM.documentBuilder.MyDocumentBuilderFactory;
import au.com.pridetra.diskDOM.nodeStore.NodeStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the DOCTYPE of a document. Notations and entities are created in the document and reported
 * to its document type as they are met, and elements are reported as they are parsed. Attribute
 * lists are attached to their elements once a declaration block has been read. After
 * deserialization only dtdName and the non-transient token tables come back; the transient lists,
 * pushback buffer and document references are null, because field initializers do not run then.
 */
public class DefaultDTDParser implements DTDParser, Serializable {

	/**
	 * What to look for when finding a DTD cookie.
	 */
	protected static String dtdDeclaration = "<!DOCTYPE";

	/**
	 * Reserved words
	 */
	protected String ELEMENT_START = "<!ELEMENT";
	protected String ATTRIBUTE_LIST_START = "<!ATTLIST";
	protected String ENTITY_START = "<!ENTITY";
	protected String NOTATION_START = "<!NOTATION";
	protected String NOTATION_TYPE_SYSTEM = "SYSTEM";
	protected String NOTATION_TYPE_PUBLIC = "PUBLIC";
	protected String END = ">";
	protected String OR = "|";
	protected String ONE_OR_MORE = "+";
	protected String ZERO_OR_ONE = "?";
	protected String ZERO_OR_MORE = "*";
	protected String LEFT_SQUARE_BRACKET = "[";
	protected String RIGHT_SQUARE_BRACKET = "]";
	protected String LEFT_ROUND_BRACKET = "(";
	protected String RIGHT_ROUND_BRACKET = ")";
	protected String COMMA = ",";
	protected String ELEMENT_DATATYPE_CDATA = "#CDATA";
	protected String ELEMENT_DATATYPE_PCDATA = "#PCDATA";
	protected String ATTRIBUTE_DATATYPE_CDATA = "CDATA";
	protected String ATTRIBUTE_DATATYPE_PCDATA = "PCDATA";
	protected String ATTRIBUTE_REQUIRED = "#REQUIRED";
	protected String ATTRIBUTE_IMPLIED = "#IMPLIED";
	/**
	 * This and the constants above must stay declared before tokens. Field initializers run in
	 * order, and tokens copies their values when the object is built, so a constant declared later
	 * would enter tokens as null. Changing a constant afterwards does not change tokens.
	 */
	protected String DTD_SYSTEM = "SYSTEM";

	/**
	 * List of tokens which, if found, break the document up into
	 * separable parts.
	 */
	protected String tokens[] = {ELEMENT_START, ATTRIBUTE_LIST_START, ENTITY_START, NOTATION_START,
		NOTATION_TYPE_SYSTEM, NOTATION_TYPE_PUBLIC, END, OR, ONE_OR_MORE, ZERO_OR_ONE, ZERO_OR_MORE,
		ELEMENT_DATATYPE_CDATA, ELEMENT_DATATYPE_PCDATA, COMMA, ATTRIBUTE_DATATYPE_CDATA, ATTRIBUTE_DATATYPE_PCDATA, 
		ATTRIBUTE_REQUIRED, ATTRIBUTE_IMPLIED, DTD_SYSTEM};

	/**
	 * List of characters which, if found, break a word.
	 */
	protected char[] whiteSpaceChars = {' ', '\n', '\r', '\t'};

	/**
	 * List of characters which, if found, break a word.
	 */
	protected char[] terminatingChars = {',', '?', '[', ']', '(', ')', '+', '*', '|'};

	/**
	 * The elements declared through !ELEMENT tags and the attribute
	 * lists declared through !ATTLIST tags.
	 */
	protected transient List elements = new ArrayList();
	protected transient List attributeLists = new ArrayList();

	/**
	 * Characters pushed back onto the input. getChar() returns these
	 * before reading any further from the stream.
	 */
	protected transient String ungotChars = "";

	protected transient MyDocument document = null;
	protected transient DOMImplementation domImplementation = null;

	protected String dtdName = null;

	protected transient NodeStore nodeStore = null;

	/**
	 * Result of getNextString(). RESERVED_WORD means value equals an entry of tokens, STRING is
	 * plain or quoted text with its quotes kept, and TERMINATOR is a single terminating character
	 * such as '(' or '|'.
	 */
	protected class NextString {

		public final static int RESERVED_WORD = 1;
		public final static int STRING = 2;
		public final static int TERMINATOR = 3;

		public int stringType = RESERVED_WORD;
		public String value = null;
	}

	/**
	 * Neither argument is checked: parse() needs domImplementation, and entity or notation
	 * declarations need document.
	 */
	public DefaultDTDParser(MyDocument document, DOMImplementation domImplementation) {
		super();
		this.document = document;
		this.domImplementation = domImplementation;
	}

	/**
	 * Searches the supplied InputStream for the dtdDeclaration.
	 * Returns true if the dtdDeclaration was found, otherwise
	 * returns false.
	 * 
	 * @param is InputStream to look for the dtdDeclaration cookie.
	 * @return true if the cookie was found.
	 */
	protected boolean findDTDLine(InputStream is) throws DTDParserException, IOException {
		boolean found = false;
		int count = 0;
		String str = "";
		int c = -1;

		c = is.read();
		// Keeps a sliding window of the last nine characters read, so "xx<!DOCTYPE" matches once
		// its final E arrives, and the stream is left just after the cookie. Returns false at end
		// of stream or after 10000 non-matching characters. Bytes are cast straight to char, so
		// the cookie is found only in single-byte-compatible encodings.
		while (found == false && count < 10000 && c != -1) {
			if (str.length() >= dtdDeclaration.length()) {
				str = str.substring(1);
			}
			str = str + (char) c;
			if (str.equals(dtdDeclaration)) {
				found = true;
			} else {
				count++;
				c = is.read();
			}
		}

		return found;
	}

	/**
	 * Returns the DefaultDTDElement object that matches the name 
	 * supplied.
	 * @param name The name of the element to look for
	 * @return the found DefaultDTDElement. null if no element found.
	 */
	protected DefaultDTDElement getElement(String name) {
		DefaultDTDElement found = null;
		int i = 0;
		int searchSize = this.elements.size();

		while (i < searchSize) {
			DefaultDTDElement candidate = (DefaultDTDElement) this.elements.get(i);
			// The first match wins, so a name declared twice resolves to its first declaration.
			if (candidate.getName().equals(name)) {
				found = candidate;
				i = searchSize;
			} else {
				i++;
			}
		}

		return found;
	}

	/**
	 * Rather than just returning the next character in the inputstream,
	 * getChar() sees if there are any previous bit of stream that was
	 * "ungotten".  If there are, it supplies it first, otherwise,
	 * it reads the next character available on the stream.
	 * @param is The inputstream to read from if there aren't any ungotten
	 *	chunks.
	 * @return The next character available
	 */
	protected int getChar(InputStream is) throws IOException {
		// Pushed-back characters come out in the order they were pushed, not reversed:
		// ungetString("ab") then ungetChar('c') yields a, b, c before the stream is read again.
		int c = -1;

		if (!this.ungotChars.equals("")) {
			c = this.ungotChars.charAt(0);
			if (this.ungotChars.length() > 1) {
				this.ungotChars = this.ungotChars.substring(1);
			} else {
				this.ungotChars = "";
			}
		} else {
			c = is.read();
		}

		return c;
	}

	/**
	 * Used when a getChar() is too far. Simply sets the ungotChars variable
	 * to itself plus ch.
	 *
	 * @param ch The character to unget.
	 */
	public void ungetChar(int ch) {
		this.ungotChars = this.ungotChars + (char) ch;
	}

	/**
	 * Used when one or more getChar()s is too far. Simply sets the ungotChars 
	 * variable to itself plus str.
	 *
	 * @param str The String to unget.
	 */
	public void ungetString(String str) {
		this.ungotChars = this.ungotChars + str;
	}

	protected boolean isCharAWhiteSpace(char ch) {
		boolean found = false;
		int i = 0;
		char testChar = 0;

		while (i < whiteSpaceChars.length) {
			testChar = whiteSpaceChars[i];
			if (ch == testChar) {
				found = true;
				i = whiteSpaceChars.length;
			} else {
				i++;
			}
		}

		return found;
	}

	/**
	 * Compares this string against the tokens list to see if it is a token
	 * string.
	 * 
	 * @param str The String to compare to the list of tokens
	 * @return The token found (if any). null if not.
	 */
	protected String isStringAToken(String str) {
		String found = null;
		int i = 0;
		String token = null;

		while (i < tokens.length) {
			token = tokens[i];
			if (str.equals(token)) {
				found = tokens[i];
				i = tokens.length;
			} else {
				i++;
			}
		}

		return found;
	}

	/**
	 * Is this character defined as a terminating character?
	 * @param ch The character to test
	 * @return true if the character appears in the terminatingChars
	 *	array.
	 */
	protected boolean isCharATerminatingChar(char ch) {
		boolean found = false;
		int i = 0;
		char testChar = 0;

		while (i < terminatingChars.length) {
			testChar = terminatingChars[i];
			if (ch == testChar) {
				found = true;
				i = terminatingChars.length;
			} else {
				i++;
			}
		}

		return found;
	}

	/**
	 * Is this character a starting character?
	 * @param ch The character to test
	 * @return true if the character is a double or a single quote.
	 */
	protected boolean isCharAStartingChar(char ch) {
		boolean found = false;

		if (ch == '"' || ch == '\'') {
			found = true;
		}

		return found;
	}

	/**
	 * Given this starting character, which ending character is expected
	 * to terminate this string?
	 * @param ch The starting character
	 * @return the terminating character
	 */
	protected char getMatchingEndingChar(char ch) {
		char endChar = 0;

		if (ch == '"') {
			endChar = '"';
		} else if (ch == '\'') {
			endChar = '\'';
		}

		return endChar;
	}

	/**
	 * Reads the expected next terminating character.  This method will
	 * remove and ignore any white space characters until it finds & reads
	 * and returns a terminating character.
	 *
	 * @param is The InputStream to read from
	 *
	 * @return The terminating character found
	 */
	protected char readTerminatingChar(InputStream is) throws DTDParserException {
		boolean done = false;
		char ch = 0;
		char terminatingChar = 0;

		while (done == false) {
			try {
				ch = (char) getChar(is);
			} catch (IOException e) {
				throw new DTDParserException(e);
			}

			if (isCharATerminatingChar(ch)) {
				done = true;
				terminatingChar = ch;
			} else if (!isCharAWhiteSpace(ch)) {
				throw new DTDParserException("The next character was not a terminating character.");
			}
		}

		return terminatingChar;
	}

	/**
	 * Reads the expected next terminating character.  This method will
	 * remove and ignore any white space characters until it finds & reads
	 * and returns a terminating character.
	 *
	 * @param is The InputStream to read from
	 * @param expectedTerminatingChar The character that should be the next
	 *	terminating character.
	 *
	 * @throws DTDParserException if the expectedTerminatingChar is not
	 *	found.
	 */
	protected void readTerminatingChar(InputStream is, char expectedTerminatingChar) throws DTDParserException {

		char terminatingChar = readTerminatingChar(is);
		if (terminatingChar != expectedTerminatingChar) {
			throw new DTDParserException("The next terminating character read ('" + terminatingChar + "') was not the character we wanted ('" + expectedTerminatingChar + "').");
		}
	}

	/**
	 * Reads the expected next terminating character.  This method will
	 * remove and ignore any white space characters until it finds & reads
	 * and returns a terminating character.
	 *
	 * @param is The InputStream to read from
	 * @param expectedTerminatingChars The array of characters that could 
	 *	possibly be the next terminating character.
	 *
	 * @return The terminating character found
	 *
	 * @throws DTDParserException If the terminating character read is
	 *	not one of the expected characters.
	 */
	protected char readTerminatingChar(InputStream is, char[] expectedTerminatingChars) throws DTDParserException {

		char foundTerminatingChar = 0;
		char terminatingChar = readTerminatingChar(is);

		int i = 0;
		char expChar = 0;
		while (i < expectedTerminatingChars.length) {
			expChar = expectedTerminatingChars[i];
			if (terminatingChar == expChar) {
				foundTerminatingChar = terminatingChar;
				i = expectedTerminatingChars.length;
			} else {
				i++;
			}
		}

		// 0 marks "not found"; it is never a terminating character, so the sentinel cannot clash
		// with a real result.
		if (foundTerminatingChar == 0) {
			throw new DTDParserException("The next terminating character read ('" + terminatingChar + "') was not in the list of expected characters.");
		}

		return foundTerminatingChar;
	}

	/**
	 * Reads the expected next "special" character.  This method is a 
	 * cross-over between readTerminatingChar() and getNextString().  
	 * This method will remove and ignore any white space characters 
	 * until it finds & reads and returns a special character. There 
	 * is no checking that the special character is ungotten back onto 
	 * the stream.
	 *
	 * @param is The InputStream to read from
	 * @param expectedSpecialChars The array of characters that could 
	 *	possibly be the next special character.
	 *
	 * @return The special character found
	 *
	 * @throws DTDParserException If the next non white space character
	 *	is not one of the expected characters.
	 */
	protected char readSpecialChar(InputStream is, char[] expectedSpecialChars) throws DTDParserException {

		int ch = -1;
		char foundSpecialChar = 0;
		char specialChar = 0;

		try {
			ch = is.read();
		} catch (IOException e) {
			throw new DTDParserException(e);
		}

		while (foundSpecialChar == 0) {
			specialChar = (char) ch;
			if (isCharAWhiteSpace(specialChar)) {
				try {
					ch = is.read();
				} catch (IOException e) {
					throw new DTDParserException(e);
				}
			} else {
				int i = 0;
				char expChar = 0;
				while (i < expectedSpecialChars.length) {
					expChar = expectedSpecialChars[i];
					if (specialChar == expChar) {
						foundSpecialChar = specialChar;
						i = expectedSpecialChars.length;
					} else {
						i++;
					}
				}

				if (foundSpecialChar == 0) {
					throw new DTDParserException("The next character read ('" + specialChar + "') was not in the list of expected characters.");
				}
			}
		} // end of while loop

		return foundSpecialChar;
	}

	/**
	 * Reads the next reserved word, plain string (quoted parts kept
	 * together) or single terminating character from the stream.
	 * @param is The input stream to read from
	 * @return The next string, or null at the end of the stream.
	 */
	protected NextString getNextString(InputStream is) throws DTDParserException {
		NextString nextString = null;
		String buffer = "";
		boolean done = false;
		char terminatingChar = 0;
		List terminatingChars = new ArrayList();
		int ch = -1;
		char character = 0;
		int index = 0;

		try {
			ch = getChar(is);
			// A quoted word ends at the quote that opened it, and is returned with its quotes. Inside
			// quotes, the other quote, white space and terminating characters are kept in the word.
			while (!done && ch != -1) {
				character = (char) ch;

				// Check to see if this is one of the terminating characters
				// we are loking for
				if (character == terminatingChar) {
					buffer = buffer + character;

					index = terminatingChars.size();
					if (index > 0) {
						index = index - 1;
						terminatingChar = ((Character) terminatingChars.get(index)).charValue();
						terminatingChars.remove(index);
					} else {
						done = true;
						nextString = new NextString();
						nextString.value = buffer;
						nextString.stringType = nextString.STRING;
					}

				} else // Check if this is a starting character. If it is, then the
					// next ending quote is the one that we are looking for
					if (terminatingChar == 0 && isCharAStartingChar(character)) {
						buffer = buffer + character;

						if (terminatingChar != 0) {
							terminatingChars.add(new Character(terminatingChar));
						}
						terminatingChar = getMatchingEndingChar(character);
					} else // Check if this is a white space
						if (isCharAWhiteSpace(character)) {
							if (!buffer.equals("")) {
								if (terminatingChar == 0) {
									done = true;
									nextString = new NextString();
									nextString.value = buffer;
									nextString.stringType = nextString.STRING;
								} else {
									buffer = buffer + character;
								}
							}
						} else // Check if we have hit a terminating character
							if (isCharATerminatingChar(character)) {
								if (terminatingChar == 0) {
									if (!buffer.equals("")) {
										done = true;
										nextString = new NextString();
										nextString.value = buffer;
										nextString.stringType = nextString.STRING;

										// The terminator is pushed back so the next call returns
										// it on its own as a TERMINATOR.
										ungetChar(ch);
									} else {
										buffer = buffer + character;

										done = true;
										nextString = new NextString();
										nextString.value = buffer;
										nextString.stringType = nextString.TERMINATOR;
									}
								} else {
									buffer = buffer + character;
								}
							} else // Finally, normal characters can be added to the buffer
							{
								buffer = buffer + character;

								// A reserved word is matched when the buffer equals one and no
								// letter, digit, '_', '-', '.' or ':' follows, so "PUBLICATION"
								// and "PUBLIC_ID" stay one string. '>'
								// is a token but not a terminating character, so it is a reserved
								// word only when it stands alone; "gif>" stays one string.
								String foundToken = isStringAToken(buffer);
								int next = (foundToken == null || foundToken.equals(END)) ? -1 : getChar(is);
								this.ungotChars = (next == -1 ? "" : (char) next + "") + this.ungotChars;
								if (foundToken != null && !Character.isLetterOrDigit(next) && "_-.:".indexOf(next) < 0) {
									done = true;
									nextString = new NextString();
									nextString.value = foundToken;
									nextString.stringType = nextString.RESERVED_WORD;
								}
							}

				if (!done) {
					ch = getChar(is);
				}
			} // end of while loop

		} catch (IOException e) {
			throw new DTDParserException(e);
		}

		// Returns null when the stream ends before a word is complete; any partial word read so
		// far is dropped.
		return nextString;
	}

	/**
	 * Reads the next word from the given inputstream, makes sure it is 
	 * just a literal, and returns it.
	 * @param is The input stream to read from
	 * @return The next word that has to be a plain, regular string.
	 * @throws DTDParserException If the next string is a reserved word.
	 */
	public String readString(InputStream is) throws DTDParserException {
		String identifierString = null;

		NextString nextString = getNextString(is);
		if (nextString != null) {
			if (nextString.stringType == nextString.STRING) {
				identifierString = nextString.value;
			} else {
				throw new DTDParserException("Expected a string but found reserved word \"" + nextString.value + "\".");
			}
		}

		return identifierString;
	}

	/**
	 * Reads the next word from the given input stream.  If the next
	 * word is a reserved word, and that reserved word matches one in
	 * the given reservedWords list, that reserved word is returned.
	 * @param is The inputstream to check.
	 * @param reservedWords A list of string objects which we want to
	 *	find from the inputstream.
	 * @return The reservedWord found (assuming one of the words can
	 *	be found), or null at the end of the stream.
	 * @throws DTDParserException If a reserved word is *not* found
	 *	or if the word that is found does not appear in the list
	 *	of reserved words.
	 */
	public String readReservedWord(InputStream is, String[] reservedWords) throws DTDParserException {
		String theReservedWord = null;

		NextString nextString = getNextString(is);
		if (nextString != null) {
			if (nextString.stringType == nextString.RESERVED_WORD) {
				int i = 0;
				String word = null;
				while (i < reservedWords.length) {
					word = reservedWords[i];
					if (nextString.value.equals(word)) {
						theReservedWord = reservedWords[i];
						i = reservedWords.length;
					} else {
						i++;
					}
				}

				// If we didn't find what we were looking for amongst the list of acceptable
				// characters, we will have to throw an error.
				if (theReservedWord == null) {
					throw new DTDParserException("Reserved word \"" + nextString.value + "\" is not part of the list of acceptable reserved words.");
				}

			} else {
				throw new DTDParserException("Expected reserved word but found string \"" + nextString.value + "\".");
			}
		}


		return theReservedWord;
	}

	/**
	 * Reads the next word from the given input stream.  If the next
	 * word is a reserved word, and that reserved word matches the one in
	 * the given reservedWord, then we are good but if anything else
	 * occurs (a reserved word of a different value, or a plain string),
	 * we are not good.
	 * @param is The inputstream to check.
	 * @param reservedWord A reserved word which we want to find from the 
	 *	inputstream.
	 * @return The reservedWord found (assuming one of the words can
	 *	be found), or null at the end of the stream.
	 * @throws DTDParserException If a reserved word is *not* found
	 *	or if the word that is found does not equal the reserved word.
	 */
	public String readReservedWord(InputStream is, String reservedWord) throws DTDParserException {
		String[] reservedWords = {reservedWord};
		return readReservedWord(is, reservedWords);
	}

	/**
	 * Reads the rest of a group whose first name has already been consumed. A maximumCount of -1
	 * means unbounded. Example: for "(a, b?)+" the children are a 1..1 and b 0..1, and the group
	 * is 1..-1.
	 */
	protected ChildDTDElementList handleChildElementListDeclaration(String firstElement, InputStream is) throws DTDParserException {

		ChildDTDElementList childElementList = new DefaultChildDTDElementList();

		String element = firstElement;		
		int minimumCount = 1;
		int maximumCount = 1;
		char ch = 0;
		String temp = null;

		boolean addMoreChildElements = true;
		while (addMoreChildElements == true) {

			// Set the defaults back to minimum of 1 and maximum of 1
			minimumCount = 1;
			maximumCount = 1;

			// Time to read the next character.  It could be one of three
			// things - a comma (',') or a bar ('|') indicating that was only one element,
			// a special character (eg, '?', '*', '+') indicating how many
			// times this element appears, or a right round bracket indicating
			// we have reached the end of the list.
			boolean isLastElementInList = false;
			boolean readComma = false;
			// Any other terminator keeps the 1..1 defaults. The element is still added, and the
			// separator check below then demands ',', '|' or ')'.
			ch = readTerminatingChar(is);
			temp = ch + "";
			if (temp.equals(ZERO_OR_MORE)) {
				minimumCount = 0;
				maximumCount = ChildDTDElement.NO_MAXIMUM_CHILDREN;
			} else if (temp.equals(ZERO_OR_ONE)) {
				minimumCount = 0;
			} else if (temp.equals(ONE_OR_MORE)) {
				maximumCount = ChildDTDElement.NO_MAXIMUM_CHILDREN;
			} else if (temp.equals(RIGHT_ROUND_BRACKET)) {
				isLastElementInList = true;
			} else if (temp.equals(COMMA) || temp.equals(OR)) {
				readComma = true;
			}

			// Add the current element and it's frequency to the list of child elements

			childElementList.add(new DefaultChildDTDElement(element, minimumCount, maximumCount));

			// If we have not yet read a comma, a bar or a right round bracket, the
			// next terminating character has to be one of them. A right round
			// bracket means we need to finish
			if (isLastElementInList == false && readComma == false) {
				char nextTerminatingChar = readTerminatingChar(is, new char[]{',', '|', ')'});
				temp = nextTerminatingChar + "";
				if (temp.equals(RIGHT_ROUND_BRACKET)) {
					isLastElementInList = true;
				}
			}

			if (isLastElementInList == false) {
				// Get the next element...
				element = readString(is);

			} else {
				addMoreChildElements = false;
			}
		}


		/** Now, we need to check to see if this list of child elements
		 * *itself* has a frequency attached.  To do this, we need to
		 * get the next bit of stream
		 **/
		minimumCount = 1;
		maximumCount = 1;
		// THERE is no way - unless it is bad XML - that there will be
		// more than 1 string - AS IT SHOULD BE since the only thing
		// that can occur after the last "element" of the list is
		// either a special character or the final > (for completion)
		char nextChar = readSpecialChar(is, new char[]{'+', '*', '?', ')', '>'});
		temp = nextChar + "";
		if (temp.equals(ZERO_OR_MORE)) {
			minimumCount = 0;
			maximumCount = ChildDTDElement.NO_MAXIMUM_CHILDREN;
		} else if (temp.equals(ZERO_OR_ONE)) {
			minimumCount = 0;
		} else if (temp.equals(ONE_OR_MORE)) {
			maximumCount = ChildDTDElement.NO_MAXIMUM_CHILDREN;
		} else if (temp.equals(END)) {
			// Put back the ">" sign
			ungetString(temp);
		}

		childElementList.setMinimumCount(minimumCount);
		childElementList.setMaximumCount(maximumCount);

		return childElementList;
	}

	protected void processElement(InputStream is, MyDocumentType docType) throws DTDParserException {

		char terminatingChar = 0;

		// First we get the element name
		String elementName = readString(is);

		// Once we have the element name, we must read just one terminating 
		// character - which had better be a round bracket.  If it is, then
		// the next element is either a element datatype, or it is a child
		// element
		readTerminatingChar(is, '(');

		int type = DTDDataTypes.NO_DATA_TYPE;
		ChildDTDElementList childList = null;
		NextString nextString = getNextString(is);
		// type stays 0 when the group starts with a child name; 1 and 2 follow
		// ELEMENT_DATATYPE_CDATA and ELEMENT_DATATYPE_PCDATA. With "(#PCDATA)", childList stays
		// null.
		if (nextString.stringType == nextString.RESERVED_WORD) {
			// Determine type of element (1 = CDATA, 2 = PCDATA)
			if (nextString.value.equals(ELEMENT_DATATYPE_CDATA)) {
				type = DTDDataTypes.CDATA;
			} else if (nextString.value.equals(ELEMENT_DATATYPE_PCDATA)) {
				type = DTDDataTypes.PCDATA;
			} else {
				throw new DTDParserException("Expected a datatype but found \"" + nextString.value + "\".");
			}

			// Once we have the element type, we need to see if there are
			// any child elements (by seeing if there is a OR('|') character
			// after the datatype)
			terminatingChar = readTerminatingChar(is, new char[]{')', '|'});
			if ((terminatingChar + "").equals(OR)) {

				// After we have found that bit, we are reading the string
				// representing the first element in a list of child elements
				// (which finishes when we reach a right round bracket)

				// The first bit in a child element is the element name
				String firstElement = readString(is);

				childList = handleChildElementListDeclaration(firstElement, is);
			}
		} else {
			// It has no element type, but it may have child elements -
			// and we got it!
			childList = handleChildElementListDeclaration(nextString.value, is);
		}

		// We now expect a greater than sign (to close it all off)...
		readReservedWord(is, END);

		DefaultDTDElement element = new DefaultDTDElement(elementName, type, childList);
		// The element is stored now, but attribute lists are attached only after the whole block
		// in parseElementsAttributesAndEntities(), so an ATTLIST may come before its ELEMENT.
		this.elements.add(element);

		// inform the listener
		if (docType != null) {
			docType.dtdElementParsed(element);
		}

	}

	/**
	 * Parses out the details in a list of attributes declaration.
	 * Sample:
	 *
	 * 		<!ATTLIST member
	 *			position CDATA #IMPLIED
	 *			site CDATA #IMPLIED
	 *		>
	 */
	protected void processAttributeList(InputStream is) throws DTDParserException {

		// First, we get the name of the element the attributes belong to
		String elementName = readString(is);

		// grab the NEXT word - it should be a plain string
		String attributeName = readString(is);

		DTDAttributeList attrList = new DefaultDTDAttributeList(elementName);

		boolean keepReadingAttributes = true;
		boolean isRequired = false;
		boolean isImplied = false;
		String value = null;

		while (keepReadingAttributes == true) {
			isRequired = false;
			isImplied = false;

			int type = DTDDataTypes.NO_DATA_TYPE;

			// Now we need the next word that is a reserved word
			// we are expecting CDATA or PCDATA (1 = CDATA, 2 = PCDATA)
			String attributeTypeStr = readReservedWord(is, new String[]{ATTRIBUTE_DATATYPE_CDATA, ATTRIBUTE_DATATYPE_PCDATA});
			if (attributeTypeStr.equals(ATTRIBUTE_DATATYPE_CDATA)) {
				type = DTDDataTypes.CDATA;
			} else if (attributeTypeStr.equals(ATTRIBUTE_DATATYPE_PCDATA)) {
				type = DTDDataTypes.PCDATA;
			}

			// Now we grab the next word - which is either #REQUIRED,
			// #IMPLIED or a quoted fixed value
			String fixedValue = null;
			NextString nextString = getNextString(is);
			if (nextString.stringType == nextString.RESERVED_WORD) {
				if (nextString.value.equals(ATTRIBUTE_REQUIRED)) {
					isRequired = true;
				} else if (nextString.value.equals(ATTRIBUTE_IMPLIED)) {
					isImplied = true;
				}
			} else {
				// it must be the fixed value
				String temp = nextString.value;
				// Strips the first and last characters on the assumption that the value is quoted:
				// "yes" in quotes becomes yes. Any reserved word other than #REQUIRED or #IMPLIED
				// leaves both flags false and no fixed value.
				fixedValue = temp.substring(1, temp.length() - 1);
			}

			attrList.add(new DefaultDTDAttribute(attributeName, type, fixedValue, isRequired, isImplied));

			// After that, we have either another attribute name, or a END,
			// that ends the whole attributes list
			nextString = getNextString(is);
			// Another plain string starts the next attribute; anything else, including a lone
			// terminator, ends with an exception.
			if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(END)) {
				keepReadingAttributes = false;
			} else if (nextString.stringType == nextString.STRING) {
				attributeName = nextString.value;
			} else {
				// We have encountered an unexpected word/stringtype		
				throw new DTDParserException("Expected a greater than sign but found \"" + nextString.value + "\".");
			}
		}

		this.attributeLists.add(attrList);
	}

	public void processEntity(InputStream is, MyDocumentType docType) throws DTDParserException {

		// grab the entity word - it should be a plain string
		String entityName = readString(is);

		// grab the NEXT word - it should EITHER be a literal string
		// (which starts and ends with a doublequote) indicating
		// an internal entity, or a PUBLIC or SYSTEM external
		// entity indicator
		NextString nextString = getNextString(is);
		if (nextString.stringType == nextString.STRING) {
			try {
				// The value still carries its quotes: index 0 must be a double quote, and scanning
				// starts at index 1. If the first content character is '<', the value is taken as
				// markup and ends only at a double quote directly after a '>', so quotes inside
				// tags are kept; without one the value is rejected at its end. Otherwise it ends at
				// the first double quote. Example: "<b>x</b>" in quotes gives the bytes of <b>x</b>.
				if (nextString.value.charAt(0) != '"') {
					throw new DTDParserException("Bad entity declaration. Could not find a starting doublequote.");
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				boolean xmlString = false;

				int i = 1;
				int c = nextString.value.charAt(i);
				if (c == '<') {
					xmlString = true;
				}

				boolean lookingForEndQuote = true;
				try {
					// Now, we cycle through all the characters until we
					// find either the end quote or greater than sign
					// (as determined by the "xmlstring" variable)
					boolean foundGreaterThan = false;
					while (lookingForEndQuote == true) {
						if (c == '"') {
							if (xmlString == true && foundGreaterThan == true) {
								// Yes, we have found the whole string - IT
								// IS ALL READY TO GO
								lookingForEndQuote = false;
							} else if (xmlString == false) {
								lookingForEndQuote = false;
							}
						} else if (c == '>') {
							foundGreaterThan = true;
						} else if (c == -1) {
							throw new DTDParserException("Hit end of inputstream before we found the end of the entity data.");
						} else {
							// Whatever we read, it isn't meaningful at this point in time
							foundGreaterThan = false;
						}

						if (lookingForEndQuote == true) {
							baos.write(c);
							i++;
							c = i < nextString.value.length() ? nextString.value.charAt(i) : -1;
						}
					}

					// If xmlString is true, we have to reread the 
					// inputstream into a DocumentBuilder in order
					// to get all the actual DOM objects built up
					if (xmlString == true) {
						// Once we have the appropriate data, it is
						// parsed into the entity, building up all
						// the nodes needed for it

						byte[] bytes = baos.toByteArray();
						InputStream tempInputStream = new ByteArrayInputStream(bytes);
						try {
							// The cast requires the JAXP lookup to yield MyDocumentBuilderFactory;
							// any other factory fails with ClassCastException.
							MyDocumentBuilderFactory factory = (MyDocumentBuilderFactory) DocumentBuilderFactory.newInstance();
							try {
								DefaultMyDocumentBuilder builder = (DefaultMyDocumentBuilder) factory.newDocumentBuilder();
								try {
									InputSource source = new InputSource(tempInputStream);

									MyEntity entity = (MyEntity) this.document.createEntity(entityName, null, null, null);
									// The fragment is parsed into the new entity within this
									// document, so the entity's children are built nodes rather
									// than one text node.
									builder.parse(source, this.document, entity);

									// inform the listener
									if (docType != null) {
										docType.entityParsed(entity);
									}
								} finally {
									builder.close();
								}
							} catch (ParserConfigurationException e) {
								throw new DTDParserException(e);
							} catch (MyDocumentBuilderException e) {
								throw new DTDParserException(e);
							} catch (SAXException e) {
								throw new DTDParserException(e);
							}
						} finally {
							try {
								tempInputStream.close();
							} catch (IOException e) {
								throw new DTDParserException(e);
							}
						}
					} else {
						// ByteArrayOutputStream.toString() decodes with the platform default
						// charset.
						String content = baos.toString();
						Text textNode = document.createTextNode(content);
						MyEntity entity = (MyEntity) this.document.createEntity(entityName, null, null, null);
						entity.appendChild(textNode);

						// inform the listener
						if (docType != null) {
							docType.entityParsed(entity);
						}
					}

				} finally {
					baos.close();
				}

			} catch (IOException e) {
				throw new DTDParserException(e);
			}

		} else {

			// must be a SYSTEM or PUBLIC external entity
			String publicString = null;
			// Only PUBLIC has a public id before the system id. Each id must be quoted because its
			// first and last characters are cut off.
			if (nextString.value.equals(NOTATION_TYPE_PUBLIC)) {
				publicString = readString(is);
			}
			String systemString = readString(is);

			// The next word is either NDATA, which is skipped, or the closing ">"
			String notationName = null;
			if (getNextString(is).stringType == NextString.STRING) {
				// The last word carries the closing ">" sign
				notationName = readString(is);
			}

			// Sort out the publicString and systemString so that we
			// don't have the doublequotes around the real strings
			// We also need to ensure that we get rid of the last
			// greater than sign on the notation name
			if (publicString != null) {
				publicString = publicString.substring(1, publicString.length() - 1);
			}
			systemString = systemString.substring(1, systemString.length() - 1);
			// '>' is not a word break, so it arrives glued to the last word and is cut off here.
			// With <!ENTITY pic PUBLIC "p" "s" NDATA gif> the values are p, s and gif. After a
			// space, '>' is left for the declarations loop to skip.
			if (notationName != null && notationName.endsWith(END)) {
				notationName = notationName.substring(0, notationName.length() - 1);
			}

			MyEntity entity = (MyEntity) this.document.createEntity(entityName, publicString, systemString, notationName);

			// inform the listener
			if (docType != null) {
				docType.entityParsed(entity);
			}

		}
	}

	protected void processNotation(InputStream is, MyDocumentType docType) throws DTDParserException {

		// Get the notation name
		String notationName = readString(is);

		// Next word must either be the reserved SYSTEM keyword, or the PUBLIC
		// keyword
		String publicId = null;
		String systemId = null;


		NextString nextString = getNextString(is);
		if (nextString != null) {
			if (nextString.stringType == nextString.RESERVED_WORD) {
				// Only one quoted id is read. PUBLIC sets publicId, SYSTEM sets systemId, and the
				// other stays null; a second literal would then fail the '>' check. Example:
				// PUBLIC "x" gives publicId x.
				if (nextString.value.equals(NOTATION_TYPE_PUBLIC)) {
					// The quoted id that follows becomes the public id
					String temp = readString(is);
					publicId = temp.substring(1, temp.length() - 1);

				} else if (nextString.value.equals(NOTATION_TYPE_SYSTEM)) {
					String temp = readString(is);
					// Trim the doublequotes from around the non-reserved conent (id)
					systemId = temp.substring(1, temp.length() - 1);
				} else {
					throw new DTDParserException("Bad notation declaration. Expected reserved word SYSTEM or PUBLIC but got unexpected reserved word \"" + nextString.value + "\".");
				}

				// Ok, now we have the Notation. Hopefully.
				// Create the actual Notation itself
				MyNotation notation = (MyNotation) this.document.createNotation(notationName, publicId, systemId);

				// re-read the string, which has to be the > character
				// finishing off the notation. If it isn't, the DTD is not valid
				nextString = getNextString(is);
				if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(END)) {
					// inform the listener
					if (docType != null) {
						docType.notationParsed(notation);
					}
				} else {
					throw new DTDParserException("Bad notation declaration. Expected final \">\" sign.");
				}

			} else {
				throw new DTDParserException("Bad notation declaration. Expected reserved word SYSTEM or PUBLIC but found \"" + nextString.value + "\".");
			}
		} else {
			throw new DTDParserException("Bad notation declaration. Expected SYSTEM or PUBLIC but found nothing.");
		}


	}

	public void parseElementsAttributesAndEntities(InputStream is, MyDocumentType docType) throws DTDParserException {
		// Now, we grab the next string (not a terminator, but an
		// actual word)
		NextString nextString = getNextString(is);
		// Unrecognised words and terminators are skipped, and reading goes on until the ']' closing
		// an internal subset, or until getNextString() returns null at the end of an external DTD.
		while (nextString != null && !(nextString.stringType == nextString.TERMINATOR && nextString.value.equals(RIGHT_SQUARE_BRACKET))) {
			if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(ELEMENT_START)) {
				processElement(is, docType);
			} else if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(ATTRIBUTE_LIST_START)) {
				processAttributeList(is);
			} else if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(ENTITY_START)) {
				processEntity(is, docType);
			} else if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(NOTATION_START)) {
				processNotation(is, docType);
			}
			nextString = getNextString(is);
		}

		// Now, for each of the attribute lists, we should add it to the
		// appropriate element
		int size = this.attributeLists.size();
		for (int i = 0; i < size; i++) {
			// Get the element name
			DTDAttributeList attributeList = (DTDAttributeList) this.attributeLists.get(i);
			String elementName = attributeList.getElementName();

			// Get the element we are connecting it to
			DefaultDTDElement element = getElement(elementName);
			if (element == null) {
				throw new DTDParserException("Could not find element \"" + elementName + "\".");
			}

			// Add the attribute to the element
			element.setAttributes(attributeList);
			if (docType != null) {
				docType.dtdAttributeListParsed(attributeList);
			}
		}
	}

	/**
	 * Parses the inputstream looking specifically for a DTD.<br/><br/> 
	 * The DTD parser is a basic parser that assumes that the entity 
	 * closing characters won't be referenced TOO unreasonably within
	 * the DTD itself.  If this is the case, we totally muck up here.
	 * <br/>To not exceed this, ensure you fully comment out any 
	 * references to entities that close an entity before it 
	 * has ever opened.... 
	 * 
	 * @param is The InputStream to parse.
	 */
	public boolean parse(InputStream is) throws DTDParserException, IOException {

		boolean ok = true;

		MyDocumentType docType = null;
		// Now, on to the real work - get the "<!DOCTYPE" bit that lets us know we
		// have the DTD about the get to
		ok = findDTDLine(is);
		// On false nothing more is read, and no document type is created.
		if (ok) {

			// Create the document type
			docType = (MyDocumentType) this.domImplementation.createDocumentType(null, null, null);
			// The document type is attached before any declaration is read, so every listener call
			// below goes to a type already set on the document.
			document.setDocumentType(docType);

			// Now, we grab the DTD name (that is the FIRST string that
			// we grab. It MUST be a non-reserved word so we use the
			// regular "readString()" method.

			dtdName = readString(is);

			// inform the listener
			if (docType != null) {
				docType.dtdNameParsed(dtdName);
			}

			// Next, we read EITHER a string literal (the URN for 
			// the dtdName) OR the declarations themselves.

			// If this first string is the URN for the DTD, the external
			// declarations are parsed first and then we read one of our
			// special characters
			NextString nextString = getNextString(is);
			// SYSTEM comes before the literal, and both may be left out
			if (nextString.stringType == nextString.RESERVED_WORD && nextString.value.equals(DTD_SYSTEM)) {
				nextString = getNextString(is);
			}
			// Any non-string here, such as the '[' terminator, leads straight to the declarations.
			if (nextString.stringType == nextString.STRING) {
				String dtdLocation = nextString.value;
				dtdLocation = dtdLocation.substring(1, dtdLocation.length() - 1);
				InputStream dtdIS = null;
				try {
					// The literal is a file path; a relative one is taken from the working directory
					dtdIS = new FileInputStream(dtdLocation);
					try {
						// Now we can start parsing the next bit of the
						// InputStream
						parseElementsAttributesAndEntities(dtdIS, docType);

					} finally {
						try {
							dtdIS.close();
						} catch (IOException e) {
							throw new DTDParserException(e.getMessage());
						}
					}
				} catch (FileNotFoundException e) {
					// Only the message of the FileNotFoundException is carried over.
					throw new DTDParserException(e.getMessage());
				}

				// Now we continue to the next token - we expect either a
				// left square bracket or the final greater than sign

				char specialChar = readSpecialChar(is, new char[]{'[', '>'});

				// '>' is pushed back so the END check below consumes it; '[' means the internal
				// subset follows on the same stream.
				if ((specialChar + "").equals(LEFT_SQUARE_BRACKET)) {
					// Then we are expecting all the elements, attributes 
					// and entities here and now (to be read in locally, not
					// from some external URL)
					parseElementsAttributesAndEntities(is, docType);

				} else {
					// Must have been the end special character, which is
					// put back for the final check below
					ungetString(specialChar + "");
				}


			} else // Otherwise the declarations follow directly
			{
				parseElementsAttributesAndEntities(is, docType);
			}

			// After this, we can expect another "END" String-type thing
			readReservedWord(is, END);

		}
		return ok;
	}

	/**
	 * @return The name specificed in the DTD - note that this
	 *	name is actually there as an identifier within the
	 *	xml document being parsed.
	 */
	public String getName() {
		return this.dtdName;
	}
}
