/*
 * Null-tolerant string helpers for replacing text and for cutting a string at an escaped
 * line-break sequence.
 */
package com.elvilia.logview.utils;

/**
 * 字符串工具类
 */
public class StringUtils {
    
    /**
     * 如果old包含content,那么替换为新的内容rep
     * @param content
     * @param rep
     * @param old
     * @return
     */
    public static String replace(String content, String rep, String old) {
        // Arguments are ordered target, replacement, source: old is the text searched. A null old
        // or rep returns old unchanged.
        if (old == null || rep == null) {
            return old;
        }
        return old.replace(content, rep);
    }

    /**
     * source字符串从指定的位置到回车字符的子序列
     * @param source
     * @param begin
     * @return
     */
    public static String sub(String source, int begin) {
        String result = null;
        if (source != null && begin >= 0) {
            // Looks for the two-character text backslash r, then backslash n, not actual control
            // characters. With neither present the whole source is returned and begin is ignored.
            if (source.contains("\\r")) {
                result = source.substring(begin, source.indexOf("\\r"));
            } else if (source.contains("\\n")) {
                result = source.substring(begin, source.indexOf("\\n"));
            } else {
                result = source;
            }
            return result;
        }
        return result;
    }
}
