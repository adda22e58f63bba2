/*
 * Fills in ResourceLoader's hooks: a JarResourceReader load, a TextUtil byte-read fallback, and
 * saves into ObjectCache under type byte 3.
 */
package unnamed;

public final class ResourceAccess extends ResourceLoader {

    @Override
	public final Object loadPrimary(String str) {
        return JarResourceReader.getInstance().load(str);
    }

    @Override
	public final Object loadFallback(String str) {
        return TextUtil.LoadBytes(str);
    }

    @Override
	public final void save(Object obj, String str) {
        ObjectCache.getInstance().setValue(str, (byte) 3, obj);
    }
}
