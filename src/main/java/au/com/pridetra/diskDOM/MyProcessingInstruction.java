package au.com.pridetra.diskDOM;

import org.w3c.dom.ProcessingInstruction;

/**
 * A MyNode ProcessingInstruction
 * 
 */
public interface MyProcessingInstruction extends MyNode, ProcessingInstruction {

}
