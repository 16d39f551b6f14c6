package unnamed;

/** How an image is fitted to a target: wholly inside it, or covering it with the rest cropped. */
public enum ScaleMode {
    FIT_INSIDE, CROP
}
