package unnamed;

/** Marks a type that others may extend; it declares no members. */
public interface ExtensionPoint {
}
