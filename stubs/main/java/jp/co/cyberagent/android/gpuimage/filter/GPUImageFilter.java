package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

/**
 * Stand-in for GPUImage's base filter (see GPUImage in this folder): it passes colours through.
 * Subclasses give their transform as a colour matrix, which the stand-in draws with.
 */
public class GPUImageFilter {
    public ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
