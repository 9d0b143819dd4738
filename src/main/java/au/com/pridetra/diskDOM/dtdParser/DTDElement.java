/*
 * Read-only view of a declared element: its name and data type, its list of child content and its
 * list of attributes.
 */
package au.com.pridetra.diskDOM.dtdParser;

public interface DTDElement
{
	public String getName();
	public boolean hasChildren();
	public int getDataType();
	public ChildDTDElementList getChildList();
	public DTDAttributeList getDTDAttributes();
}
