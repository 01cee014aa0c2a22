/*
 * Stand-in for GPUImage's GPUImageFilterGroup: the filters run in list order; here it only
 * initialises each of them.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // Null is kept, unlike the library's empty list.
        this.filters = filters;
    }

    @Override
    public void onInit() {
        for (GPUImageFilter filter : filters) filter.init();
    }
}
