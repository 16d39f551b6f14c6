package unnamed;

/**
 * Adds no members to Marker; it only carries the deprecation flag.
 */
@Deprecated
public interface DeprecatedMarker extends Marker {
}
