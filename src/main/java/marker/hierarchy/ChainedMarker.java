/*
 * Declares two interfaces with no members, each extending MarkerLink.
 */
package marker.hierarchy;

public interface ChainedMarker
        extends MarkerLink {

    /**
     * This member is implicitly static and extends MarkerLink directly, not its enclosing
     * ChainedMarker.
     */
    interface ChainedInnerMarker
            extends MarkerLink {
    }

}
