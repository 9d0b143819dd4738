package au.com.pridetra.diskDOM;

import org.w3c.dom.Comment;

/**
 * A MyNode Comment
 * 
 */
public interface MyComment extends MyNode, Comment {

}
