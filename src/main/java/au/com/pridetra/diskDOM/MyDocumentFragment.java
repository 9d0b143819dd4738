package au.com.pridetra.diskDOM;

import org.w3c.dom.DocumentFragment;

/**
 * The DocumentFragment is a node that can have child nodes.
 * 
 */
public interface MyDocumentFragment extends MyNode, DocumentFragment {
}
