/*
 * A TextView that routes every setText through highlight, which strips the $h{ and }h$ markers and
 * colours the text between each pair with primary_blue_light.
 */
package com.obvovo.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obvovo.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HightLightTextView
        extends AppCompatTextView {
    public static final int unused = 0;

    public HightLightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        Context context = getContext();
        CharSequence newText = HightLightTextView.highlight(context, text.toString());

        super.setText(newText, type);
    }

    @NonNull
    public static CharSequence highlight(@NonNull Context context, @NonNull String text) {
        ArrayList<String> allMatches = new ArrayList<>();
        ArrayList<Integer> startIndices = new ArrayList<>();
        ArrayList<Integer> endIndices = new ArrayList<>();

        Pattern separator = Pattern.compile("\\$h\\{(.*?)\\}h\\$");
        Matcher m = separator.matcher(text);

        // Each start and end index is the match position with every marker in the prefix removed,
        // so it points into the stripped text: for "Hi $h{Bob}h$ now", group 1 spans 6 to 9, the
        // stripped prefixes have lengths 3 and 6, and the span covers Bob in "Hi Bob now".
        while (m.find()) {
            allMatches.add(m.group(1));
            startIndices.add(text.substring(0, m.start(1)).replace("$h{", "").replace("}h$", "").length());
            endIndices.add(text.substring(0, m.end(1)).replace("$h{", "").replace("}h$", "").length());
        }

        // Once any pair matches, every marker string is removed, paired or not; with no match the
        // input string is returned as is, without spans.
        if (allMatches.size() > 0) {
            String temp = text.replace("$h{", "").replace("}h$", "");
            final int highlightColor = ContextCompat.getColor(context, R.color.primary_blue_light);
            SpannableString str = new SpannableString(temp);
            for(int i = 0; i < allMatches.size(); i++) {
                int startIndex = startIndices.get(i);
                int endIndex = endIndices.get(i);

                str.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return str;
        }

        return text;
    }
}
