/*
 * Implements the shared behaviour of W3C DOM nodes whose tree links are stored as identifiers
 * rather than object references. The parent is held in an IdentifierIdentifier slot that the
 * identifier store resolves, and the children are an IdentifierList whose entries the node store
 * loads on demand. init must run after construction or after reading back from storage, because it
 * fetches the node, identifier, string and identifier-list stores from the implementation
 * registered under domImplementationIdentifier, and navigation and mutation use them. The public
 * mutators check read-only status, ancestry and owner document, then delegate to the real*
 * methods, which edit this node's child list and the child's parent slot. Setters of node fields
 * write the node back through saveNode.
 */
package au.com.pridetra.diskDOM;

import au.com.pridetra.diskDOM.helpers.ErrorHandler;
import au.com.pridetra.diskDOM.helpers.TrimString;
import au.com.pridetra.diskDOM.identifier.Identifier;
import au.com.pridetra.diskDOM.identifier.IdentifierIdentifier;
import au.com.pridetra.diskDOM.identifier.IdentifierList;
import au.com.pridetra.diskDOM.identifier.IdentifierListException;
import au.com.pridetra.diskDOM.identifier.IdentifierListStore;
import au.com.pridetra.diskDOM.identifier.IdentifierStore;
import au.com.pridetra.diskDOM.identifier.IdentifierStoreException;
import au.com.pridetra.diskDOM.nodeStore.NodeStore;
import au.com.pridetra.diskDOM.nodeStore.NodeStoreException;
import au.com.pridetra.diskDOM.stringStore.StringStore;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 *DefaultMyNode represents a node in a diskDOM XML document structure.
 */
public class DefaultMyNode implements MyNode {

    /**
     * Key passed to MyDOMImplementationManager.getInstance, both in init to fetch the stores and
     * in getOwnerDocument to reach the cached document.
     */
    protected Identifier domImplementationIdentifier = null;
    /**
     * Identity of this node in the node store. equals compares it, parents list it among their
     * children, and saveNode refuses to store the node while it is null.
     */
    protected Identifier identifier = null;
    /**
     * Indirect holder of the parent's identifier. getParentIdentifier resolves it through iis and
     * setParentIdentifier writes through it, so the slot object itself stays the same when the
     * parent changes. When the slot is null, getParentNode falls back to the owner document.
     */
    protected IdentifierIdentifier parent = null;
    /**
     * Ordered child identifiers. It is null for node kinds built without children, which the child
     * accessors treat as having none.
     */
    protected IdentifierList children = null;
    /**
     * The transient stores are not part of Java serialization of the node, and they stay null
     * until init fills them.
     */
    protected transient IdentifierListStore ilm = null;
    protected transient NodeStore nodeStore = null;
    protected transient StringStore stringStore = null;
    /**
     * Local name without prefix; getNodeName adds the prefix in front of it.
     */
    protected String nodeName = null;
    /**
     * Type code from org.w3c.dom.Node, narrowed to short by the constructor; it is -1 until set.
     */
    public short nodeType = -1;
    /**
     * Code given to each DOMException that wraps an IdentifierListException from the child list.
     */
    protected static final short DOM_EXCEPTION_NUM = 0;
    protected String namespaceURI = null;
    protected String prefix = null;
    /**
     * Identifier of the owning Document. It is compared in the same-document checks and lets
     * getParentNode tell a Document parent from an ordinary one.
     */
    protected Identifier documentIdentifier = null;
    protected transient IdentifierStore iis = null;
    /**
     * When true, confirmWriteAccess rejects child edits and setPrefix; setReadOnly itself does not
     * check it.
     */
    protected boolean readOnly = false;

    /**
     *Constructor for DefaultMyNode
     *@param identifier The identifier of this node
     *@param nodeName The name of the node
     *@param nodeType The node type (from Node)
     */
    public DefaultMyNode(
        Identifier domImplementationIdentifier,
        Identifier identifier,
        IdentifierIdentifier parent,
        IdentifierList children,
        String prefix,
        String namespaceURI,
        String nodeName,
        int nodeType,
        Identifier documentIdentifier,
        boolean readOnly) {

        // The arguments are kept as given, and nothing is loaded or saved here; the transient
        // stores stay null until init is called.
        this.domImplementationIdentifier = domImplementationIdentifier;
        this.identifier = identifier;
        this.parent = parent;
        this.children = children;
        this.prefix = prefix;
        this.namespaceURI = namespaceURI;
        this.nodeName = nodeName;
        // The int type code is narrowed to short to match Node.getNodeType.
        this.nodeType = (short) nodeType;
        this.documentIdentifier = documentIdentifier;
        this.readOnly = readOnly;
    }

    /**
    *loadNode will load a node with a given identifier
    *@param theNodeIdentifier The identifier of the node to load
    */
    protected MyNode loadNode(Identifier theNodeIdentifier) {

        // Fetches the node from the node store. A NodeStoreException goes to throwException, and
        // null is returned only if that call returns normally.
        MyNode theNode = null;
        try {
            theNode = nodeStore.loadNode(theNodeIdentifier);
        } catch (NodeStoreException e) {
            throwException(e);
        }
        return theNode;
    }

    /**
     * Writes this node's current fields back through nodeStore.updateNode. A node without an
     * identifier cannot be stored, so it is reported as an error instead.
     */
    protected void saveNode() throws DOMException {
        if (identifier != null) {
            try {
                nodeStore.updateNode(this);
            } catch (NodeStoreException e) {
                throwException(e);
            }
        } else {
            throwException("Identifier is null.");
        }
    }

