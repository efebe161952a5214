/*
 * Builds a StringBuilder that already holds one given character, ready for further appends.
 */
package app.text;

/** 构建特殊的StringBuilder */
public final class CharBuilders {

    /**
     * 使用一个字符创建StringBuilder </br>
     * <code>CharBuilders.newBuilderWith('a').toString() => "a"</code>
     */
    public static StringBuilder newBuilderWith(char c) {
        return new StringBuilder().append(c);
    }
}
