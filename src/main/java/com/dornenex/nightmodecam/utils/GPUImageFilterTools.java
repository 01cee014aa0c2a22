/*
 * Holds FilterAdjuster, which sends a 0..100 seek-bar value to the setter of the single filter it
 * wraps; the setter is chosen by the filter's runtime type.
 */
package com.dornenex.nightmodecam.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GPUImageFilterTools {

    /**
     * Maps a seek bar's 0..100 onto the filter's range: exposure 0.0..2.0 (0 leaves the picture
     * as it is), saturation 0.0..2.0 (50 leaves it as it is). Other filters are not adjusted.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            }
        }

        private float range(int percentage, float start, float end) {
            // The mapping is linear: 0 gives start, 50 gives 1.0 on 0.0..2.0, and 100 gives end.
            // Values outside 0..100 are not clamped, so 150 gives 3.0.
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
