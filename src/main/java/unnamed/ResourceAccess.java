package unnamed;

public final class ResourceAccess extends ResourceLoader {

    @Override
	public final Object getValue(String str) {
        return ResourceLoader3.getInstance().load(str);
    }

    @Override
	public final Object loadResource(String str) {
        return TextUtil.load(str);
    }

    @Override
	public final void setValue(Object obj, String str) {
        ObjectCache.getInstance().setValue(str, (byte) 3, obj);
    }
}
