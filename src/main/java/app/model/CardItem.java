/*
 * Two public int fields, view type and state, both defaulting to zero.
 */
package app.model;

public class CardItem {
    public int viewType;
    public int state;
}
