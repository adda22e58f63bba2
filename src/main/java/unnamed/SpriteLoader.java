/*
 * Preloads monster and NPC images and sprite data through one shared instance. A caller fills the
 * four id arrays and then calls load, which removes duplicate ids, builds one loader per id into
 * static lists and asks each loader for its result once. pollLoaded is then called repeatedly. It
 * drops entries that have finished and reloads entries whose key is missing from ObjectCache. It
 * returns true once nothing is pending, or at once if either resource type is disabled.
 */
package unnamed;

import java.util.Vector;

// 游戏资源预加载器
public final class SpriteLoader {
    private static SpriteLoader instance;

    /**
     * Like the other three id arrays, this must be assigned before load is called.
     */
    public short[] monsterImageIds;
    public short[] monsterBinIds;
    public short[] npcImageIds;
    public short[] npcBinIds;

    /**
     * These static lists are shared with pollLoaded, which shrinks them as entries finish. They
     * stay null until load runs.
     */
    private static Vector monsterImages; // 怪物图片列表
    private static Vector monsterSprites; // 怪物精灵数据列表
    private static Vector npcImages;      // NPC图片列表
    private static Vector npcSprites;     // NPC精灵数据列表

    // 去除重复项
    private static short[] dedupe(short[] arr) {
        // Keeps the first copy of each id in its original order. For example, {5, 3, 5, 7} becomes
        // {5, 3, 7}: 5 and 3 are copied, the second 5 is found in result and skipped, and 7 is
        // copied. The final pos of 3 then sizes the compact copy.
        if (arr == null) {
            return null;
        }
        // Sized to the input length, the largest count possible, and trimmed to pos entries at the
        // end.
        short[] result = new short[arr.length];
        int pos = 0;
        for (int i = 0; i < arr.length; i++) {
            short val = arr[i];
            short[] view = result;

            // 检查是否已存在
            int pos2 = val;
            int hasDup = 0;
            int mid = 0;
            while (true) {
                if (mid >= view.length) {
                    break;
                }
                if (pos2 == view[mid]) {
                    hasDup = 1;
                    break;
                }
                mid++;
            }
            if (hasDup == 0) {
                result[pos] = arr[i];
                pos++;
            }
        }

        short[] compact = new short[pos];
        System.arraycopy(result, 0, compact, 0, pos);
        return compact;
    }

