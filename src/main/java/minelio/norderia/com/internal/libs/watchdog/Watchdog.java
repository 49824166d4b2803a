/*
 * Blocks the calling thread in 200 ms sleeps until timeoutMs elapses or the condition stops
 * holding. It then calls onTimeout only if the full time passed and the condition still holds;
 * signal calls onTimeout early without ending the wait.
 */
package minelio.norderia.com.internal.libs.watchdog;

import java.util.concurrent.TimeUnit;

public class Watchdog {
  private long timeoutMs;
  private long pollIntervalMs = TimeUnit.MILLISECONDS.toMillis(200);
  private boolean running = false;

  private Condition condition;

  public Watchdog(long timeoutMs, Condition condition) {
    this.timeoutMs = Math.max(timeoutMs, 0);
    this.condition = condition;
  }

  /**
   * A second call while one is running returns at once; with a timeout of 0 the loop is skipped
   * and onTimeout fires immediately if the condition holds.
   */
  public void await() {
    if (!running) {
      running = true;
      final long start = System.currentTimeMillis();
      while ((System.currentTimeMillis() - start) < timeoutMs && running && condition.isSatisfied()) {
        try {
          Thread.sleep(pollIntervalMs);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      if (running && System.currentTimeMillis() - start >= timeoutMs && condition.isSatisfied()) {
        condition.onTimeout();
      }
      running = false;
    }
  }

  public void signal() {
    if (running && condition.isSatisfied()) {
      condition.onTimeout();
    }
  }

  public static interface Condition {
    boolean isSatisfied();
    void onTimeout();
  }
}
