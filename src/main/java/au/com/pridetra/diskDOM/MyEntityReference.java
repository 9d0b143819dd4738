package au.com.pridetra.diskDOM;

import org.w3c.dom.EntityReference;

/**
 * A MyNode EntityReference
 * 
 */
public interface MyEntityReference extends MyNode, EntityReference
{
}
