/*
 * Parses DTD text read from a stream and may throw DTDParserException or IOException.
 */
package au.com.pridetra.diskDOM.dtdParser;

import java.io.IOException;
import java.io.InputStream;

public interface DTDParser
{

	public boolean parse(InputStream is)
		throws DTDParserException,IOException;
}
