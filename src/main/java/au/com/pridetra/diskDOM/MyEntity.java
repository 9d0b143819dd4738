package au.com.pridetra.diskDOM;

import org.w3c.dom.Entity;

/**
 * A MyNode Entity.
 */
public interface MyEntity extends MyNode, Entity {

}
