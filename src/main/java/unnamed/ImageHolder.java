package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder implements Callback {
    private ImageResource image;

    public ImageHolder(String file, boolean newMode, byte type) {
        this.image = ImageCacheManager.getInstance().loadImage(file, newMode, type);
    }

    public final void reload() {
        this.image = ImageCacheManager.getInstance().loadImage(this.image.getPath(), this.image.isNewMode(), this.image.getType());
        this.image.setStale(false);
    }

    public final void retain() {
        this.image.setRetained(true);
    }

    public final Image getImage() {
        if (ImageCacheManager.getInstance().isDisabled(this.image.getType())) {
            return null;
        }
        this.image.touch();
        if (this.image.image == null) {
            if (!this.image.isRequested()) {
                this.image.requestLoad(this);
            } else if (ImageCacheManager.getInstance().find(this.image.getPath()) == null) {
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
