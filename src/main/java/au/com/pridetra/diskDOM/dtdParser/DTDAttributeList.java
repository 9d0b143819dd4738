/*
 * Attributes declared for the element that getElementName names, read by position or by name and
 * added in order.
 */
package au.com.pridetra.diskDOM.dtdParser;

public interface DTDAttributeList
{

	public int size();

	public DTDAttribute getDTDAttribute(int index);
	public DTDAttribute getDTDAttribute(String name);
	public void add(DTDAttribute attribute);
	public String getElementName();

}
