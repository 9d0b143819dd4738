/*
 * A serializable handle to a list whose contents live in an IdentifierListStore. Every list
 * operation passes this object to the store, which does the actual work. The store reference is
 * not serialized. It is also left null by the two constructors that take no store. In those cases
 * init must run before any list method, or the calls fail on a null store.
 */
package au.com.pridetra.diskDOM.identifier;

import au.com.pridetra.diskDOM.MyDOMImplementationManager;

public class IntIdentifierList implements IdentifierList {

	protected Identifier domImplementationIdentifier;
	/**
	 * Transient, so it is null after deserialization until init sets it again.
	 */
	protected transient IdentifierListStore ils = null;
	/**
	 * Returned by getIdentifier. It stays null when the list is built with the single-argument
	 * constructor.
	 */
	protected Identifier instanceIdentifier = null;

	public IntIdentifierList(Identifier domImplementationIdentifier) {
		this.domImplementationIdentifier = domImplementationIdentifier;
	}

	public IntIdentifierList(IdentifierListStore ils, Identifier domImplementationIdentifier, Identifier instanceIdentifier) {
		this.ils = ils;
		this.domImplementationIdentifier = domImplementationIdentifier;
		this.instanceIdentifier = instanceIdentifier;
	}

	public IntIdentifierList(Identifier domImplementationIdentifier, Identifier instanceIdentifier) {
		this.domImplementationIdentifier = domImplementationIdentifier;
		this.instanceIdentifier = instanceIdentifier;
	}

	public Identifier getDOMImplementationIdentifier() {
		return domImplementationIdentifier;
	}

	public void init() throws IdentifierListException {
		// Looks up the store through the manager instance keyed by domImplementationIdentifier,
		// replacing any store passed to the constructor.
		ils = MyDOMImplementationManager.getInstance(domImplementationIdentifier).getIdentifierListStore();
	}

	public Identifier getIdentifier() {
		return instanceIdentifier;
	}

	public Identifier get(int index) throws IdentifierListException {
		return ils.get(this, index);
	}

	public void set(int index, Identifier identifier) throws IdentifierListException {
		ils.set(this, index, identifier);
	}

	public void add(Identifier identifier) throws IdentifierListException {
		ils.add(this, identifier);
	}

	public void remove(Identifier identifier) throws IdentifierListException {
		// Casts to IntIdentifier, so passing any other Identifier type raises ClassCastException.
		// A null value passes through the cast unchanged.
		ils.remove(this, (IntIdentifier)identifier);
	}

	public void remove(int index) throws IdentifierListException {
		ils.remove(this, index);
	}

	public void insert(int index, Identifier identifier) throws IdentifierListException {
		ils.insert(this, index, identifier);
	}

	public int size() throws IdentifierListException {
		return ils.size(this);
	}

	public int indexOf(Identifier identifier) throws IdentifierListException {
		return ils.indexOf(this, identifier);
	}
}
