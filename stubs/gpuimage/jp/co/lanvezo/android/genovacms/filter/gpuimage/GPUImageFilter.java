// Stand-in for the project's copy of the GPUImage GL renderer (see README): a filter carries no
// shader here; FilterTools gives each filter type its own subclass.
package jp.co.lanvezo.android.genovacms.filter.gpuimage;

public class GPUImageFilter {
}
