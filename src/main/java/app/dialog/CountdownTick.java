/*
 * Calls tick on its CountdownDialog, which reposts this runnable each second.
 */
package app.dialog;

public class CountdownTick implements Runnable {

  private final CountdownDialog dialog;

  public CountdownTick(CountdownDialog dialog) {
    this.dialog = dialog;
  }

  public void run() {
    dialog.tick();
  }
}
