/*
 * Supplies image loading and storage for a ResourceLoader. loadPrimary reads the bytes for the
 * name with "x" appended and decodes them, returning null when the bytes are missing or decoding
 * throws. loadFallback decodes bytes from TextUtil. save stores the object in ObjectCache under
 * the key with type 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 本地图片缓存
 */
public final class ResourceCache extends ResourceLoader {

    /**
     * 读取本地图片，失败时返回 null
     */
    private static Image loadImage(String dir, boolean length) {
        Image img = null;
        try {

            // The resource path is the given name with "x" appended.
            byte[] b = JarResourceReader.getInstance().load(
                    new StringBuffer(String.valueOf(dir)).append("x").toString());
            if (b != null) {
                img = TextUtil.createImage(b);

            } else {
                return null;
            }
        } catch (Exception e) {
            // 解码失败时返回 null
        }
        return img;
    }

    public final Object loadPrimary(String url) {
        return loadImage(url, false);
    }

    public final Object loadFallback(String key) {
        // Unlike loadPrimary, this path has no try block, so any failure here propagates to the
        // caller.
        return TextUtil.createImage(TextUtil.LoadBytes(key));
    }

    public final void save(Object data, String key) {
        ObjectCache.getInstance().setValue(key, (byte) 0, data);
    }

}
