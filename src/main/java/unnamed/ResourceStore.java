/*
 * Loads text resources by name: loadPrimary reads bytes through JarResourceReader and loadFallback
 * through TextUtil.LoadBytes, and both pass them to decodeBody. save stores a value in ObjectCache
 * under the name with type code 3.
 */
package unnamed;

/**
 * 游戏资源加载器
 */
public final class ResourceStore extends ResourceLoader {

    @Override
    public final Object loadPrimary(String name) {
        return decodeBody(JarResourceReader.getInstance().load(name));
    }

    @Override
    public final Object loadFallback(String name) {
        return decodeBody(TextUtil.LoadBytes(name));
    }

    @Override
    public final void save(Object value, String name) {
        ObjectCache.getInstance().setValue(
                name,
                (byte) 3, value);
    }

    /**
     * 跳过二进制数据的前 3 个字节，将其余部分按 UTF-8 解码为文本。
     *
     * @param data 原始二进制数据
     * @return 解码后的文本内容，失败返回 null
     */
    public static String decodeBody(byte[] data) {
        String text;
        try {
            // Null data, or data shorter than 3 bytes, throws here and yields null; 10 bytes
            // decode as the last 7.
            byte[] body = new byte[data.length - 3];
            System.arraycopy(data, 3, body, 0, body.length);
            text = new String(body, "UTF-8");
        } catch (Exception e) {
            return null;
        }

        return text.substring(0, text.length());
    }
}
