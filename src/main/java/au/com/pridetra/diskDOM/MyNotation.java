package au.com.pridetra.diskDOM;

import org.w3c.dom.Notation;

/**
 * A MyNode Notation
 * 
 */
public interface MyNotation extends MyNode, Notation {

}
