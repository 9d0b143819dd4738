/*
 * Integer codes for a declaration's data type; an element declared as (#PCDATA) reports PCDATA, 2.
 */
package au.com.pridetra.diskDOM.dtdParser;

public class DTDDataTypes
{

	public static final int NO_DATA_TYPE=0;
	public static final int CDATA=1;
	public static final int PCDATA=2;
}
