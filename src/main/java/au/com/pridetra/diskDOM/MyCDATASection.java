package au.com.pridetra.diskDOM;

import org.w3c.dom.CDATASection;

/**
 * A MyNode CDATASection
 * 
 */
public interface MyCDATASection extends MyNode, CDATASection {
	
}
