/*
 * Holds a cached SaveSlot from ObjectCache and hands out its FrameData. When the slot has neither
 * data nor a pending request, it fetches through ResourceAccess; callbacks through accept replace
 * the held slot.
 */
package unnamed;

public final class ResourceLoader2 implements Callback {
	private SaveSlot resource;

	public ResourceLoader2(String key, boolean priority, byte type) {
		this.resource = ObjectCache.getInstance().getSaveSlot(key, priority, type);
	}
	
	public final void reload() {
		// Looks the slot up again by the same key, flag and type, then clears its sending flag so
		// the next getResource may start a fetch.
		resource = ObjectCache.getInstance().getSaveSlot(resource.getKey(), resource.getCloseable(), resource.getType());
		resource.setSending(false);
	}

	public final FrameData getResource() {
		if (ObjectCache.getInstance().isDisabled(resource.getType())) {
			return null;
		}
		resource.restart();
		// Stored data, or null while a request is still pending, is returned without fetching. A
		// non-null fetch result is applied at once with code 3.
		if (resource.store != null || resource.getSending()) {
			return resource.store;
		}
		SaveSlot savedResource = resource;
		ResourceAccess factory = new ResourceAccess();
		SaveSlot current = savedResource;
		Object result;
		if ((result = factory.fetch(current, this)) != null) {
			savedResource.handleResult((byte) 3, result);
		}
		return resource.store;
	}

	public final void accept(RequestTask task) {
		this.resource = (SaveSlot) task;
	}

	public final RequestTask getValue() {
		return resource;
	}
}
