/*
 * Chooses how large a bitmap should be decoded. resolveTargetSize fills in missing target
 * dimensions from a default size. calculateSampleSize picks an integer subsampling factor by scale
 * mode, then passes it to computeSampleSize, which raises it until the sampled image fits within
 * maxTextureSize. computeScale returns a float resize factor, and computeMaxSampleSize returns the
 * smallest factor that fits the texture bound. maxTextureSize is set once, at class load, and read
 * by both texture-bound methods.
 */
package unnamed;

import android.opengl.GLES10;

/**
 * Static helpers only.
 */
public final class BitmapSizing {

    /** Largest texture size reported by GL, but never below 2048. */
    public static ImageSize maxTextureSize;

    /**
     * Each axis is replaced on its own. For example, a provider reporting 0x300 with a default of
     * 480x800 gives 480x300.
     */
    public static ImageSize resolveTargetSize(SizeProvider sizeProvider, ImageSize defaultSize) {
        int targetWidth = sizeProvider.getWidth();
        if (targetWidth <= 0) {
            targetWidth = defaultSize.width();
        }
        int targetHeight = sizeProvider.getHeight();
        if (targetHeight <= 0) {
            targetHeight = defaultSize.height();
        }
        return new ImageSize(targetWidth, targetHeight);
    }

    /**
     * Both target dimensions must be non-zero, or the float division yields Infinity. For a
     * 1000x500 source and a 200x200 target, FIT_INSIDE gives 200x100 and returns 0.2, while CROP
     * gives 400x200 and returns 0.4.
     */
    public static float computeScale(ImageSize srcSize, ImageSize targetSize, ScaleMode scaleMode, boolean allowUpScale) {
        int srcWidth = srcSize.width();
        int srcHeight = srcSize.height();
        int finalWidth = targetSize.width();
        int finalHeight = targetSize.height();
        float widthScale = (float) srcWidth / finalWidth;
        float heightScale = (float) srcHeight / finalHeight;
        // FIT_INSIDE locks the axis with the larger ratio and CROP locks the axis with the smaller
        // one; the other axis keeps the source aspect ratio.
        if (scaleMode == ScaleMode.FIT_INSIDE && widthScale >= heightScale || scaleMode == ScaleMode.CROP && widthScale < heightScale) {
            finalHeight = (int) ((float) srcHeight / widthScale);
        } else {
            finalWidth = (int) ((float) srcWidth / heightScale);
        }
        // Scale only when shrinking, or when up-scaling is allowed and the size changes
        return !allowUpScale && finalWidth < srcWidth && finalHeight < srcHeight
                || allowUpScale && finalWidth != srcWidth && finalHeight != srcHeight
                ? finalWidth / (float) srcWidth : 1.0F;
    }

    /**
     * sampleSize must be at least 1, since 0 throws ArithmeticException. For a 20000-pixel width,
     * a texture bound of 4096 and a start of 3, the linear steps go 3, 4 and 5, since 20000/5 is
     * 4000. With power-of-two scaling, 3 becomes 6.
     */
    public static int computeSampleSize(int sourceWidth, int sourceHeight, int sampleSize, boolean powerOf2Scale) {
        int successiveSampleSize = sampleSize;
        int maxWidth = maxTextureSize.width();
        int maxHeight = maxTextureSize.height();
        while (sourceWidth / successiveSampleSize > maxWidth || sourceHeight / successiveSampleSize > maxHeight) {
            if (powerOf2Scale) {
                successiveSampleSize *= 2;
                continue;
            }
            ++successiveSampleSize;
        }
        return successiveSampleSize;
    }

    /**
     * The factor is not rounded to a power of two. For example, 5000x3000 with a bound of 4096
     * gives max(ceil(1.22), ceil(0.73)), which is 2.
     */
    public static int computeMaxSampleSize(ImageSize originalSize) {
        int originalWidth = originalSize.width();
        int originalHeight = originalSize.height();
        int maxWidth = maxTextureSize.width();
        int maxHeight = maxTextureSize.height();
        return Math.max((int) Math.ceil((float) originalWidth / maxWidth), (int) Math.ceil((float) originalHeight / maxHeight));
    }

    /**
     * For 4000x3000 with a 500x500 target, FIT_INSIDE gives 4 with power-of-two scaling and 8
     * without. CROP gives 4 and 6. Both target dimensions must be non-zero, since the integer
     * division throws on zero.
     */
    public static int calculateSampleSize(ImageSize srcSize, ImageSize targetSize, ScaleMode scaleMode, boolean powerOf2Scale) {
        int sampleSize;
        int width = srcSize.width();
        int height = srcSize.height();
        int targetWidth = targetSize.width();
        int targetHeight = targetSize.height();

        switch (scaleMode) {
            case FIT_INSIDE: {
                if (powerOf2Scale) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    sampleSize = 1;
                    // The loop doubles while either half-dimension is still above the target, so
                    // the result makes both halves fit.
                    while (halfWidth / sampleSize > targetWidth || halfHeight / sampleSize > targetHeight) {
                        sampleSize *= 2;
                    }
                    break;
                }
                sampleSize = Math.max(width / targetWidth, height / targetHeight);
                break;
            }
            case CROP: {
                if (powerOf2Scale) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    sampleSize = 1;
                    // The loop doubles only while both half-dimensions are above the target, so
                    // the shorter side stays at or above the target.
                    while (halfWidth / sampleSize > targetWidth && halfHeight / sampleSize > targetHeight) {
                        sampleSize *= 2;
                    }
                    break;
                }
                sampleSize = Math.min(width / targetWidth, height / targetHeight);
                break;
            }
            default: {
                sampleSize = 1;
                break;
            }
        }
        // Division can give 0 when the source is smaller than the target (100/500), so 0 is raised
        // to 1 before the texture limit is applied.
        return computeSampleSize(width, height, sampleSize < 1 ? 1 : sampleSize, powerOf2Scale);
    }

    static {
        // Runs once, when the class loads, and fixes the bound used by computeSampleSize and
        // computeMaxSampleSize for the life of the process.
        int[] textureSize = new int[1];
        // 3379 is GL_MAX_TEXTURE_SIZE
        GLES10.glGetIntegerv(3379, textureSize, 0);
        // A reported size of 0, or anything below 2048, becomes 2048. The bound is square.
        int maxSize = Math.max(textureSize[0], 2048);
        maxTextureSize = new ImageSize(maxSize, maxSize);
    }
}
