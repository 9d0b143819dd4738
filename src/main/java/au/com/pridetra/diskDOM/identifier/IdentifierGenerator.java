/*
 * Hands out new Identifiers on request. close ends the generator's use.
 */
package au.com.pridetra.diskDOM.identifier;

public interface IdentifierGenerator {
	public Identifier createIdentifier();
	
	public void close() throws IdentifierGeneratorException;
}
