// Stand-in part of the gomobile speedtest library, which can't be had: progress of a batch run.
package speedtest;

public interface MeasureCallback {
    void onProgress(long index, long delay, long completed, long total);
}
