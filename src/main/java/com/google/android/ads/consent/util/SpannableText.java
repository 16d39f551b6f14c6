/*
 * Makes text in TextViews clickable or restyles its links by copying it into a SpannableString,
 * attaching spans and setting it back on the view. The link methods pair each string in links with
 * the span at the same index, find it by first-occurrence search, and then install
 * LinkMovementMethod so taps reach the spans. stripUnderlines swaps each URLSpan for
 * URLSpanNoUnderline, which keeps the URL but draws without an underline.
 */
package com.google.android.ads.consent.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpannableText {
    public static final SpannableText INSTANCE = new SpannableText();

    /**
     * Prepares textView for tappable spans: it clears the hint color, installs LinkMovementMethod
     * and re-sets the current text with BufferType.SPANNABLE.
     */
    public final void makeLink(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        Intrinsics.checkParameterIsNotNull(links, "links");
        Intrinsics.checkParameterIsNotNull(clickableSpans, "clickableSpans");
        if (textView == null) {
            // A null textView throws NullPointerException here rather than later in the method.
            Intrinsics.throwNpe();
        }

        textView.setHintTextColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Pairs links[i] with clickableSpans[i]. clickableSpans must be at least as long as links, or
     * the loop throws ArrayIndexOutOfBoundsException. A link missing from the text is skipped.
     */
    public static void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        Intrinsics.checkParameterIsNotNull(links, "links");
        Intrinsics.checkParameterIsNotNull(clickableSpans, "clickableSpans");
        if (textView == null) {
            Intrinsics.throwNpe();
        }

        SpannableString spannableString = new SpannableString(textView.getText());

        for (int i = 0, l = links.length; i < l; ++i) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];
            // The search is case-sensitive and starts at index 0, so only the first occurrence
            // gets a span: in "Read terms and terms" the link "terms" is found at 5 and spans [5,
            // 10).
            int indexOfLinkText = StringsKt.indexOf(textView.getText().toString(),
                    link, 0, false);
            if (indexOfLinkText < 0) continue;
            // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the link.
            spannableString.setSpan(clickableSpan, indexOfLinkText, indexOfLinkText + link.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setHintTextColor(Color.TRANSPARENT);
        // LinkMovementMethod routes taps on the text to each ClickableSpan's onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Applies the same links and spans to every view in the array, so one ClickableSpan instance
     * ends up attached to several texts; a null view throws NullPointerException.
     */
    public final void makeMultiLinks(TextView[] textView, String[] links, ClickableSpan[] clickableSpans) {
        Intrinsics.checkParameterIsNotNull(textView, "textView");
        Intrinsics.checkParameterIsNotNull(links, "links");
        Intrinsics.checkParameterIsNotNull(clickableSpans, "clickableSpans");

        for (TextView view : textView) {
            if (view == null) {
                Intrinsics.throwNpe();
            }

            SpannableString spannableString = new SpannableString(view.getText());

            for (int i = 0, l = links.length; i < l; ++i) {
                ClickableSpan clickableSpan = clickableSpans[i];
                String link = links[i];
                int indexOfLinkText = StringsKt.indexOf(view.getText().toString(),
                        link, 0, false);
                if (indexOfLinkText < 0) continue;
                spannableString.setSpan(clickableSpan, indexOfLinkText, indexOfLinkText + link.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            view.setHintTextColor(Color.TRANSPARENT);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    public static void stripUnderlines(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "textView");

        // The copy keeps the text's existing spans, which is where the URLSpans are found.
        SpannableString s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The replacement keeps the removed span's URL and its exact start and end, so the
            // linked range and target stay the same.
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }

        textView.setText(s);
    }

    public static final class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
            Intrinsics.checkParameterIsNotNull(url, "url");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Intrinsics.checkParameterIsNotNull(ds, "ds");
            // This must follow super, which turns underlining on for links; in the reverse order
            // the underline would come back.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
