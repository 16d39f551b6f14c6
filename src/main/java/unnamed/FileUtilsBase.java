package unnamed;

/** The base of the file helpers; it holds no members of its own. */
public class FileUtilsBase {
}
