package au.com.pridetra.diskDOM;

import org.w3c.dom.Text;

/**
 * MyNode Text
 * 
 */
public interface MyText extends MyNode, Text
{
}
