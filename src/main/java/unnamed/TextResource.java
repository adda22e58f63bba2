/*
 * Gives the lines of a text resource through a cached StringListLoader. getLines returns null when
 * the loader's type is disabled; otherwise it restarts the loader and returns its lines. When the
 * loader has no lines and is not sending, the body is fetched from a PreferenceStore, decoded and
 * split into lines first. accept replaces the loader with the task handed back.
 */
package unnamed;

public final class TextResource implements Callback {
  private StringListLoader loader;

  public TextResource(String path, boolean isMod, byte resType) {
    this.loader = ObjectCache.getInstance().getStringListLoader(path, true, (byte) 0);
  }

  public String[] getLines() {
    if (ObjectCache.getInstance().isDisabled(this.loader.getType()))
      return null;

    StringListLoader s = this.loader;
    s.restart();


    if (this.loader.lines == null && !this.loader.getSending()) {
      s = this.loader;
      StringListLoader target = s;
      Object body;
      String text;
      PreferenceStore store = new PreferenceStore();

      // Lines stay null if the store returns nothing or the body does not decode, so callers must
      // handle a null array.
      if (((body = store.fetch(target, this)) != null) && ((text = ResourceStore.decodeBody((byte[]) body)) != null))
        target.lines = TextUtil.splitLines(text);

    }

    return this.loader.lines;
  }

  public void accept(RequestTask task) {
    this.loader = (StringListLoader) task;
  }

  public void release() {
    StringListLoader s = this.loader;
    s.setWaiting(true);
  }
}
