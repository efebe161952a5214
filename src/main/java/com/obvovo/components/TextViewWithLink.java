package com.obvovo.components;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewWithLink extends AppCompatTextView {

    /**
     * Optional scheme or www prefix, then host labels, a 2 to 5 letter ending, an optional port
     * and an optional path. It is used with matches() against a single whitespace-free word.
     */
    public static final Pattern urlPattern = Pattern.compile("(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[A-Za-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[A-Za-z]{2,5}(:[0-9]{1,5})?(\\/.*)?$");
    /**
     * Used with find(). Because of the trailing $, only an address that ends the text can match.
     * The character class has no whitespace, so the match is the last word.
     */
    public static final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9_!#$%&\u2019*+\\/=?`{|}~^.-]+@[a-zA-Z0-9.-]+$");

    public OnLinkClickListener clickListener;
    public boolean hasEmail;

    public TextViewWithLink(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnClickLinkListener(OnLinkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setText(final CharSequence text, BufferType type) {
        Matcher matcher;

        if (!TextUtils.isEmpty(text)) {
            SpannableString spannableString = new SpannableString(text);
            // Replacing "\n\n" with two spaces keeps the length, so offsets from the matcher still
            // index the original text.
            String input = text.toString().replace("\n\n", "  ");
            hasEmail = false;
            matcher = emailPattern.matcher(input);
            //setting email conditions first
            while (matcher.find()) {
                hasEmail = true;
                int start = matcher.start();
                int end = matcher.end();
                String emailAddress = text.subSequence(matcher.start(), matcher.end()).toString();
                spannableString.setSpan(new LinkSpan(emailAddress, emailPattern), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (!hasEmail) {
                // Splits on single whitespace characters. Each word must match urlPattern as a
                // whole, so "example.com" is linked but "example.com," is not.
                String[] temp1 = input.split("\\s");
                List<String> link = new ArrayList<>();

                for (String aTemp1 : temp1) {
                    Matcher urlMatcher = urlPattern.matcher(aTemp1);

                    if (urlMatcher.matches()) {
                        link.add(aTemp1);
                    }
                }
                for (int i = 0; i < link.size(); i++) {
                    // The offset comes from the original text; the replacement above kept the
                    // lengths equal.
                    int start = text.toString().indexOf(link.get(i));
                    int end;
                    end = start + link.get(i).length();
                    spannableString.setSpan(new LinkSpan(link.get(i), urlPattern), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // SPANNABLE keeps the LinkSpans attached to the displayed text.
            super.setText(spannableString, BufferType.SPANNABLE);
            final LinkMovement movement = new LinkMovement();
            setMovementMethod(movement);

            if (clickListener != null) {
                // Attached only when a listener already exists, so a listener set after this
                // setText has no effect until the text is set again.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards only when the last touch hit a span whose URL fully matched the
                        // span's own pattern.
                        if (movement.isEmailLink) {
                            clickListener.onLinkClick(movement.linkUrl);

                        }
                    }
                });


            }
        } else {
            // Null or empty text is passed through unchanged, with no spans and no movement
            // method.
            super.setText(text, type);
        }
    }

    public class LinkSpan extends URLSpan {
        /**
         * The pattern that found this link, rechecked against the URL when it is tapped.
         */
        public Pattern p;

        public LinkSpan(String url, Pattern p) {
            super(url);
            this.p = p;
        }
    }

    public class LinkMovement extends LinkMovementMethod {

        public String linkUrl;
        public boolean isEmailLink;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only a finger-up event resolves a link; every other action falls through to the
            // default handling and returns false.
            if (action == MotionEvent.ACTION_UP) {
                // reset the result of the previous touch
                isEmailLink = false;
                linkUrl = null;
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns view coordinates into layout coordinates: remove the padding, then add the
                // scroll offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans covering that character offset.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    LinkSpan span = (LinkSpan) link[0];
                    Matcher matcher = span.p.matcher(span.getURL());
                    isEmailLink = matcher.matches();
                    linkUrl = span.getURL();

                    if (!hasEmail && !linkUrl.contains("http://") && !linkUrl.contains("https://")) {

                        linkUrl = "http://".concat(linkUrl);

                    } else if (hasEmail) {

                        linkUrl = "mailto:".concat(linkUrl);
                    }
                    // Returning true consumes the touch; the default movement handling is skipped.
                    return isEmailLink;
                }
            }
            super.onTouchEvent(widget, buffer, event);
            // False is returned whatever the default handler returned.
            return false;
        }
    }


    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }
}
