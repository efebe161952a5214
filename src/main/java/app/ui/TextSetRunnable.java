/*
 * Sets a fixed text on a LoadingOnBoardingFragment's loadingStatus view when run; since it touches
 * a view, run it on the main thread.
 */
package app.ui;

public class TextSetRunnable implements Runnable {
    public final LoadingOnBoardingFragment target;
    public final String text;

    public TextSetRunnable(LoadingOnBoardingFragment frag, String text) {
        target = frag;
        this.text = text;
    }

    @Override
    public void run() {
        target.loadingStatus.setText(text);
    }
}
