package unnamed;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Adds no members to NetworkExtras; it only carries the deprecation flag.
 */
@Deprecated
public interface DeprecatedMarker extends NetworkExtras {
}
