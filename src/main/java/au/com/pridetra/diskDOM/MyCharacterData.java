package au.com.pridetra.diskDOM;

import org.w3c.dom.CharacterData;

/**
 * A MyNode whose data is a string
 * 
 */
public interface MyCharacterData extends MyNode, CharacterData
{	
}
