/*
 * Read-only view of one declared attribute: its name, data type and default value, and whether it
 * is required or implied.
 */
package au.com.pridetra.diskDOM.dtdParser;

public interface DTDAttribute
{
	public String getName();
	public int    getDataType();
	public String getDefaultValue();
	public boolean isRequired();
	public boolean isImplied();
}
