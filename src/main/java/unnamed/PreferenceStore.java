package unnamed;

public final class PreferenceStore extends ResourceLoader {
    public final Object loadText(String text) {
        return TextUtil.readText(text);
    }

    public final Object loadResource(String name) {
        return ResourceLoader3.getInstance().load(name);
    }

    public final void saveResource(Object obj, String name) {
        ObjectCache.getInstance().setValue(name, (byte) 3, obj);
    }
}
