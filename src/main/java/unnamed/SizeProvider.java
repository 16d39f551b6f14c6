package unnamed;

/** Tells the size an image should be shown at; zero or less means unknown. */
public interface SizeProvider {
    int getWidth();

    int getHeight();
}
