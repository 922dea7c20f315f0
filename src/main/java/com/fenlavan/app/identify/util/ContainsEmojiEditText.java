/*
 * An EditText whose input filter strips characters in fixed emoji-related ranges. Each constructor
 * runs init after super, so the filter is added on top of any filters the view already has.
 * EmojiFilter rebuilds the inserted text without those characters and shows a toast when it
 * removed any.
 */
package com.fenlavan.app.identify.util;

import android.content.Context;
import android.widget.EditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.Toast;

/**
 * 不能输入表情符号的输入框
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Copying the existing filters and appending to them keeps filters set by super, such as a
        // length limit from XML; calling setFilters with only EmojiFilter would drop them.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new EmojiFilter();
        setFilters(filters);
    }

    /**
     * This is an inner, non-static class because it needs the view's getContext() for the toast.
     */
    private class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // kept is created only at the first emoji, seeded with the characters before it. For
            // example, if the third character of "abXc" is an emoji, i=2 creates "ab", i=3 appends
            // c, and "abc" is returned.
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmojiChar(c)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            if (kept == null) {
                return null; // 没有表情，原样输入
            }
            Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
            // If every character was an emoji, kept is empty and nothing is inserted; returning a
            // String also drops any spans on the source.
            return kept.toString();
        }
    }

    /**
     * 表情：代理对(补充平面字符)、杂项符号与装饰符号、变体选择符、零宽连接符
     */
    private static boolean isEmojiChar(char c) {
        // Both halves of a surrogate pair test true, so a supplementary character is removed whole
        // rather than left as half a pair.
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0xFE00 && c <= 0xFE0F)
                || c == 0x200D || c == 0x20E3;
    }
}