    /**
     * Both throwException overloads pass to ErrorHandler, so store failures are reported through
     * one place.
     */
    protected void throwException(Exception theException) {
        ErrorHandler.throwException(theException);
    }

    protected void throwException(String theMessage) {
        ErrorHandler.throwException(theMessage);
    }

    /**
     * Nodes are equal only when both are DefaultMyNode instances with non-null, equal identifiers,
     * so two objects loaded for the same stored node compare equal. A node with a null identifier
     * equals nothing, not even itself.
     */
    public boolean equals(Object obj) {

        boolean equal = false;
        if (obj instanceof DefaultMyNode) {
            Identifier otherIdentifier = ((DefaultMyNode) obj).getIdentifier();
            if (otherIdentifier != null && identifier != null) {
                if (otherIdentifier.equals(identifier)) {
                    equal = true;
                }
            }
        }
        return equal;
    }

    /**
     *@return true if the given node is equal to this node
     *@param otherNode The node to compare to
     */
    public boolean equals(MyNode otherNode, boolean deep) {
        // compare identifiers first
        boolean equal = false;
        // The shallow result comes from identifier equality. When deep and that holds, the child
        // counts and then the child pairs are compared in order.
        equal = equals(otherNode);
        if (deep && equal) {
            NodeList myChildren = getChildNodes();
            NodeList otherChildren = otherNode.getChildNodes();
            int myChildrenLength = myChildren.getLength();
            if (myChildrenLength == otherChildren.getLength()) {
                int i = 0;
                // Children are compared pairwise, in order and recursively. At the first mismatch
                // i jumps to the length, so the loop ends with equal false. For example, [A,B]
                // against [A,C] matches at 0, fails at 1 and stops.
                while (i < myChildrenLength) {
                    equal =
                        ((MyNode) myChildren.item(i)).equals(
                            (MyNode) otherChildren.item(i),
                            deep);
                    if (equal == true) {
                        ++i;
                    } else {
                        i = myChildrenLength;
                    }
                }
            } else {
                equal = false;
            }
        }
        return equal;
    }

    public Identifier getDOMImplementationIdentifier() {
        return domImplementationIdentifier;
    }

    /**
     * Gives a node read back from storage the implementation that reads it.
     */
    public void setDOMImplementationIdentifier(Identifier domImplementationIdentifier) {
        this.domImplementationIdentifier = domImplementationIdentifier;
    }

    /**
     * Each level adds two passes of two spaces, so four spaces per level; level 2 gives eight
     * spaces before the message goes to standard output.
     */
    public static void print(int level, String message) {
        String prefix = "";
        for (int i = 0; i < level; i++) {
            for (int index = 0; index < 2; index++) {
                prefix += "  ";
            }

        }
        message = prefix + message;
        System.out.println(message);
    }

