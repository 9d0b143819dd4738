package au.com.pridetra.diskDOM.dtdParser;

import au.com.pridetra.diskDOM.PersistentDOMException;

/**
 * Handlers for PersistentDOMException also catch this, for both message and nested forms.
 */
public class DTDParserException extends PersistentDOMException
{

	/**
	 * Constructor for DTDParserException
	 * @param msg
	 */
	public DTDParserException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructor for DTDParserException
	 * @param nestedException
	 */
	public DTDParserException(Throwable nestedException) {
		super(nestedException);
	}
}
