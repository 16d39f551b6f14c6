package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

/**
 * Stand-in for GPUImage's colour matrix filter (see GPUImage in this folder): each output channel
 * is the 4x4 matrix's row times (r, g, b, a), mixed with the input by intensity (0..1).
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    public ColorMatrix getColorMatrix() {
        float[] m = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                m[row * 5 + col] = intensity * colorMatrix[row * 4 + col] + (row == col ? 1 - intensity : 0);
            }
        }
        return new ColorMatrix(m);
    }
}