    /**
     * Writes a labelled dump of a node to standard output, recursing one level deeper per child
     * when recurse is set. At level 20 or deeper, as for a null node, only "Node is null" is
     * printed, which bounds the recursion.
     */
    public static void printNode(int level, Node node, boolean recurse) {

        int i;
        boolean readOnly;
        if (node != null && level < 20) {
            print(level, "Name     : " + node.getNodeName());

            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE :
                    print(level, "Type     : " + "Element");
                    break;
                case Node.ATTRIBUTE_NODE :
                    print(level, "Type     : " + "Attribute");
                    break;
                case Node.TEXT_NODE :
                    print(level, "Type     : " + "Text");
                    break;
                case Node.CDATA_SECTION_NODE :
                    print(level, "Type     : " + "CDATA section");
                    break;
                case Node.ENTITY_REFERENCE_NODE :
                    print(level, "Type     : " + "Entity reference");
                    break;
                case Node.ENTITY_NODE :
                    print(level, "Type     : " + "Entity");
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE :
                    print(level, "Type     : " + "Processing instruction");
                    break;
                case Node.COMMENT_NODE :
                    print(level, "Type     : " + "Comment");
                    break;
                case Node.DOCUMENT_NODE :
                    print(level, "Type     : " + "Document");
                    break;
                case Node.DOCUMENT_TYPE_NODE :
                    print(level, "Type     : " + "Document type");
                    break;
                case Node.DOCUMENT_FRAGMENT_NODE :
                    print(level, "Type     : " + "Document fragment");
                    break;
                case Node.NOTATION_NODE :
                    print(level, "Type     : " + "Notation");
                    break;
                default :
                    print(
                        level,
                        "Type     : " + "!!! Unknown !!!");
                    break;
            }

            print(level, "Value    : " + node.getNodeValue());
            // The casts to MyNode here and to MyAttr below mean the node and its attributes must
            // come from this implementation; nodes of another DOM throw ClassCastException.
            readOnly = ((MyNode) node).isReadOnly();
            print(level, "Read-only: " + readOnly);

            NamedNodeMap atts = node.getAttributes();
            if (atts != null) {
                int numAtts = atts.getLength();
                print(
                    level,
                    "# attributes = " + numAtts);
                for (i = 0; i < atts.getLength(); i++) {
                    MyAttr a = (MyAttr) atts.item(i);
                    boolean isReadOnly = a.isReadOnly();
                    print(level, "Attribute " + (i + 1) + ": Name = "
                    + a.getName() + ", value = " + a.getValue()
                    + ", readonly = " + isReadOnly);
                }
            } else {
                print(level, "Node has no attributes");
            }

            print(level, "");

            if (recurse) {
                NodeList children = node.getChildNodes();
                if (children != null) {
                    // Children are printed one level deeper, so their lines are indented four more
                    // spaces.
                    level++;
                    for (i = 0; i < children.getLength(); i++) {
                        printNode(level, children.item(i), recurse);
                    }
                } else {
                    print(level, "Node has no children");
                }
            }
        } else {
            print(level, "Node is null");
        }
    }

    protected void checkNewChildNotAncestorOfOldChild(
        Node theNewChild,
        Node theOldChild)
        throws DOMException {

        // Walks up from oldChild's parent. If newChild appears on that chain, the replace would
        // put newChild inside itself. The walk runs only when newChild has a parent identifier.
        if (((MyNode) theNewChild).getParentIdentifier() != null) {
            Node thisParent = theOldChild.getParentNode();
            while (thisParent != null) {
                if (thisParent.equals(theNewChild)) {
                    throw new DOMException(
                        DOMException.HIERARCHY_REQUEST_ERR,
                        "newChild cannot be an ancestor of oldChild.");
                }
                thisParent = thisParent.getParentNode();
            }
        }
    }

    /**
    *confirm the type of this new child is OK as a child of this node
    *
    */
    protected void checkNewChildCompatibleWithParent(
        short theParentNodeType,
        short theNewChildNodeType)
        throws DOMException {

        // Starts permissive, and each parent-type case lists the child types it allows. A parent
        // type without a case, such as Text, CDATA, Comment, Processing instruction, Document type
        // or Notation, takes no children. For example, an Attribute parent rejects an Element
        // child and accepts a Text child.
        boolean compatible = true; //assume the best

        switch (theParentNodeType) {
            case (Node.ATTRIBUTE_NODE) :
                {
                    if (theNewChildNodeType != Node.TEXT_NODE
                        && theNewChildNodeType != Node.ENTITY_REFERENCE_NODE) {

                        compatible = false;
                    }
                    break;
                }
            case (Node.DOCUMENT_FRAGMENT_NODE) :
                {
                    if (theNewChildNodeType != Node.ELEMENT_NODE
                        && theNewChildNodeType != Node.PROCESSING_INSTRUCTION_NODE
                        && theNewChildNodeType != Node.COMMENT_NODE
                        && theNewChildNodeType != Node.TEXT_NODE
                        && theNewChildNodeType != Node.CDATA_SECTION_NODE
                        && theNewChildNodeType != Node.ENTITY_REFERENCE_NODE) {

                        compatible = false;
                    }
                    break;
                }
            // A Document accepts a Document type child but, unlike an Element, no Text, CDATA or
            // entity reference child.
            case (Node.DOCUMENT_NODE) :
                {
                    if (theNewChildNodeType != Node.ELEMENT_NODE
                        && theNewChildNodeType != Node.PROCESSING_INSTRUCTION_NODE
                        && theNewChildNodeType != Node.COMMENT_NODE
                        && theNewChildNodeType != Node.DOCUMENT_TYPE_NODE) {

                        compatible = false;
                    }
                    break;
                }
            case (Node.ENTITY_NODE) :
                {
                    if (theNewChildNodeType != Node.ELEMENT_NODE
                        && theNewChildNodeType != Node.PROCESSING_INSTRUCTION_NODE
                        && theNewChildNodeType != Node.COMMENT_NODE
                        && theNewChildNodeType != Node.TEXT_NODE
                        && theNewChildNodeType != Node.CDATA_SECTION_NODE
                        && theNewChildNodeType != Node.ENTITY_REFERENCE_NODE) {

                        compatible = false;
                    }
                    break;
                }
            case (Node.ENTITY_REFERENCE_NODE) :
                {
                    if (theNewChildNodeType != Node.ELEMENT_NODE
                        && theNewChildNodeType != Node.PROCESSING_INSTRUCTION_NODE
                        && theNewChildNodeType != Node.COMMENT_NODE
                        && theNewChildNodeType != Node.TEXT_NODE
                        && theNewChildNodeType != Node.CDATA_SECTION_NODE
                        && theNewChildNodeType != Node.ENTITY_REFERENCE_NODE) {

                        compatible = false;
                    }
                    break;
                }
            case (Node.ELEMENT_NODE) :
                {
                    if (theNewChildNodeType != Node.ELEMENT_NODE
                        && theNewChildNodeType != Node.PROCESSING_INSTRUCTION_NODE
                        && theNewChildNodeType != Node.COMMENT_NODE
                        && theNewChildNodeType != Node.TEXT_NODE
                        && theNewChildNodeType != Node.CDATA_SECTION_NODE
                        && theNewChildNodeType != Node.ENTITY_REFERENCE_NODE) {

                        compatible = false;
                    }
                    break;
                }
            default :
                {
                    compatible = false;
                    break;
                }
        }
        if (compatible == false) {
            String message = "Child cannot be a child of this.";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }
    }

    /**
     * Raises NO_MODIFICATION_ALLOWED_ERR when this node is read-only; the public mutators call it
     * before any change.
     */
    protected void confirmWriteAccess() throws DOMException {
        if (isReadOnly()) {
            String message = "Node is read-only";
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, message);
        }
    }

    /**
     * Only the Element-with-Attr case is rejected here; the other type rules are in
     * checkNewChildCompatibleWithParent.
     */
    protected void confirmNodeCanBeAdded(Node theNodeToAdd) throws DOMException {
        if (this instanceof Element
            && theNodeToAdd instanceof Attr) {
            String message = "Cannot append an Attr as a child of an Element.";
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
        }
    }

    /**
     * Raises WRONG_DOCUMENT_ERR unless the node being added belongs to the same owner document as
     * this node.
     */
    protected void confirmNodesHaveSameOwnerDocument(MyNode theNodeToAdd)
        throws DOMException {

        // This holds the document identifier of the node being added. It must be non-null, because
        // equals is called on it.
        Identifier documentOfNodeToAdd = theNodeToAdd.getDocumentIdentifier();
        if (!documentOfNodeToAdd.equals(this.documentIdentifier)) {
            String message = "Documents don't match.";
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
        }
    }

    /**
     * Inserts without the write-access, ancestry and same-document checks that insertBefore runs
     * first; only the parent-child type rule is checked here. It updates this node's child list
     * and the new child's parent slot, and does not call saveNode.
     */
    public Node realInsertBefore(Node newChild, Node refChild)
        throws DOMException {

        try {
            checkNewChildCompatibleWithParent(getNodeType(), newChild.getNodeType());
            if (refChild != null) {
                Identifier referenceNodeIdentifier =
                    ((MyNode) refChild).getIdentifier();
                Identifier nodeToInsertIdentifier =
                    ((MyNode) newChild).getIdentifier();

                // refChild is located first, so a missing refChild changes nothing. If newChild is
                // already a child here, it is then taken out, and the insert index moves down when
                // it stood before refChild. For example, with [A,B,C], inserting A before C finds C
                // at 2, removes A to give [B,C], and yields [B,A,C]; inserting B before itself
                // leaves [A,B,C].
                int existingPosition =
                    children.indexOf(nodeToInsertIdentifier);
                int referencePosition =
                    children.indexOf(referenceNodeIdentifier);

                // A refChild that is not listed here raises NOT_FOUND_ERR before anything is
                // moved.
                if (referencePosition < 0) {
                    String message = "RefChild not found.";
                    throw new DOMException(DOMException.NOT_FOUND_ERR, message);
                } else {
                    if (existingPosition >= 0) {
                        children.remove(existingPosition);
                        if (existingPosition < referencePosition) {
                            referencePosition--;
                        }
                    }
                    // When newChild was already listed here, its parent is this node, so this call
                    // does nothing. Otherwise it takes newChild out of its other parent before the
                    // entry is added here.
                    removeFromOtherParent((MyNode) newChild);
                    children.insert(referencePosition, nodeToInsertIdentifier);
                    ((MyNode) newChild).setParentIdentifier(identifier);
                }
            } else {
                // insert at the end
                Identifier nodeToInsertIdentifier =
                    ((MyNode) newChild).getIdentifier();
                // Appending at the end: newChild leaves any other parent, then its identifier is
                // added last and its parent slot points here.
                removeFromOtherParent((MyNode) newChild);
                children.add(nodeToInsertIdentifier);
                ((MyNode) newChild).setParentIdentifier(identifier);

            }
        } catch (IdentifierListException e) {
            // Failures of the identifier list come out as DOMException with code DOM_EXCEPTION_NUM
            // and the list's own message.
            throw new DOMException(DOM_EXCEPTION_NUM, e.getMessage());
        }
        return newChild;
    }

    /**
     * Replaces oldChild's entry in place with newChild's identifier, after checking owner
     * document, ancestry and type. It returns oldChild, whose parent slot is cleared unless it is
     * the same node as newChild.
     */
    public Node realReplaceChild(Node theNewChild, Node theOldChild)
            throws DOMException {

        try {
            MyNode newChild = (MyNode) theNewChild;
            MyNode oldChild = (MyNode) theOldChild;
            Identifier newChildsDocumentIdentifier = newChild.getDocumentIdentifier();

            // newChild's document identifier must be non-null, since equals is called on it.
            if (!newChildsDocumentIdentifier.equals(this.getDocumentIdentifier())) {
                throw new DOMException(
                    DOMException.WRONG_DOCUMENT_ERR,
                    "newChild has a different owner document to this node.");
            } else {
                checkNewChildNotAncestorOfOldChild(theNewChild, theOldChild);
                checkNewChildCompatibleWithParent(this.getNodeType(),
                    theNewChild.getNodeType());

                Identifier oldChildIdentifier = oldChild.getIdentifier();
                Identifier newChildIdentifier = newChild.getIdentifier();

                // As in realInsertBefore, oldChild is located first, and newChild is then dropped
                // from this list so it is never listed twice. For example, with [A,B,C], replacing
                // A with C gives [C,B]. Replacing a child with itself changes nothing.
                int newChildPosition = children.indexOf(newChildIdentifier);
                int oldChildPosition = children.indexOf(oldChildIdentifier);

                if (oldChildPosition < 0) {
                    String message = "oldChild is not a child of this node.";
                    throw new DOMException(
                        DOMException.NOT_FOUND_ERR,
                        message);
                } else {
                    if (newChildPosition >= 0 && newChildPosition != oldChildPosition) {
                        children.remove(newChildPosition);
                        if (newChildPosition < oldChildPosition) {
                            oldChildPosition--;
                        }
                    }
                    // newChild leaves any other parent before it takes oldChild's place, so it is
                    // never listed under two parents.
                    removeFromOtherParent(newChild);
                    children.set(oldChildPosition, newChildIdentifier);
                    // The replaced child leaves this node; for a child replaced with itself the
                    // next line gives the parent back.
                    oldChild.setParentIdentifier(null);
                    newChild.setParentIdentifier(this.identifier);
                    return theOldChild;
                }
            }
        } catch (IdentifierListException e) {
            throw new DOMException(DOM_EXCEPTION_NUM, e.getMessage());
        }

    }

    /**
     * Removes the first entry equal to the child's identifier and clears the child's parent slot.
     * A node not listed here raises NOT_FOUND_ERR and nothing changes.
     */
    public Node realRemoveChild(Node theChild) throws DOMException {
        try {
            MyNode child = (MyNode) theChild;
            Identifier childIdentifier = child.getIdentifier();
            int pos = children.indexOf(childIdentifier);

            if (pos < 0) {
                throw new DOMException(
                    DOMException.NOT_FOUND_ERR,
                    "Node to remove is not a child of this node.");
            } else {
                children.remove(pos);
                child.setParentIdentifier(null);
            }

            return theChild;

        } catch (IdentifierListException e) {
            throw new DOMException(DOM_EXCEPTION_NUM, e.getMessage());
        }
    }

    /**
     * A null child passes every check untouched and is returned as null.
     */
    public Node realAppendChild(Node theNewChild) throws DOMException {
        if (theNewChild != null) {
            confirmNodeCanBeAdded(theNewChild);

            try {
                MyNode newChild = (MyNode) theNewChild;

                confirmNodesHaveSameOwnerDocument(newChild);
                Identifier documentIdentifier = newChild.getDocumentIdentifier();

                if (!documentIdentifier.equals(this.documentIdentifier)) {
                    String message = "Documents don't match.";
                    throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
                }

                Identifier newChildIdentifier = newChild.getIdentifier();

                // A child already under this node is first taken out of the list, so appending
                // moves it to the end instead of listing it twice. For example, appending A to
                // [A,B,C] removes A to give [B,C], then adds it to give [B,C,A].
                Identifier oldParentIdentifier =
                    newChild.getParentIdentifier();
                if (oldParentIdentifier != null
                    && oldParentIdentifier.equals(this.identifier)) {
                    children.remove(newChildIdentifier);
                }

                if (theNewChild instanceof DocumentFragment) {
                    // The child nodes are added, as opposed to the DocumentFragment
                    // node itself.
                    NodeList nodeList = theNewChild.getChildNodes();

                    if (nodeList != null) {
                        // The count is taken once, before any child moves out of the fragment.
                        int length = nodeList.getLength();
                        for (int i = 0; i < length; i++) {
                            Node node = nodeList.item(0);
                            // Each fragment child goes through the public appendChild, so it gets
                            // the same write-access, ancestor and document checks, and leaves the
                            // fragment, so the next one is always the first. The fragment node
                            // itself is never listed.
                            appendChild(node);
                        }
                    }
                } else {
                    // Only a non-fragment child is checked against this node's type rules here;
                    // fragment children get the check when they come back through appendChild.
                    checkNewChildCompatibleWithParent(getNodeType(), newChild.getNodeType());
                    removeFromOtherParent(newChild);
                    children.add(newChildIdentifier);
                    newChild.setParentIdentifier(this.identifier);
                }
            } catch (IdentifierListException e) {
                throw new DOMException(DOM_EXCEPTION_NUM, e.getMessage());
            }
        }
        return theNewChild;
    }

    /**
     * A node added here is first taken out of another parent it has, so it is never listed under
     * two. Callers take a node out of this node's own children themselves.
     */
    protected void removeFromOtherParent(MyNode theChild) throws DOMException {
        // Reaches the old parent through getParentNode and calls its public removeChild, so a
        // read-only old parent raises NO_MODIFICATION_ALLOWED_ERR. The callers run this before
        // adding the entry here, so such a failure leaves this node's list unchanged.
        Identifier oldParentIdentifier = theChild.getParentIdentifier();
        if (oldParentIdentifier != null && !oldParentIdentifier.equals(identifier)) {
            theChild.getParentNode().removeChild(theChild);
        }
    }

    /**
     * Raises HIERARCHY_REQUEST_ERR when theNode is this node or any node above it; a null theNode
     * passes.
     */
    protected void confirmNodeIsNotAncestor(Node theNode) throws DOMException {
        if (theNode != null) {
            // The walk starts at this node, so no node is added to itself. It ends because
            // getParentNode returns the owner document for a parentless node, and returns null for
            // a Document that has no parent slot.
            Node thisParentNode = this;
            while (thisParentNode != null) {
                if (thisParentNode.equals(theNode)) {
                    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
                    "Node is an ancestor.");
                } else {
                    thisParentNode = thisParentNode.getParentNode();
                }
            }
        }// else null node
    }

    /**
     *getIdentifier is the accesssor for Identifier identifier, and will
     *return the identifer of this node
     */
    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     *setIdentifier is the mutator for Identifier identifier, and will
     *set identifier to the given identifier
     *@param identifier The identifier to set
     */
    public void setIdentifer(Identifier identifier) {
        // Changes only the in-memory identity. Nothing is saved, and a parent's child list still
        // holds the old identifier.
        this.identifier = identifier;
    }

    /**
     *getParentIdentifier is the accesssor for Identifier parent, and will
     *return the parent of this node
     */
    public Identifier getParentIdentifier() {
        // Resolves the parent slot through the identifier store. A node without a slot has no
        // parent identifier, and a store failure goes to throwException, with null returned if
        // that call returns.
        Identifier output = null;
        if (parent != null) {
            try {
                output = iis.getIdentifier(parent);
            } catch (IdentifierStoreException e) {
                throwException(e);
            }
        }
        return output;
    }

    /**
     *setParentIdentifier is the mutator for Identifier parent, and will
     *set parent to the given parent
     *@param parentIdentifier The identifier of the parent to set
     */
    public void setParentIdentifier(Identifier parentIdentifier) {

        // Writes through the existing slot, so the slot identifier never changes and no saveNode
        // call follows. Store failures go to throwException.
        try {
            iis.setIdentifier(this.parent, parentIdentifier);
        } catch (IdentifierStoreException e) {
            throwException(e);
        }
    }

    /**
     *getChildIdentifiers is the accesssor for Identifier children, and will
     *return the children of this node
     */
    public IdentifierList getChildrenIdentifiers() {
        // no need to resolve any identifier identifiers here as children
        // don't have them!
        return children;
    }

    /**
     *getParentIdentifier is the accesssor for Identifier parent, and will
     *return the parent of this node
     */
    public IdentifierIdentifier getParentIdentifierIdentifier() {
        // Returns the slot itself, not the parent identifier it resolves to.
        return parent;
    }

    /**
     *Get the identifier of this node's DOCUMENT parent node
     *@return the identifier of the document this node belongs to
     */
    public Identifier getDocumentIdentifier() {
        return documentIdentifier;
    }

    public void init() throws MyNodeException {

        // Must run before any method that uses nodeStore, iis, stringStore or ilm. It also
        // initialises the child list when there is one. Only an IdentifierListException is wrapped
        // as MyNodeException.
        try {
            MyDOMImplementation theDOMImplementation =
                MyDOMImplementationManager.
                    getInstance(domImplementationIdentifier);
            nodeStore = theDOMImplementation.getNodeStore();
            iis = theDOMImplementation.getIdentifierStore();
            stringStore = theDOMImplementation.getStringStore();
            ilm = theDOMImplementation.getIdentifierListStore();
            if (children != null) {
                children.init();
            }
        } catch (IdentifierListException e) {
            throw new MyNodeException(e);
        }

    }

    /**
    *Sets the read-only status of this node.
    *@param readOnly true to make this node read-only, false otherwise.
    */
    public void setReadOnly(boolean readOnly) {
        // The flag is set in memory first and then saved at once, so with a null identifier
        // saveNode reports an error after the flag has already changed. No write-access check is
        // made, which lets cloneNode clear the flag on a read-only copy.
        this.readOnly = readOnly;
        saveNode();
    }

    /**
    *Returns true if this node is read-only
    */
    public boolean isReadOnly() {
        return readOnly;
    }

    public String getNodeName() {
        String returnName = null;
        if (this.prefix != null) {
            // The prefix is joined to the local name with nothing in between, so any separator
            // must already be part of prefix; for example, prefix "x:" and name "a" give "x:a".
            returnName = prefix + nodeName;
        } else {
            returnName = nodeName;
        }

        return returnName;
    }

    /**
     * This base node has no value: the getter always returns null, and the setter below ignores
     * its argument.
     */
    public String getNodeValue() throws DOMException {
        return null;
    }

    public void setNodeValue(String nodeValue) throws DOMException {
    }

    public short getNodeType() {
        return nodeType;
    }

    public Node getParentNode() {
        // A parent identifier equal to the owner document's identifier yields the cached Document
        // instead of a node-store load. A node with no parent slot reports its owner document,
        // unless it is a Document or DocumentFragment, which gets null. A slot that resolves to
        // null also gives null.
        Node output = null;
        if (parent != null) {
            Identifier parentIdentifier = getParentIdentifier();
            if (parentIdentifier != null) {
                if (!parentIdentifier.equals(documentIdentifier)) {
                    output = loadNode(parentIdentifier);
                } else {
                    output = getOwnerDocument();
                }
            }
        } else if (!(this instanceof DocumentFragment)
            && !(this instanceof Document)) {
                output = getOwnerDocument();
        } // as we're a Document or DocumentFragment, we return null -
        // unless we have a defined parent (which makes us a node)
        return output;
    }

    public NodeList getChildNodes() {
        // Returns a new view over the child identifier list that uses the node store to load each
        // item.
        return new IdentifierListNodeList(children, nodeStore);
    }

    public Node getFirstChild() {
        MyNode output = null;
        try {
            // A null or empty child list gives null without touching the node store.
            if (children != null && children.size() > 0) {
                Identifier result = children.get(0);
                output = loadNode(result);
            }
        } catch (IdentifierListException e) {
            throwException(e);
        }
        return output;
    }

    public Node getLastChild() {
        MyNode output = null;
        try {
            if (children != null) {
                int size = children.size();
                if (size > 0) {
                    // The last entry sits at size - 1; for three children that is index 2.
                    Identifier result = children.get(size - 1);
                    output = loadNode(result);
                }
            }
        } catch (IdentifierListException e) {
            throwException(e);
        }

        return output;
    }

    public Node getPreviousSibling() {
        MyNode output = null;
        try {
            // Looks this node up among its parent's children. The first child (index 0), or a node
            // not listed there (-1), has no previous sibling. Because getParentNode can return the
            // owner Document, top-level nodes search the Document's list.
            MyNode parentNode = (MyNode) getParentNode();

            if (parentNode != null) {
                IdentifierList sibs = parentNode.getChildrenIdentifiers();
                int index = sibs.indexOf(identifier);
                if (index > 0) {
                    Identifier result = sibs.get(index - 1);
                    output = loadNode(result);
                }
            }
        } catch (IdentifierListException e) {
            throwException(e);
        }
        return output;
    }

    public Node getNextSibling() {
        MyNode output = null;

        try {
            MyNode parentNode = (MyNode) getParentNode();

            if (parentNode != null) {
                // This local children is the parent's list and shadows this node's own field.
                IdentifierList children = parentNode.getChildrenIdentifiers();
                int numChildren = children.size();
                int index = children.indexOf(identifier);
                // The index must lie in 0 to size - 2. For example, with three siblings, index 2
                // (last) or -1 (not listed) gives null, and index 1 gives the entry at 2.
                if (index < numChildren - 1 && index >= 0) {
                    Identifier nextSibling = children.get(index + 1);
                    output = loadNode(nextSibling);
                }
            }
        } catch (IdentifierListException e) {
            throwException(e);
        }
        return output;
    }

    public NamedNodeMap getAttributes() {
        // This base node has no attribute map, and hasAttributes below answers false to match.
        return null;
    }

    /**
     * @see Node#getOwnerDocument
     */
    public Document getOwnerDocument() {
        Document returnDocument = null;
        // The document is not loaded from the node store; it is whatever the implementation caches
        // under documentIdentifier.
        MyDOMImplementation myDOMImpl =
            MyDOMImplementationManager.
            getInstance(domImplementationIdentifier);

        returnDocument = myDOMImpl.getCachedDocument(documentIdentifier);
        return returnDocument;
    }

    /** Inserts the node newChild before the existing child node refChild.
     * If refChild is null, insert newChild at the end of the list of children. */
    public Node insertBefore(Node newChild, Node refChild)
        throws DOMException {
        // All checks run before any change: write access, the Element-with-Attr rule, same owner
        // document, and that newChild is neither this node nor an ancestor. For a fragment these
        // checks apply to the fragment, while realInsertBefore checks each moved child's type.
        confirmWriteAccess();
        confirmNodeCanBeAdded(newChild);
        confirmNodesHaveSameOwnerDocument((MyNode) newChild);
        confirmNodeIsNotAncestor(newChild);

        // A fragment is not inserted itself; its children are moved out one by one, and the count
        // is taken once, before they leave.
        if (newChild.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
            NodeList addList = newChild.getChildNodes();
            int addLength = addList.getLength();
            // Add each item in this list
            for (int addIndex = 0; addIndex < addLength; addIndex++) {
                // Each fragment child is inserted before the same refChild, which keeps their
                // order. For example, fragment [X,Y] before B in [A,B] gives [A,X,Y,B]. Each
                // leaves the fragment, so the next one is always the first.
                realInsertBefore(addList.item(0), refChild);
            }
        } else {
            realInsertBefore(newChild, refChild);
        }
        return newChild;
    }

    public Node replaceChild(Node newChild, Node oldChild)
        throws DOMException {
        // Only write access is checked here; realReplaceChild does the document, ancestry and type
        // checks.
        confirmWriteAccess();
        realReplaceChild(newChild, oldChild);
        return oldChild;
    }

    public Node removeChild(Node oldChild) throws DOMException {
        // Only write access is checked here; realRemoveChild locates the child and clears its
        // parent slot.
        confirmWriteAccess();
        realRemoveChild(oldChild);
        return oldChild;
    }

    public Node appendChild(Node newChild) throws DOMException {
        // The ancestry check runs here, before realAppendChild. Each fragment child comes back
        // through this method, so it gets the same checks.
        confirmWriteAccess();
        confirmNodeIsNotAncestor(newChild);
        return realAppendChild(newChild);
    }

    public boolean hasChildNodes() {
        boolean returnValue = false;

        try {
            // A null child list counts as no children; a list failure becomes a DOMException with
            // code DOM_EXCEPTION_NUM.
            if (children != null) {
                returnValue = children.size() > 0;
            }
        } catch (IdentifierListException e) {
            throw new DOMException(DOM_EXCEPTION_NUM, e.getMessage());
        }
        return returnValue;
    }

    public void normalize() {
        // The loop re-reads the length after each removal and relies on mChildren reflecting
        // removals as they happen.
        NodeList mChildren = getChildNodes();
        int mChildrenLength = mChildren.getLength();

        for (int i = 0; i < mChildrenLength; i++) {
            // Each child except the last is compared with its neighbour. After a merge or removal
            // the length is re-read and the same index is looked at again, so a run of texts
            // merges into its first.
            if (i < mChildrenLength - 1) {
                Node thisChild = mChildren.item(i);
                Node nextChild = mChildren.item(i + 1);

                short thisChildType = thisChild.getNodeType();
                short nextChildType = nextChild.getNodeType();
                if (thisChildType == Node.TEXT_NODE
                    && nextChildType == Node.TEXT_NODE) {

                    Text thisText = (Text) thisChild;
                    Text nextText = (Text) nextChild;

                    String thisTextValue = thisText.getNodeValue();
                    String nextTextValue = nextText.getNodeValue();

                    // Two non-empty texts merge into the first. For example, "ab" and "cd" become
                    // "abcd", the second is removed, and i-- makes the next pass look at the same
                    // index again.
                    if (!thisTextValue.equals("") && !nextTextValue.equals("")) {
                        thisText.setNodeValue(thisTextValue
                            + nextTextValue);
                        removeChild(nextText);
                        mChildrenLength = mChildren.getLength();
                        i--;
                    } else if (!thisTextValue.equals("")) {
                        // remove the empty next one
                        removeChild(nextText);
                        mChildrenLength = mChildren.getLength();
                        i--;
                    } else if (!nextTextValue.equals("")) {
                        // remove the empty one
                        removeChild(thisText);
                        mChildrenLength = mChildren.getLength();
                        i--;
                    } else if (thisTextValue.equals("") && nextTextValue.equals("")) {
                        // remove them both
                        removeChild(thisText);
                        removeChild(nextText);
                        mChildrenLength = mChildren.getLength();
                        i--;
                    }
                } else if (thisChildType == Node.TEXT_NODE) {
                    // A text node followed by a non-text node is removed when
                    // TrimString.trimString of its value is empty.
                    Text thisText = (Text) thisChild;
                    String textValue =
                        TrimString.trimString(thisText.getNodeValue());

                    if (textValue.equals("")) {
                        // remove the whitespace-only text node
                        removeChild(thisText);
                        mChildrenLength = mChildren.getLength();
                        i--;
                    }
                }
            } else {
                // the last child!
                Node lastChild = mChildren.item(i);
                // The last child is handled alone because it has no next neighbour; it is removed
                // when it is text and trimming leaves it empty.
                if (lastChild.getNodeType() == Node.TEXT_NODE) {
                    Text lastText = (Text) lastChild;
                    String textValue =
                        TrimString.trimString(lastText.getNodeValue());
                    if (textValue.equals("")) {
                        // remove the last empty text node
                        removeChild(lastChild);
                    }
                }
            }
        }
        // now make sure any children have their text children normalized
        for (int i = 0; i < mChildren.getLength(); i++) {
            // Each child that remains is normalized in turn, so merging reaches the whole subtree.
            Node thisChild = mChildren.item(i);
            thisChild.normalize();
        }
    }

    public boolean isSupported(String feature, String version) {
        // Only feature "core" with version "2.0" matches, in any letter case. A null feature or
        // version throws NullPointerException, because equalsIgnoreCase is called on them.
        boolean returnValue = false;
        if (feature.equalsIgnoreCase("core") && version.equalsIgnoreCase("2.0")) {
            returnValue = true;
        }
        return returnValue;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getPrefix() {

        return prefix;
    }

    public void setPrefix(String prefix) throws DOMException {
        // The write-access check runs before the change, and the new prefix is saved at once;
        // getNodeName then returns it joined to the local name.
        confirmWriteAccess();
        this.prefix = prefix;
        saveNode();
    }

    public String getLocalName() {
        // The local name is the stored name without any prefix.
        return nodeName;
    }

    public boolean hasAttributes() {
        return false;
    }

    public Node cloneNode(boolean deep) {
        // With deep false this base method returns null. The deep branch calls cloneNode(false),
        // which runs on the object's runtime class, then appends deep clones of each child to that
        // copy.
        MyNode output = null;

        if (deep) {
            output = (MyNode) cloneNode(false);
            NodeList children = getChildNodes();
            int numChildren = children.getLength();

            if (numChildren > 0) {
                boolean readOnlyChanged = false;
                // A read-only copy would reject appendChild, so its flag is cleared for the
                // appends and set again afterwards; each setReadOnly call saves the clone.
                if (output.isReadOnly()) {
                    output.setReadOnly(false);
                    // make sure it is changed back later
                    readOnlyChanged = true;
                }

                for (int i = 0; i < numChildren; i++) {
                    // Each child clone goes through the public appendChild, so the same-document,
                    // ancestry and type checks apply to it.
                    output.appendChild(children.item(i).cloneNode(true));
                }

                if (readOnlyChanged) {
                    // since it was originally read only, set read-only back to true
                    output.setReadOnly(true);
                }
            }

        }
        return output;
    }

    // DOM Level 3 members of Node, which this DOM Level 2 implementation does not support.

    public String getBaseURI() {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getBaseURI is not supported.");
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "compareDocumentPosition is not supported.");
    }

    public String getTextContent() throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getTextContent is not supported.");
    }

    public void setTextContent(String textContent) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setTextContent is not supported.");
    }

    public boolean isSameNode(Node other) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "isSameNode is not supported.");
    }

    public String lookupPrefix(String namespaceURI) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "lookupPrefix is not supported.");
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "isDefaultNamespace is not supported.");
    }

    public String lookupNamespaceURI(String prefix) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "lookupNamespaceURI is not supported.");
    }

    public boolean isEqualNode(Node arg) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "isEqualNode is not supported.");
    }

    public Object getFeature(String feature, String version) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getFeature is not supported.");
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "setUserData is not supported.");
    }

    public Object getUserData(String key) {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "getUserData is not supported.");
    }
}
