// Stand-in part of the gomobile speedtest library, which can't be had: progress of a full batch.
package speedtest;

public interface FullMeasureCallback {
    void onProgress(long index, long delay, String ip, String country, String countryCode, String city,
                    long completed, long total);
}
