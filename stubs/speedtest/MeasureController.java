// Stand-in part of the gomobile speedtest library, which can't be had: controls one batch run in
// the background.
package speedtest;

import java.util.concurrent.CountDownLatch;

public final class MeasureController {
    volatile boolean cancelled;
    final CountDownLatch finished;

    MeasureController(int nodes) {
        finished = new CountDownLatch(nodes);
    }

    /** Stops the nodes that have not started. */
    public void cancel() {
        cancelled = true;
    }

    /** Returns when every node is measured or skipped. */
    public void waitFinish() {
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
