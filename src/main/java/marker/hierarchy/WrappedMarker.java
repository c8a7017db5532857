/*
 * Declares WrappedMarker, an interface that adds no members to WrappedBase.
 */
package marker.hierarchy;

public interface WrappedMarker
        extends WrappedBase {
}
