/*
 * Holds one attribute declaration set once through the constructor; there are no setters, so
 * values change only through subclasses or the protected fields.
 */
package au.com.pridetra.diskDOM.dtdParser;

import java.io.Serializable;

public class DefaultDTDAttribute
	implements DTDAttribute, Serializable
{

	protected String name		=null;
	protected int dataType		=DTDDataTypes.NO_DATA_TYPE;
	protected String defaultValue	=null;
	protected boolean required	=false;
	protected boolean implied	=false;

	/**
	 * The arguments n, d, val, req and imp become the name, data type, default value, required
	 * flag and implied flag, in that order.
	 */
	public DefaultDTDAttribute(
		String n,
		int d,
		String val,
		boolean req,
		boolean imp)
	{
		this.name=n;
		this.dataType=d;
		this.defaultValue=val;
		required=req;
		implied=imp;
	}

	public String getName()
	{
		return name;
	}

	public int getDataType()
	{
		return dataType;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public boolean isRequired()
	{
		return required;
	}

	public boolean isImplied()
	{
		return implied;
	}

}
