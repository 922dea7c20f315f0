package anet.channel.util;

/**
 * Stand-in for StringUtils of the network library bundled with the Umeng push SDK: the blank check
 * CreatePipelineActivity uses.
 */
public class StringUtils {

    /** null、空串或只含空白字符时为 true */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
