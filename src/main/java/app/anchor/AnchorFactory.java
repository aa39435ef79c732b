/*
 * Supplies a matching pair of start and end AnchorStrategy objects.
 */
package app.anchor;

public interface AnchorFactory {
    AnchorStrategy createStartAnchor();

    AnchorStrategy createEndAnchor();
}
