package app.dialog;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Laid over a whole chat text so that its links are drawn without an underline.
 */
public class LinkSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
