/*
 * Turns chat text containing ^n^ face markers into display text by replacing each marker with an
 * entry of FACES. getSmiledText copies the text between matches unchanged, so only whole runs of
 * ^digits^ are affected.
 */
package com.fenlavan.app.identify.activity.school;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天表情：IM 表情元素在消息里记作 "^序号^"，显示时换成对应的表情字符
 */
public class SmileUtils {

    /**
     * Matches a caret, one or more digits and a caret, with the digits captured as group 1.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\^(\\d+)\\^");

    /**
     * 表情序号对应的字符，序号超出范围时取余
     */
    private static final String[] FACES = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31",
            "\uD83D\uDE20", "\uD83D\uDE44", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F",
            "\u2764\uFE0F", "\uD83C\uDF39", "\uD83C\uDF89"
    };

    private SmileUtils() {
    }

    /**
     * 把消息中的 "^序号^" 换成表情；null 按空串处理
     */
    public static Spannable getSmiledText(Context context, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (text == null) {
            return builder;
        }
        Matcher matcher = FACE_PATTERN.matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            int index;
            try {
                index = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                // Only digits reach the parse, so it fails only on int overflow, and such a marker
                // stays as literal text.
                index = -1;
            }
            if (index >= 0) {
                // Indexes wrap over the 18 entries: ^3^ gives FACES[3] and ^20^ gives FACES[2].
                builder.append(FACES[index % FACES.length]);
            } else {
                builder.append(matcher.group());
            }
            last = matcher.end();
        }
        // Appends the tail after the last marker, or the whole text when nothing matched.
        builder.append(text, last, text.length());
        return builder;
    }
}
