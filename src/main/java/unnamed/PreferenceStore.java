/*
 * Resource loader whose primary source is JarResourceReader, with TextUtil.LoadBytes as the
 * fallback. Saving stores the object in ObjectCache under its name with category byte 3.
 */
package unnamed;

public final class PreferenceStore extends ResourceLoader {
    public final Object loadFallback(String text) {
        return TextUtil.LoadBytes(text);
    }

    public final Object loadPrimary(String name) {
        return JarResourceReader.getInstance().load(name);
    }

    public final void save(Object obj, String name) {
        ObjectCache.getInstance().setValue(name, (byte) 3, obj);
    }
}