    // 获取全局单例
    public static SpriteLoader getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new SpriteLoader();
        }
        return instance;
    }

    // 加载怪物精灵数据
    private void loadMonsterSprites() {
        monsterSprites = new Vector();
        for (int i = 0; i < monsterBinIds.length; i++) {
            String resPath = new StringBuffer("sprite/bin/monster/")
                    .append(monsterBinIds[i]).append(".bin").toString();
            // Monster resources use type code 4, which is one of the codes pollLoaded checks with
            // isDisabled.
            ResourceLoader2 loader = new ResourceLoader2(resPath, false, (byte) 4);
            monsterSprites.addElement(loader);
        }
    }

    // 加载NPC图片
    private void loadNpcImages() {
        npcImages = new Vector();
        for (int i = 0; i < npcImageIds.length; i++) {
            String resPath = new StringBuffer("image/npc/").append(npcImageIds[i]).append(".png").toString();
            ImageHolder imgLoader = new ImageHolder(resPath, false, (byte) 1);
            npcImages.addElement(imgLoader);
        }
    }

    // 加载NPC精灵数据
    private void loadNpcSprites() {
        npcSprites = new Vector();
        for (int i = 0; i < npcBinIds.length; i++) {
            // Zero bin ids are skipped, so npcSprites may hold fewer entries than npcBinIds.
            if (npcBinIds[i] != 0) {
                String resPath = new StringBuffer("sprite/bin/npc/")
                        .append(npcBinIds[i]).append(".bin").toString();
                ResourceLoader2 loader = new ResourceLoader2(resPath, false, (byte) 1);
                npcSprites.addElement(loader);
            }
        }
    }

    // 加载所有资源
    public final void load() {
        // 去重ID列表
        this.monsterImageIds = dedupe(this.monsterImageIds);
        this.monsterBinIds = dedupe(this.monsterBinIds);
        this.npcImageIds = dedupe(this.npcImageIds);
        this.npcBinIds = dedupe(this.npcBinIds);

        // 加载怪物图片
        monsterImages = new Vector();
        for (int i = 0; i < this.monsterImageIds.length; i++) {
            String resPath = new StringBuffer("sprite/img/monster/")
                    .append(this.monsterImageIds[i]).append(".png").toString();
            ImageHolder imgLoader = new ImageHolder(resPath, false, (byte) 4);
            monsterImages.addElement(imgLoader);
        }
        // 加载怪物精灵
        loadMonsterSprites();
        // 加载NPC图片
        loadNpcImages();
        // 加载NPC精灵
        loadNpcSprites();

        // 立即触发加载
        for (int i = 0; i < monsterImages.size(); i++) {
            ((ImageHolder) monsterImages.elementAt(i)).getImage();
        }
        // Each loader is asked for its result once here, and the return values are discarded;
        // pollLoaded checks for completion later.
        for (int i = 0; i < monsterSprites.size(); i++) {
            ((ResourceLoader2) monsterSprites.elementAt(i)).getResource();
        }
        for (int i = 0; i < npcImages.size(); i++) {
            ((ImageHolder) npcImages.elementAt(i)).getImage();
        }
        for (int i = 0; i < npcSprites.size(); i++) {
            if (npcSprites.elementAt(i) != null) {
                ((ResourceLoader2) npcSprites.elementAt(i)).getResource();
            }
        }
    }

    // 轮询检查是否全部加载完成
    public static boolean pollLoaded() {
        boolean allLoaded = true;

        // 任一类型被禁用时直接视为完成
        if (ObjectCache.getInstance().isDisabled((byte) 4) ||
            ObjectCache.getInstance().isDisabled((byte) 1)) {
            return true;
        }

        // 检查怪物图片
        for (int i = monsterImages.size() - 1; i >= 0; i--) {
            // Walks the list backwards so that removeElementAt(i) does not shift entries still to
            // be visited.
            ImageHolder imgLoader = (ImageHolder) monsterImages.elementAt(i);
            // An entry counts as pending while it has no image and its resource is not finished.
            // If the cache no longer holds its key, it is reloaded; otherwise it is left to
            // finish.
            if (imgLoader.getImage() == null && !imgLoader.getResource().getFinished()) {
                allLoaded = false;
                if (ObjectCache.getInstance().find(imgLoader.getResource().getKey()) == null) {
                    imgLoader.reload();
                }
            } else {
                // Finished entries are removed, so each later poll checks only what is still
                // pending.
                monsterImages.removeElementAt(i);
            }
        }

        // 检查怪物精灵
        for (int i = monsterSprites.size() - 1; i >= 0; i--) {
            ResourceLoader2 loader = (ResourceLoader2) monsterSprites.elementAt(i);
            if (loader.getResource() == null && !loader.getValue().getFinished()) {
                allLoaded = false;
                if (ObjectCache.getInstance().find(loader.getValue().getKey()) == null) {
                    loader.reload();
                }
            } else {
                monsterSprites.removeElementAt(i);
            }
        }

        // 检查NPC图片
        for (int i = npcImages.size() - 1; i >= 0; i--) {
            ImageHolder imgLoader = (ImageHolder) npcImages.elementAt(i);
            if (imgLoader.getImage() == null && !imgLoader.getResource().getFinished()) {
                allLoaded = false;
                if (ObjectCache.getInstance().find(imgLoader.getResource().getKey()) == null) {
                    imgLoader.reload();
                }
            } else {
                npcImages.removeElementAt(i);
            }
        }

        // 检查NPC精灵
        for (int i = npcSprites.size() - 1; i >= 0; i--) {
            ResourceLoader2 loader = (ResourceLoader2) npcSprites.elementAt(i);
            if (npcSprites.elementAt(i) != null &&
                loader.getResource() == null && !loader.getValue().getFinished()) {
                allLoaded = false;
                if (ObjectCache.getInstance().find(loader.getValue().getKey()) == null) {
                    loader.reload();
                }
            } else {
                npcSprites.removeElementAt(i);
            }
        }

        // True only if no entry in any list was pending during this pass.
        return allLoaded;
    }
}
