package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

/** Stand-in for GPUImage's brightness filter (see GPUImage in this folder): adds brightness (-1..1) to r, g and b. */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public ColorMatrix getColorMatrix() {
        float offset = brightness * 255;
        return new ColorMatrix(new float[]{1, 0, 0, 0, offset, 0, 1, 0, 0, offset, 0, 0, 1, 0, offset, 0, 0, 0, 1, 0});
    }
}
