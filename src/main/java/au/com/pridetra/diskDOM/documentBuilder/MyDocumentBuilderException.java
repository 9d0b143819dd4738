package au.com.pridetra.diskDOM.documentBuilder;

import au.com.pridetra.diskDOM.PersistentDOMException;

/**
 * This exception will be thrown if an error occurs while parsing an XML
 * file to build up a DOM tree
 */
public class MyDocumentBuilderException extends PersistentDOMException
{
	/**
	 * Constructor to create a MyDocumentBuilderException instance without a 
	 * message and a nested exception.
	 *
	 * @param nestedException	Throwable from an underlying implementation.
	 */
	public MyDocumentBuilderException(Throwable nestedException)
	{
		// The nested throwable is handed to PersistentDOMException. DefaultMyDocumentBuilder uses
		// this form to wrap implementation and node store errors.
		super(nestedException);
	}

	/**
	 * Constructor to create a MyDocumentBuilderException instance with the 
	 * supplied message
	 *
	 * @param message		message describing the exception
	 */
	public MyDocumentBuilderException(String message)
	{
		super(message);
	}
}
