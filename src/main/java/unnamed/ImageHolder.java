/*
 * Wraps a cached image resource for drawing on demand. getImage returns the loaded image or null,
 * and asks for a load with this holder as the callback when none is loaded yet. accept then stores
 * the resource that the request delivers.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder implements Callback {
    private ImageResource image;

    public ImageHolder(String file, boolean newMode, byte type) {
        this.image = ObjectCache.getInstance().getImageResource(file, newMode, type);
    }

    /**
     * Fetches a new entry with the same key, closeable flag and type, then clears its sending flag
     * so that getImage can request a load again.
     */
    public final void reload() {
        this.image = ObjectCache.getInstance().getImageResource(this.image.getKey(), this.image.getCloseable(), this.image.getType());
        this.image.setSending(false);
    }

    public final void retain() {
        this.image.setDetached(true);
    }

    public final Image getImage() {
        if (ObjectCache.getInstance().isDisabled(this.image.getType())) {
            return null;
        }
        this.image.restart();
        if (this.image.image == null) {
            if (!this.image.getSending()) {
                this.image.requestLoad(this);
            } else if (ObjectCache.getInstance().find(this.image.getKey()) == null) {
                reload();
            }
        }
        return this.image.image;
    }

    public final void accept(RequestTask resource) {
        this.image = (ImageResource) resource;
    }

    public final RequestTask getResource() {
        return this.image;
    }
}
