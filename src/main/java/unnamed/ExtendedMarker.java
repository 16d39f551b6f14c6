/*
 * Marker interface extending ExtensionPoint with no members of its own.
 */
package unnamed;

public interface ExtendedMarker extends ExtensionPoint {
}
