/*
 * Loads a keyed image, taking it ready-made from a resource cache or decoding it from response
 * bytes, and keeps it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageResource extends RequestTask {
	Image image;

	ImageResource(String key, boolean req, byte cb) {
		super(key, req, cb);
		this.result = 0;
	}

	public final void requestLoad(Callback listener) {
		ResourceCache data;
		Object obj;
		// A non-null cache hit is submitted at once as type 0, a ready Image.
		if ((obj = (data = new ResourceCache()).fetch(this,
				listener)) != null) {
			
			this.submit((byte) 0, obj); 
		}
	}

	public final Image getImage() {
		this.restart();
		if (this.image == null && !this.getSending()) {
			this.requestLoad((Callback) null);
		}
		return this.image;
	}

	public final void onStart() {
		this.setWaiting(true);
	}

	public final void onCancel() {
		TextUtil.saveRecord(this.getKey(), this.pendingData);
		this.pendingData = null;
		this.hasPayload = false;
	}

	public final void onTimeout() {
		this.image = null;
		this.setSending(false);
		this.stopTimer();
	}

	public final boolean canSend() {
		if (this.image != null) {
			return true;
		}
		return false;
	}

	public final void handleResult(byte dataType, Object data) {
		try {
			this.setWaiting(false);
			if (dataType == 0) {
				this.image = (Image) data;
			} else if (dataType == 3) {
				byte[] buffer = (byte[]) data;
				this.image = Image.createImage(buffer, 0, buffer.length);
			}
			// Timer length is pixels times 3, e.g. 20x10 gives 600; a null image or decode failure
			// clears the image and cancels the request.
			this.startTimer(image.getHeight() * image.getWidth() * 3);
			return;
		} catch (Exception e) {
			this.image = null; 
			this.cancelRequest();  
		}
	}

	public final void parseResponse(byte[] bs) {
		// Bytes are submitted as type 3 only when not waiting, but are always kept as pending
		// data, which onCancel saves under the key.
		if (!this.getWaiting()) {
			this.submit((byte) 3, bs); 
		} else {
			this.startTimer(bs.length);
		}
		this.setPendingData(bs);
	}
}
