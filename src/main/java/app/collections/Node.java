/*
 * Doubly linked list cell: a payload plus previous and next neighbour links.
 */
package app.collections;

public final class Node {

    public Node prev;
    public Node next;
    public Object data;

}
