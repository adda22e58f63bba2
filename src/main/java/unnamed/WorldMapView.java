/*
 * Shows a two-level map screen: a region map (mode 0) whose nodes come from a rendered map file,
 * and a world map (mode 1) of seven region icons with a description panel. On the first render of
 * a map file, every item passes through drawItem, which records each node's position, kind and map
 * id. paint then sets mapLoaded, so the next render places the cursor and asks the server for
 * region and node data. Key and touch handlers move the cursor or switch region and file. Server
 * packets fill in node names and a scrollable destination list, and confirming a list row travels
 * or returns to the world map.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import com.evrabex.king.Control.MapScene;

/**
 * Acts as MapRenderer's item callback (drawItem), as the destination list's row renderer and
 * cursor listener (draw), and as the prompt's callback (onResult, accept). mode and regionIndex
 * together decide which map file is loaded and what paintMap draws.
 */
public final class WorldMapView extends MenuScreen implements Updatable, ItemRenderer, DrawCallback, DialogCallback {
    /**
     * Fixed number of node slots, set to 50 in reload; the node arrays are allocated with this
     * length.
     */
    private int capacity;
    /**
     * Number of slots the scans cover. It starts equal to capacity and is replaced by the count in
     * a 15107 packet; the nearest-node searches stop at the first empty slot below it.
     */
    private int nodeCount;
    /**
     * Write index used while nodes are recorded during the first render of a map file. After that
     * pass it equals the number of nodes recorded, and it bounds drawItem's initial cursor search.
     */
    private int lastSelectedNode;
    /**
     * Map id of each recorded node, kept parallel to pathPoints and nodeTypes by slot.
     */
    private int[] nodeMapIds;
    /**
     * Set per slot from a 15107 packet when the entry's teammate byte is 1; paintMap draws a
     * teammate marker on such slots.
     */
    private boolean[] teammateFlags;
    /**
     * Node kind taken from data[1] of its map item; paintMap draws an icon only for kinds 4 to 8.
     */
    private int[] nodeTypes;
    /**
     * Names from a 15107 packet, stored in the slot with the matching map id; a slot with no match
     * stays null and shows no name box.
     */
    private String[] nodeNames;
    /**
     * Screen position of each recorded node, which is the item position plus the render offset. In
     * world mode, slots 0 to 6 hold the anchors of the region icons recorded from 0.mf.
     */
    private MapNodePoint[] pathPoints;
    /**
     * The selected node, which is either null or one of the pathPoints objects. Lookups find its
     * slot with equals and fall back to slot 0 when no slot matches.
     */
    private MapNodePoint cursor;
    private MapRenderer mapFile;
    /**
     * Offset passed to MapRenderer.render; the constructor arguments set its X and Y.
     */
    private StatValues renderOffset;
    /**
     * Selected region, from 0 to 6. It picks the description label and the highlighted world icon,
     * and through the fixed mapping 0→3, 1→1, 2→2, 3→12, 4→13, 5→14, 6→37 it also picks the region
     * file and the server region id.
     */
    private int regionIndex;
    /**
     * False during the render pass that records nodes. paint sets it true once render returns, so
     * later drawItem calls place the cursor instead of recording.
     */
    private boolean mapLoaded = false;
    /**
     * Ensures that cursor placement and the region and detail requests in drawItem run only once
     * per loaded map.
     */
    private boolean nodesInitialized = false;
    /**
     * Set when switching to another region file. Once the new nodes are recorded, drawItem calls
     * openNode for focusMapId and clears this flag; while it is set, left and right moves skip the
     * neighbour search.
     */
    private boolean pendingReset = false;
    /**
     * 0 shows a region map with nodes and the destination list; 1 shows the world map of region
     * icons.
     */
    private int mode;
    /**
     * Name of the node whose details arrived in the last 15109 packet; it is passed along when
     * travelling.
     */
    private String selectedRegionName;
    /**
     * Rows of the destination list. Row 0 travels to the node's map, rows 1 to n are server
     * entries, and the last row returns to the world map. The list is null until a 15109 packet
     * fills it and is cleared before each new detail request.
     */
    private String[] pathNames = null;
    /**
     * Entry kind for each row; it sets the text colour and, together with pathIcons, the icon.
     */
    private byte[] pathTypes = null;
    /**
     * Icon kind for each row; the first and last rows get -1, which matches none of the icon
     * branches in draw.
     */
    private byte[] pathIcons = null;
    /**
     * Destination map id for each row; the last row keeps 0 because it never travels.
     */
    private int[] pathMapIds = null;
    /**
     * Arrival coordinates for each row, read as unsigned bytes (0 to 255); row 0 keeps 0 because
     * only rows 1 to n are filled.
     */
    private short[] targetXs = null;
    private short[] targetYs = null;
    /**
     * Half the height of the type-5 node icon. It is subtracted from both coordinates of every
     * node icon to centre the icon on its point.
     */
    private static int halfScreenHeight = ImageBank.getTest5Image().getHeight() / 2;
    /**
     * Each Animation works with the FrameData loaded beside it in reload; the selection, self and
     * teammate pairs mark the cursor, the player's node and the teammates' nodes.
     */
    private Animation selectAnim;
    private FrameData selectSprite;
    private Animation selfAnim;
    private FrameData selfSprite;
    private Animation teammateAnim;
    private FrameData teammateSprite;
    /**
     * The four effect pairs draw the map file's kind-4 items, one for each index 0 to 3 taken from
     * data[2].
     */
    private Animation effectAnim0;
    private FrameData effectSprite0;
    private Animation effectAnim3;
    private Animation effectAnim1;
    private Animation effectAnim2;
    private FrameData effectSprite1;
    private FrameData effectSprite2;
    private FrameData effectSprite3;
    /**
     * Map id that should receive the cursor after a region switch (through openNode) or after a
     * jump within the same region.
     */
    private int focusMapId;
    /**
     * reload clears this flag and every branch of the constructor sets it again; a successful
     * 15111 packet also sets it. World-mode drawing and hit tests require it to be true.
     */
    private boolean worldMapReady;
    /**
     * Map id from a successful 15111 packet. A node with this id is treated like the player's
     * current map when placing the self marker and the initial cursor.
     */
    private int locatedMapId;
    /**
     * Kind-4 items are drawn only while this is 0 or 1, and drawing one sets it to 1.
     */
    private int effectState;
    /**
     * Records whether each effect animation has had its index set, so setAnimIndex runs once
     * rather than on every frame.
     */
    private boolean effectStarted0;
    private boolean effectStarted1;
    private boolean effectStarted2;
    private boolean effectStarted3;
    /**
     * Marquee position of the selected row's over-wide label. Each key press and each update
     * resets it, so the text starts over.
     */
    private int scrollOffset;
    /**
     * One description label for each regionIndex value, shown in world mode.
     */
    private RichTextView[] panelLabels;
    private SpriteCollector linkCollector;
    /**
     * Cross-region links collected on the first paint. Each is a short[] where [1] is the source
     * node's map id, [2] the direction (1 for key 0, 0 for key 2, 2 for key 1, 3 for key 3), [3]
     * the target region file id and [4] the map id to focus there.
     */
    private Vector mapLinks;
    /**
     * Prompt menu built from a 20485 packet; it is dropped when its result comes back.
     */
    private ReviveMenu reviveMenu;
    /**
     * Kind, target id and text of the last 20485 prompt; onResult uses the kind and the id to
     * reply.
     */
    private int dialogTargetId;
    private byte dialogType;
    private String dialogText;
    /**
     * Scrollable destination list, whose rows are drawn by this object's draw.
     */
    private ScrollList4 pathList;
    /**
     * True while a press that began inside the map bounds is still being followed.
     */
    private boolean touchActive;

    static {
        MapNodePoint[] regionPoints = {new MapNodePoint((short)144, (short)71), new MapNodePoint((short)144, (short)130), new MapNodePoint((short)189, (short)167)};
        String[] regionNames = {"神圣帝国", "自由同盟", "部族联盟"};
    }

    /**
     * Picks the region file from the player's current map id. If the map is in no known range, it
     * opens the world map and asks the server which region the map belongs to.
     */
    public WorldMapView(short offsetX, short offsetY) {
        // Clears the image caches before this screen loads its sprites.
        ImageBank.releaseItemCache();
        ImageBank.clearCachedImages();
        ImageBank.clearTestImages();
        reload();
        // regionId stays 0 when no range matches, which selects the world-map branch. For example,
        // map 50 lies in 49–82 and is neither 76 nor 77, so it gets region 2, while map 206 is
        // excluded from region 12's 197–207 range and lands in region 14.
        int regionId = 0;
        short mapId = GameLoop.getContext().getMapId();
        // Branch order matters: maps 76 and 77 are claimed by region 1 before region 2's 49–82
        // range is tested.
        if(mapId <= 38 && mapId >= 1) {
            regionId = 1;
        }
        else if(mapId == 43 || mapId == 76 || mapId == 77 || mapId == 141 || mapId == 142 || mapId == 143) {
            regionId = 1;
        }
        else if(mapId <= 82 && mapId >= 49 && mapId != 76 && mapId != 77) {
            regionId = 2;
        }
        else if(mapId <= 131 && mapId >= 100 || mapId == 140 || mapId == 177 || mapId == 179 || mapId == 211) {
            regionId = 3;
        }
        else if(mapId <= 153 && mapId >= 144 || mapId <= 168 && mapId >= 164 || (mapId <= 207 && mapId >= 197 && mapId != 206 || mapId == 212 || mapId == 265)) {
            regionId = 12;
        }
        else if(mapId <= 159 && mapId >= 154) {
            regionId = 13;
        }
        else if(mapId <= 178 && mapId >= 173 || (mapId <= 182 && mapId >= 180 || (mapId <= 195 && mapId >= 187 || (mapId == 206 || mapId == 213)))) {
            regionId = 14;
        }
        else if(mapId >= 266 && mapId <= 271) {
            regionId = 37;
        }

        // Each region id loads the file of the same number and sets the regionIndex used by the
        // rest of the class; region 3 maps to index 0.
        switch(regionId) {
            case 1: {
                this.mapFile = new MapRenderer("1.mf");
                this.regionIndex = 1;
                this.worldMapReady = true;
                break;
            }
            case 2: {
                this.regionIndex = 2;
                this.mapFile = new MapRenderer("2.mf");
                this.worldMapReady = true;
                break;
            }
            case 3: {
                this.regionIndex = 0;
                this.mapFile = new MapRenderer("3.mf");
                this.worldMapReady = true;
                break;
            }
            case 12: {
                this.regionIndex = 3;
                this.mapFile = new MapRenderer("12.mf");
                this.worldMapReady = true;
                break;
            }
            case 13: {
                this.regionIndex = 4;
                this.mapFile = new MapRenderer("13.mf");
                this.worldMapReady = true;
                break;
            }
            case 14: {
                this.regionIndex = 5;
                this.mapFile = new MapRenderer("14.mf");
                this.worldMapReady = true;
                break;
            }
            case 37: {
                this.regionIndex = 6;
                this.mapFile = new MapRenderer("37.mf");
                this.worldMapReady = true;
                break;
            }
            // The 15111 reply to this request sets regionIndex and locatedMapId.
            default: {
                Navigator.requestWorldMap(GameLoop.getContext().getMapId());
                this.worldMapReady = true;
                this.mode = 1;
                this.lastSelectedNode = 0;
                this.pathNames = null;
                this.pathTypes = null;
                this.pathPoints = null;
                this.cursor = null;
                // Fresh node arrays ensure the region anchors recorded from 0.mf start at slot 0.
                this.nodeTypes = new int[this.capacity];
                this.nodeMapIds = new int[this.capacity];
                this.pathPoints = new MapNodePoint[this.capacity];
                this.mapFile = new MapRenderer("0.mf");
                break;
            }
        }

        // The first paint needs both renderOffset and linkCollector.
        this.renderOffset = new StatValues();
        this.renderOffset.setOffsetX(offsetX);
        this.renderOffset.setOffsetY(offsetY);
        this.linkCollector = new SpriteCollector();
    }

    /**
     * Builds seven description labels that share one rectangle, plus the destination list. It must
     * run before any key, paint or packet handling that touches panelLabels or pathList.
     */
    public final void initButtons(int x, int y, int width, int height) {
        this.panelLabels = new RichTextView[7];
        for(int i = 0; i < this.panelLabels.length; ++i) {
            this.panelLabels[i] = new RichTextView("", ((short)x), ((short)y), ((short)width), ((short)height), false, true);
        }

        // The label at index i is the one shown while regionIndex is i.
        this.panelLabels[0].addColoredText("部族联盟:<br>北方部族联盟的领地，部族玩家1-40级活动区域<br>主要城镇：<br>巨木城 (1-20)<br>霜掌部族 (21-30)<br>霜刃部族 (31-35)<br>副本：<br>蛮牙密室 (17-25)<br>维拉尔墓穴 (33-44)", 0xFF00);
        this.panelLabels[1].addColoredText("神圣帝国：<br>大陆中部神圣帝国领土，神圣帝国玩家1-40级活动区域<br>主要城镇：<br>阳光城 (1-20)<br>光明城 (21-30)<br>图萨镇 (31-38)<br>副本：<br>鲜血矿洞 (17-25)<br>静寂之塔 (33-44)", 0xFF00);
        this.panelLabels[2].addColoredText("自由同盟:<br>南部自由同盟的领地，自由同盟玩家1-40级活动区域<br>主要城镇<br>贸易港 (1-20)<br>锻炉堡 (21-30)<br>副本：<br>鹰嘴山谷 (17-25)", 0xFF00);
        this.panelLabels[3].addColoredText("魔兽森林:<br>魔兽泛滥的西部大陆，各阵营玩家40-60级阶段的主要活动区域<br>主要城镇<br>克雷营地:(41-47)<br>副本：<br>丧尸塔地宫(46-48)<br>帕拉农神庙(55-57)<br>黑暗地牢(57-59)<br>末日火山(59-60)", 0xFF00);
        this.panelLabels[4].addColoredText("阳光海岸:<br>大陆西南部的海岸地带，各阵营玩家43-46级阶段的主要活动区域<br>主要城镇<br>拉克兹聚落 (43-45)<br>副本：<br>青春泉地道 (45)", 0xFF00);
        this.panelLabels[5].addColoredText("冻原古道:<br>从古至今未曾中断的商道终点所在，各阵营玩家48-53级阶段的主要活动区域<br>主要城镇<br>伊萨村 (48-51)<br>远征军营地 (52-55)<br>副本：<br>冰之岛神殿 (50-51)<br>帕拉农神庙(55-57)", 0xFF00);
        this.panelLabels[6].addColoredText("失落世界:<br>谜一般的世界，海贼们的天堂，各阵营玩家60-70级阶段的主要活动区域<br>主要城镇<br>阳光海岸 (60-70)<br>副本：<br>蓝水晶矿洞 (61-62)<br>无名海贼墓穴(63-64)<br>火山监狱 (65)<br>无限试炼 (65)", 0xFF00);
        // The list draws its rows through this object's draw and reports cursor moves back to it.
        this.pathList = new ScrollList4(x, y, width, height, 2, this);
        this.pathList.setCursorListener(this);
    }

    /**
     * Resets node storage and the mode to an empty region map, then loads the marker and effect
     * animations.
     */
    public final void reload() {
        this.worldMapReady = false;
        // capacity and nodeCount both start at 50, so the first searches scan every slot up to the
        // first empty one.
        this.capacity = 50;
        this.nodeCount = 50;
        this.teammateFlags = new boolean[this.capacity];
        this.nodeMapIds = new int[this.capacity];
        this.nodeTypes = new int[this.capacity];
        this.pathPoints = new MapNodePoint[this.capacity];
        this.mode = 0;
        this.mapLoaded = false;
        this.lastSelectedNode = 0;
        this.pathNames = null;
        this.pathTypes = null;
        this.nodesInitialized = false;
        this.effectStarted0 = false;
        this.effectStarted1 = false;
        // Loads the same effect file separately for each of the four effect slots, and each slot
        // gets its own Animation.
        this.selectSprite = TextUtil.loadAnimation("test/selected/select.bin");
        this.selfSprite = TextUtil.loadAnimation("test/selected/self.bin");
        this.teammateSprite = TextUtil.loadAnimation("test/selected/teammate.bin");
        this.effectSprite0 = TextUtil.loadAnimation("test/15.bin");
        this.effectSprite3 = TextUtil.loadAnimation("test/15.bin");
        this.effectSprite1 = TextUtil.loadAnimation("test/15.bin");
        this.effectSprite2 = TextUtil.loadAnimation("test/15.bin");
        this.selectAnim = new Animation(true);
        this.selfAnim = new Animation(true);
        this.teammateAnim = new Animation(true);
        this.effectAnim0 = new Animation(true);
        this.effectAnim3 = new Animation(true);
        this.effectAnim1 = new Animation(true);
        this.effectAnim2 = new Animation(true);
    }

    /**
     * Dispatches keys: -22 leaves, 0 to 3 move within the map or between regions, and 5 confirms.
     * scrollOffset is reset first so the marquee of the selected row starts over.
     */
    public final void onKey(int key) {
        this.scrollOffset = 0;
        switch(key) {
            case -22: {
                if(this.mode == 0) {
                    // Leaving works the same in both modes: the map scene is set back to state 0.
                    ActionController.getMapScene().setState(0);
                }
                else if(this.mode == 1) {
                    ActionController.getMapScene().setState(0);
                }

                return;
            }
            case 0: {
                // In world mode, key 0 steps the region index down and wraps 3 to 5 and 0 to 6, so
                // repeated presses go 2→1→0→6→5→4→3→5.
                if(this.mode == 1) {
                    for(int i = 0; i < 3; ++i) {
                        this.panelLabels[i].pixelOffset = -22;
                    }

                    if(this.regionIndex == 3) {
                        this.regionIndex = 5;
                        return;
                    }
                    else if(this.regionIndex == 0) {
                        this.regionIndex = 6;
                        return;
                    }
                    else {
                        --this.regionIndex;
                        return;
                    }
                }
                else if(this.mode == 0) {
                    // Finds the cursor's slot; if the cursor matches no slot, slot 0's map id is
                    // used below.
                    int selectedIndex = 0;
                    for(int i = 0; i < this.nodeCount; ++i) {
                        if(this.cursor.equals(this.pathPoints[i])) {
                            selectedIndex = i;
                            break;
                        }
                    }

                    // A collected direction-1 link from this node takes priority: it switches to
                    // the linked region file and queues the linked map for focus once the new
                    // nodes are recorded.
                    if(this.mapLinks != null) {
                        for(int i = 0; i < this.mapLinks.size(); ++i) {
                            short[] link = ((short[])this.mapLinks.elementAt(i));
                            if(link[2] == 1 && ((int)link[1]) == this.nodeMapIds[selectedIndex]) {
                                // resetForRegionSwitch must run before the new file is set, so the
                                // next render records nodes from slot 0 and then opens focusMapId.
                                this.resetForRegionSwitch();
                                this.mapFile = new MapRenderer(new StringBuffer(String.valueOf(((int)link[3]))).append(".mf").toString());
                                this.mapLoaded = false;
                                this.regionIndex = regionIndexFor(((int)link[3]));
                                this.focusMapId = ((int)link[4]);
                                return;
                            }
                        }
                    }

                    // Fixed crossings: maps 15 and 78 lead into region file 3, while maps 33 and 6
                    // jump to another node in the same region without reloading.
                    if(this.nodeMapIds[selectedIndex] == 15) {
                        this.resetForRegionSwitch();
                        this.regionIndex = 0;
                        this.mapLoaded = false;
                        this.mapFile = new MapRenderer("3.mf");
                        this.focusMapId = 122;
                        return;
                    }
                    else if(this.nodeMapIds[selectedIndex] == 78) {
                        this.resetForRegionSwitch();
                        this.regionIndex = 0;
                        this.mapLoaded = false;
                        this.mapFile = new MapRenderer("3.mf");
                        this.focusMapId = 126;
                        return;
                    }
                    else if(this.nodeMapIds[selectedIndex] == 33) {
                        // For a jump within the region, the nodes are already recorded, so
                        // openNode can move the cursor immediately.
                        this.focusMapId = 30;
                        this.openNode();
                        return;
                    }
                    else if(this.nodeMapIds[selectedIndex] == 6) {
                        this.focusMapId = 33;
                        this.openNode();
                        return;
                    }

                    // The cursor moves only once nodes have been recorded; before that it stays
                    // where it is.
                    if(this.mapLoaded) {
                        this.cursor = this.findNearestUp(this.cursor);
                    }

                    // Drops the old list, so draw shows nothing until the new 15109 reply arrives.
                    this.pathNames = null;
                    this.pathTypes = null;

                    // Looks the slot up again because findNearestUp may have moved the cursor.
                    int targetIndex = 0;
                    for(int i = 0; i < this.nodeCount; ++i) {
                        if(this.cursor.equals(this.pathPoints[i])) {
                            targetIndex = i;
                            break;
                        }
                    }

                    // Requests the destination list for the node that is now under the cursor.
                    Navigator.requestMapDetail(this.nodeMapIds[targetIndex]);
                    return;
                }

                return;
            }
            case 1: {
                this.enterUpNode();
                return;
            }
            case 2: {
                this.enterNextNode();
                return;
            }
            case 3: {
                this.enterDownNode();
                return;
            }
            case 5: {
                this.travelToCity();
                return;
            }
        }

    }

    /**
     * Confirms the current choice. In world mode it opens the selected region's file; in region
     * mode it acts on the selected destination list row.
     */
    public final void travelToCity() {
        // Clears node state so the next render of the region file records its nodes afresh. No
        // focus is queued, so the cursor lands on the player's node if the region has one, and on
        // slot 0 otherwise.
        if(this.mode == 1) {
            this.mode = 0;
            this.mapLoaded = false;
            this.lastSelectedNode = 0;
            this.pathNames = null;
            this.pathTypes = null;
            this.nodesInitialized = false;
            this.pathPoints = new MapNodePoint[this.capacity];
            this.effectStarted0 = false;
            this.effectStarted1 = false;
            // regionIndex maps back to its file: 0→3.mf, 1→1.mf, 2→2.mf, 3→12.mf, 4→13.mf,
            // 5→14.mf, 6→37.mf.
            if(this.regionIndex == 0) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("3.mf");
                return;
            }
            else if(this.regionIndex == 1) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("1.mf");
                return;
            }
            else if(this.regionIndex == 2) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("2.mf");
                return;
            }
            else if(this.regionIndex == 5) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("14.mf");
                return;
            }
            else if(this.regionIndex == 3) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("12.mf");
                return;
            }
            else if(this.regionIndex == 4) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("13.mf");
                return;
            }
            else if(this.regionIndex == 6) {
                this.nodeNames = null;
                this.mapFile = new MapRenderer("37.mf");
                return;
            }

            return;
        }

        // There is nothing to act on until a 15109 reply has filled the list.
        if(this.pathNames == null) {
            return;
        }

        // The last row returns to the world map by loading 0.mf with fresh node arrays. For
        // example, with 3 server entries the list has 5 rows and this is row 4.
        if(this.pathList.getCursor() == this.pathNames.length - 1) {
            for(int i = 0; i < 3; ++i) {
                this.panelLabels[i].pixelOffset = -22;
            }

            this.mode = 1;
            this.lastSelectedNode = 0;
            this.pathNames = null;
            this.pathTypes = null;
            this.pathPoints = null;
            this.cursor = null;
            this.nodeTypes = new int[this.capacity];
            this.nodeMapIds = new int[this.capacity];
            this.pathPoints = new MapNodePoint[this.capacity];
            this.mapFile = new MapRenderer("0.mf");
            this.mapLoaded = false;
            return;
        }

        // Row 0 only shows a message when the player already stands on that map. Any other row,
        // including row 0 for a different map, closes the screen and travels.
        if(this.pathList.getCursor() == 0 && GameLoop.getContext().getMapId() == this.pathMapIds[this.pathList.getCursor()]) {
            PanelRegistry.getCanvas().showMessage("您已经位于该地图");
            return;
        }

        ActionController.getMapScene().setState(0);
        // The row's map id, arrival coordinates and the detailed node's name are passed to the
        // travel call.
        UiHelper.navigateOrBlock(((short)this.pathMapIds[this.pathList.getCursor()]), this.targetXs[this.pathList.getCursor()], this.targetYs[this.pathList.getCursor()], this.selectedRegionName, null);
    }

    /**
     * Teleporting is refused with a message in world mode; otherwise the request goes to the
     * server.
     */
    public final void onTravelRequest() {
        if(this.mode == 1) {
            PanelRegistry.getCanvas().showMessage("世界地图无法使用传送功能");
            return;
        }

        Navigator.requestTeleport();
    }

    // Maps a region map file id to the world map region index
    private static int regionIndexFor(int regionId) {
        // Unlisted ids fall back to 0, the index used for file 3. For example, id 12 gives 3 and
        // id 37 gives 6.
        int index = 0;
        switch(regionId) {
            case 1: {
                index = 1;
                break;
            }
            case 2: {
                index = 2;
                break;
            }
            case 3: {
                index = 0;
                break;
            }
            case 12: {
                index = 3;
                break;
            }
            case 13: {
                index = 4;
                break;
            }
            case 14: {
                index = 5;
                break;
            }
            case 37: {
                index = 6;
                break;
            }
        }

        return index;
    }

    /**
     * Handles key 2. In world mode it steps the region index up; otherwise it moves the cursor
     * downward, checking direction-0 links and fixed crossings first.
     */
    private void enterNextNode() {
        if(this.mode == 1) {
            for(int i = 0; i < 3; ++i) {
                this.panelLabels[i].pixelOffset = -22;
            }

            // Wraps 5 to 3 and 6 to 0, so repeated presses from 0 go 0→1→2→3→4→5→3.
            if(this.regionIndex == 5) {
                this.regionIndex = 3;
                return;
            }
            else if(this.regionIndex == 6) {
                this.regionIndex = 0;
                return;
            }
            else {
                ++this.regionIndex;
                return;
            }
        }

        if(this.mode == 0) {
            int selectedIndex = 0;

            for(int i = 0; i < this.nodeCount; ++i) {
                if(this.cursor.equals(this.pathPoints[i])) {
                    selectedIndex = i;
                    break;
                }
            }

            // A direction-0 link from the current node takes priority over the fixed crossings
            // below.
            if(this.mapLinks != null) {
                for(int i = 0; i < this.mapLinks.size(); ++i) {
                    short[] link = ((short[])this.mapLinks.elementAt(i));
                    if(link[2] == 0 && ((int)link[1]) == this.nodeMapIds[selectedIndex]) {
                        this.resetForRegionSwitch();
                        this.mapFile = new MapRenderer(new StringBuffer(String.valueOf(((int)link[3]))).append(".mf").toString());
                        this.mapLoaded = false;
                        this.regionIndex = regionIndexFor(((int)link[3]));
                        this.focusMapId = ((int)link[4]);
                        return;
                    }
                }
            }

            // Maps 122 and 126 lead back to region files 1 and 2 and focus maps 15 and 78,
            // reversing key 0's crossings from those maps.
            if(this.nodeMapIds[selectedIndex] == 122) {
                this.resetForRegionSwitch();
                this.mapFile = new MapRenderer("1.mf");
                this.mapLoaded = false;
                this.regionIndex = 1;
                this.focusMapId = 15;
                return;
            }
            else if(this.nodeMapIds[selectedIndex] == 126) {
                this.resetForRegionSwitch();
                this.regionIndex = 2;
                this.mapFile = new MapRenderer("2.mf");
                this.mapLoaded = false;
                this.focusMapId = 78;
                return;
            }
            else if(this.nodeMapIds[selectedIndex] == 31) {
                this.focusMapId = 11;
                this.openNode();
                return;
            }
            else if(this.nodeMapIds[selectedIndex] == 34) {
                this.focusMapId = 30;
                this.openNode();
                return;
            }
            else if(this.nodeMapIds[selectedIndex] == 33) {
                this.focusMapId = 6;
                this.openNode();
                return;
            }

            // findNearestDown prefers nodes directly below, that is, with the same x.
            if(this.mapLoaded) {
                this.cursor = this.findNearestDown(this.cursor);
            }

            this.pathNames = null;
            this.pathTypes = null;

            int targetIndex = 0;
            for(int i = 0; i < this.nodeCount; ++i) {
                if(this.cursor.equals(this.pathPoints[i])) {
                    targetIndex = i;
                    break;
                }
            }

            Navigator.requestMapDetail(this.nodeMapIds[targetIndex]);
            return;
        }
    }

    /**
     * Handles key 1. In world mode it moves between regions (0→5, 1→3, 2→4, 6→0, others
     * unchanged); otherwise it moves the cursor left using direction-2 links, fixed crossings and
     * findNearestLeft.
     */
    private void enterUpNode() {
        if(this.mode == 1) {
            if(this.regionIndex == 0) {
                this.regionIndex = 5;
                return;
            }
            else if(this.regionIndex == 1) {
                this.regionIndex = 3;
                return;
            }
            else if(this.regionIndex == 2) {
                this.regionIndex = 4;
                return;
            }
            else if(this.regionIndex == 6) {
                this.regionIndex = 0;
                return;
            }
        }
        else {
            if(this.mode == 0) {
                int selectedIndex = 0;
                for(int i = 0; i < this.nodeCount; ++i) {
                    if(this.cursor.equals(this.pathPoints[i])) {
                        selectedIndex = i;
                        break;
                    }
                }

                if(this.mapLinks != null) {
                    for(int i = 0; i < this.mapLinks.size(); ++i) {
                        short[] link = ((short[])this.mapLinks.elementAt(i));
                        if(link[2] == 2 && ((int)link[1]) == this.nodeMapIds[selectedIndex]) {
                            this.resetForRegionSwitch();
                            this.mapFile = new MapRenderer(new StringBuffer(String.valueOf(((int)link[3]))).append(".mf").toString());
                            this.mapLoaded = false;
                            this.regionIndex = regionIndexFor(((int)link[3]));
                            this.focusMapId = ((int)link[4]);
                            return;
                        }
                    }
                }

                // Map 75 crosses into region file 1 and focuses 76; key 3 from 76 is the reverse,
                // going into file 2 and focusing 75.
                if(this.nodeMapIds[selectedIndex] == 75) {
                    this.resetForRegionSwitch();
                    this.mapLoaded = false;
                    this.mapFile = new MapRenderer("1.mf");
                    this.regionIndex = 1;
                    this.focusMapId = 76;
                    return;
                }
                // Jumps within the same region: 11 to 10 and 30 to 11.
                if(this.nodeMapIds[selectedIndex] == 11) {
                    this.focusMapId = 10;
                    this.openNode();
                    return;
                }
                else if(this.nodeMapIds[selectedIndex] == 30) {
                    this.focusMapId = 11;
                    this.openNode();
                    return;
                }

                // The search is skipped until a pending region switch has placed its cursor, and
                // also before nodes are loaded.
                if(!this.pendingReset && this.mapLoaded) {
                    this.cursor = this.findNearestLeft(this.cursor);
                }

                this.pathNames = null;
                this.pathTypes = null;

                int targetIndex = 0;
                for(int i = 0; i < this.nodeCount; ++i) {
                    if(this.cursor.equals(this.pathPoints[i])) {
                        targetIndex = i;
                        break;
                    }
                }

                Navigator.requestMapDetail(this.nodeMapIds[targetIndex]);
            }
        }
    }

    /**
     * Handles key 3. In world mode it moves 3→1, 4→2, 5→0 and 0→6 (others unchanged); otherwise it
     * moves the cursor right using direction-3 links, fixed crossings and findNearestRight.
     */
    private void enterDownNode() {
        if(this.mode == 1) {
            if(this.regionIndex == 3) {
                this.regionIndex = 1;
                return;
            }
            else if(this.regionIndex == 4) {
                this.regionIndex = 2;
                return;
            }
            else if(this.regionIndex == 5) {
                this.regionIndex = 0;
                return;
            }
            else if(this.regionIndex == 0) {
                this.regionIndex = 6;
                return;
            }
        }
        else {
            if(this.mode == 0) {
                int selectedIndex = 0;
                for(int i = 0; i < this.nodeCount; ++i) {
                    if(this.cursor.equals(this.pathPoints[i])) {
                        selectedIndex = i;
                        break;
                    }
                }

                if(this.mapLinks != null) {
                    for(int i = 0; i < this.mapLinks.size(); ++i) {
                        short[] link = ((short[])this.mapLinks.elementAt(i));
                        if(link[2] == 3 && ((int)link[1]) == this.nodeMapIds[selectedIndex]) {
                            this.resetForRegionSwitch();
                            this.mapFile = new MapRenderer(new StringBuffer(String.valueOf(((int)link[3]))).append(".mf").toString());
                            this.mapLoaded = false;
                            this.regionIndex = regionIndexFor(((int)link[3]));
                            this.focusMapId = ((int)link[4]);
                            return;
                        }
                    }
                }

                // Map 76 crosses into region file 2 and focuses 75; map 31 jumps to 34 within the
                // same region.
                if(this.nodeMapIds[selectedIndex] == 76) {
                    this.resetForRegionSwitch();
                    this.regionIndex = 2;
                    this.mapLoaded = false;
                    this.mapFile = new MapRenderer("2.mf");
                    this.focusMapId = 75;
                    return;
                }
                if(this.nodeMapIds[selectedIndex] == 31) {
                    this.focusMapId = 34;
                    this.openNode();
                    return;
                }

                if(!this.pendingReset && this.mapLoaded) {
                    this.cursor = this.findNearestRight(this.cursor);
                }

                this.pathNames = null;
                this.pathTypes = null;

                int targetIndex = 0;
                for(int i = 0; i < this.nodeCount; ++i) {
                    if(this.cursor.equals(this.pathPoints[i])) {
                        targetIndex = i;
                        break;
                    }
                }

                Navigator.requestMapDetail(this.nodeMapIds[targetIndex]);
            }
        }
    }

    /**
     * Prepares to load another region file: the next render records nodes from slot 0 into a fresh
     * pathPoints, and pendingReset then makes drawItem open focusMapId. Callers set mapFile,
     * regionIndex and focusMapId afterwards. nodeMapIds and nodeTypes keep their old values until
     * the new recording overwrites them.
     */
    private void resetForRegionSwitch() {
        this.pendingReset = true;
        this.mapLoaded = false;
        this.lastSelectedNode = 0;
        this.pathNames = null;
        this.pathTypes = null;
        this.nodesInitialized = false;
        this.pathPoints = new MapNodePoint[this.capacity];
        this.effectStarted0 = false;
        this.effectStarted1 = false;
    }

    /**
     * Draws the region view or the world view, then the destination list. In world mode it returns
     * right after the description panel, so the list is not drawn there.
     */
    public final void paintMap(Graphics g, int x, int y, int width, int height) {
        if(this.mode == 1 && this.worldMapReady) {
            SessionState.getInstance().setChannel(408);
            // Region icons are drawn at fixed offsets from the anchors recorded from 0.mf; slot
            // 2's icon sits 35 px to the left instead of 30.
            g.drawImage(ImageBank.getTest11Image(), this.pathPoints[0].getX() - 30, this.pathPoints[0].getY() - 15, 20);
            g.drawImage(ImageBank.getTest21Image(), this.pathPoints[1].getX() - 30, this.pathPoints[1].getY() - 15, 20);
            g.drawImage(ImageBank.getTest31Image(), this.pathPoints[2].getX() - 35, this.pathPoints[2].getY() - 15, 20);

            g.drawImage(ImageBank.getTest141Image(), this.pathPoints[3].getX() - 30, this.pathPoints[3].getY() - 15, 20);
            g.drawImage(ImageBank.getTest121Image(), this.pathPoints[4].getX() - 30, this.pathPoints[4].getY() - 15, 20);
            g.drawImage(ImageBank.getTest131Image(), this.pathPoints[5].getX() - 30, this.pathPoints[5].getY() - 15, 20);
            g.drawImage(ImageBank.getTest371Image(), this.pathPoints[6].getX() - 30, this.pathPoints[6].getY() - 15, 20);

            // A second image drawn over the selected region's icon highlights it. The
            // slot-to-index mapping matches selectRegionAt: slot 2 is index 0, slot 0 is 1, slot 1
            // is 2, slot 4 is 3, slot 5 is 4, slot 3 is 5 and slot 6 is 6.
            if(this.regionIndex == 0) {
                g.drawImage(ImageBank.getTest32Image(), this.pathPoints[2].getX() - 35, this.pathPoints[2].getY() - 15, 20);
            }
            else if(this.regionIndex == 1) {
                g.drawImage(ImageBank.getTest12Image(), this.pathPoints[0].getX() - 30, this.pathPoints[0].getY() - 15, 20);
            }
            else if(this.regionIndex == 2) {
                g.drawImage(ImageBank.getTest22Image(), this.pathPoints[1].getX() - 30, this.pathPoints[1].getY() - 15, 20);
            }

            if(this.regionIndex == 5) {
                g.drawImage(ImageBank.getTest142Image(), this.pathPoints[3].getX() - 30, this.pathPoints[3].getY() - 15, 20);
            }
            else if(this.regionIndex == 3) {
                g.drawImage(ImageBank.getTest122Image(), this.pathPoints[4].getX() - 30, this.pathPoints[4].getY() - 15, 20);
            }
            else if(this.regionIndex == 4) {
                g.drawImage(ImageBank.getTest132Image(), this.pathPoints[5].getX() - 30, this.pathPoints[5].getY() - 15, 20);
            }
            else if(this.regionIndex == 6) {
                g.drawImage(ImageBank.getTest372Image(), this.pathPoints[6].getX() - 30, this.pathPoints[6].getY() - 15, 20);
            }

            this.panelLabels[this.regionIndex].paint(g);
            return;
        }

        if(this.mode == 0) {
            if(this.mapLoaded) {
                // Stops at the first empty slot; node kinds outside 4 to 8 get no icon.
                for(int i = 0; i < this.pathPoints.length && this.pathPoints[i] != null; ++i) {
                    if(this.nodeTypes[i] == 4) {
                        g.drawImage(ImageBank.getTest4Image(), this.pathPoints[i].getX() - halfScreenHeight, this.pathPoints[i].getY() - halfScreenHeight, 20);
                    }
                    else if(this.nodeTypes[i] == 5) {
                        g.drawImage(ImageBank.getTest5Image(), this.pathPoints[i].getX() - halfScreenHeight, this.pathPoints[i].getY() - halfScreenHeight, 20);
                    }
                    else if(this.nodeTypes[i] == 6) {
                        g.drawImage(ImageBank.getTest6Image(), this.pathPoints[i].getX() - halfScreenHeight, this.pathPoints[i].getY() - halfScreenHeight, 20);
                    }
                    else if(this.nodeTypes[i] == 7) {
                        g.drawImage(ImageBank.getTest7Image(), this.pathPoints[i].getX() - halfScreenHeight, this.pathPoints[i].getY() - halfScreenHeight, 20);
                    }
                    else if(this.nodeTypes[i] == 8) {
                        g.drawImage(ImageBank.getTest8Image(), this.pathPoints[i].getX() - halfScreenHeight, this.pathPoints[i].getY() - halfScreenHeight, 20);
                    }
                }

                // Marks only the first node whose map is either the player's current map or the
                // one located by 15111.
                if(this.nodeMapIds != null) {
                    for(int i = 0; i < this.nodeCount; ++i) {
                        if(this.nodeMapIds[i] == GameLoop.getContext().getMapId() || this.nodeMapIds[i] == this.locatedMapId) {
                            if(this.pathPoints[i] != null) {
                                this.selfAnim.draw(g, ImageBank.getSelectedSelfImage(), this.selfSprite, this.pathPoints[i].getX(), this.pathPoints[i].getY());
                            }
                            break;
                        }
                    }
                }
            }

            if(this.cursor != null) {
                // Falls back to slot 0 when the cursor matches no slot.
                int cursorIndex = 0;
                for(int i = 0; i < this.nodeCount; ++i) {
                    if(this.pathPoints[i] != null && this.cursor.equals(this.pathPoints[i])) {
                        cursorIndex = i;
                        break;
                    }
                }

                // The name box sits below and to the right of the cursor. It flips left when it
                // would pass the screen width. For example, with cursor x 200, name width 50 and
                // screen width 240, 200+10+50 = 260 > 240, so boxX becomes 147 and textX 150.
                if(this.nodeNames != null && this.nodeNames[cursorIndex] != null) {
                    int boxWidth = g.getFont().stringWidth(this.nodeNames[cursorIndex]) + 7;
                    int boxHeight = g.getFont().getHeight() + 3;
                    int boxY = this.cursor.getY() + 3;
                    int textY = this.cursor.getY() + 5;
                    int boxX = this.cursor.getX() + 3;
                    int textX = this.cursor.getX() + 7;
                    if(this.cursor.getX() + 10 + g.getFont().stringWidth(this.nodeNames[cursorIndex]) > GameConfig.screenWidth) {
                        boxX = this.cursor.getX() - g.getFont().stringWidth(this.nodeNames[cursorIndex]) - 3;
                        textX = this.cursor.getX() - g.getFont().stringWidth(this.nodeNames[cursorIndex]);
                    }

                    // Flips the box up when its bottom passes 240. For example, cursor y 230 with
                    // font height 12 gives boxHeight 15 and boxY 233; since 248 > 240, the box
                    // moves up to 218 and the text to 220.
                    if(boxY + boxHeight > 240) {
                        boxY -= boxHeight;
                        textY -= boxHeight;
                    }

                    UiHelper.drawFrame(g, boxX, boxY, boxWidth, boxHeight, 1);
                    g.setColor(0xDE00);
                    g.drawString(this.nodeNames[cursorIndex], textX, textY, 20);
                }
            }
        }

        // The cursor and teammate markers are drawn after the name box, so they appear on top of
        // it.
        if(this.mode == 0) {
            this.selectAnim.draw(g, ImageBank.getSelectedSelectImage(), this.selectSprite, this.cursor.getX(), this.cursor.getY());
            for(int i = 0; i < this.nodeCount; ++i) {
                if(this.teammateFlags[i] && this.pathPoints[i] != null) {
                    this.teammateAnim.draw(g, ImageBank.getSelectedTeammateImage(), this.teammateSprite, this.pathPoints[i].getX(), this.pathPoints[i].getY());
                }
            }
        }

        this.pathList.paint(g);
    }

    /**
     * Renders the current map file with this object as the item callback; the first call also
     * collects the cross-region link table.
     */
    public final void paint(Graphics g) {
        if(this.mapLinks == null) {
            this.linkCollector.draw(g);
            this.mapLinks = this.linkCollector.getEntries();
        }

        this.mapFile.render(g, this, this.renderOffset);
        // Set only after render returns, so the whole first pass of drawItem calls records nodes
        // and the next pass places the cursor.
        this.mapLoaded = true;
    }

    /**
     * Returns the nearest node to the left of from, preferring nodes within 10 px vertically, and
     * returns from when nothing qualifies. Reaching an empty slot before nodeCount returns from at
     * once, dropping any candidate found so far. For example, from (100,50) with A(60,80),
     * B(80,55), C(40,52) in that order: A is taken at distance 2500, aligned B replaces it at 425,
     * and aligned C loses at 3604.
     */
    private MapNodePoint findNearestLeft(MapNodePoint from) {
        int found = 0;
        MapNodePoint best = from;
        int bestDistance = 0;
        for(int i = 0; i < this.nodeCount; ++i) {
            if(this.pathPoints[i] == null) {
                return from;
            }

            if(this.pathPoints[i].getX() < from.getX()) {
                short y = this.pathPoints[i].getY();
                short fromY = from.getY();
                short x = this.pathPoints[i].getX();
                short fromX = from.getX();
                // The first aligned node replaces any non-aligned choice; after that, only aligned
                // nodes compete on squared distance.
                if(Math.abs(y - fromY) <= 10 && found == 0) {
                    best = this.pathPoints[i];
                    found = 1;
                    bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                }
                else if(found == 0 || Math.abs(this.pathPoints[i].getY() - from.getY()) <= 10) {
                    // A bestDistance of 0 means there is no candidate yet; a real candidate cannot
                    // be at distance 0 because its x differs from from's.
                    if(bestDistance == 0) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                    else if(bestDistance > (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX)) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                }
            }
        }

        return best;
    }

    /**
     * Mirror of findNearestLeft for nodes with a larger x, using the same 10 px vertical tolerance
     * and the same empty-slot rule.
     */
    private MapNodePoint findNearestRight(MapNodePoint from) {
        int found = 0;
        MapNodePoint best = from;
        int bestDistance = 0;
        for(int i = 0; i < this.nodeCount; ++i) {
            if(this.pathPoints[i] == null) {
                return from;
            }

            if(this.pathPoints[i].getX() > from.getX()) {
                short y = this.pathPoints[i].getY();
                short fromY = from.getY();
                short x = this.pathPoints[i].getX();
                short fromX = from.getX();
                if(Math.abs(this.pathPoints[i].getY() - from.getY()) <= 10 && found == 0) {
                    best = this.pathPoints[i];
                    found = 1;
                    bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                }
                else if(found == 0 || Math.abs(this.pathPoints[i].getY() - from.getY()) <= 10) {
                    if(bestDistance == 0) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                    else if(bestDistance > (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX)) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                }
            }
        }

        return best;
    }

    /**
     * Like findNearestLeft, but for nodes above from, and only an exactly equal x counts as
     * aligned. For example, from (50,100): A(70,60) is taken at 400+1600 = 2000, then B(50,80) has
     * an equal x and replaces it at 400.
     */
    private MapNodePoint findNearestUp(MapNodePoint from) {
        int found = 0;
        MapNodePoint best = from;
        int bestDistance = 0;
        for(int i = 0; i < this.nodeCount; ++i) {
            if(this.pathPoints[i] == null) {
                return from;
            }

            if(this.pathPoints[i].getY() < from.getY()) {
                short y = this.pathPoints[i].getY();
                short fromY = from.getY();
                short x = this.pathPoints[i].getX();
                short fromX = from.getX();
                if(this.pathPoints[i].getX() == from.getX() && found == 0) {
                    best = this.pathPoints[i];
                    found = 1;
                    bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                }
                else if(found == 0 || this.pathPoints[i].getX() == from.getX()) {
                    if(bestDistance == 0) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                    else if(bestDistance > (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX)) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                }
            }
        }

        return best;
    }

    /**
     * Mirror of findNearestUp for nodes below from, that is, with a larger y.
     */
    private MapNodePoint findNearestDown(MapNodePoint from) {
        int found = 0;
        MapNodePoint best = from;
        int bestDistance = 0;
        for(int i = 0; i < this.nodeCount; ++i) {
            if(this.pathPoints[i] == null) {
                return from;
            }

            if(this.pathPoints[i].getY() > from.getY()) {
                short y = this.pathPoints[i].getY();
                short fromY = from.getY();
                short x = this.pathPoints[i].getX();
                short fromX = from.getX();
                if(this.pathPoints[i].getX() == from.getX() && found == 0) {
                    best = this.pathPoints[i];
                    found = 1;
                    bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                }
                else if(found == 0 || this.pathPoints[i].getX() == from.getX()) {
                    if(bestDistance == 0) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                    else if(bestDistance > (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX)) {
                        bestDistance = (y - fromY) * (y - fromY) + (x - fromX) * (x - fromX);
                        best = this.pathPoints[i];
                    }
                }
            }
        }

        return best;
    }

    /**
     * Handles this screen's server messages: 15107 node names and teammates, 15109 a node's
     * destination list, 15111 the located region, 20485 a prompt and 20487 the prompt's outcome.
     */
    public final void onPacket(PacketReader reader) {
        switch(reader.getMsgType()) {
            case 15107: {
                // The count replaces nodeCount for every later scan, and nodeNames and
                // teammateFlags are resized to it.
                this.nodeCount = reader.readShort();
                this.nodeNames = new String[this.nodeCount];
                this.teammateFlags = new boolean[this.nodeCount];
                for(int i = 0; i < this.nodeCount; ++i) {
                    String name = reader.readString();
                    int mapId = reader.readInt();
                    byte hasTeammate = reader.readByte();
                    // Stores the name in the slot whose recorded map id matches. An entry matching
                    // no slot is still read in full, which keeps the stream in step.
                    int j = 0;
                    while(j < this.nodeCount) {
                        if(this.nodeMapIds[j] != mapId) {
                            ++j;
                            continue;
                        }

                        this.nodeNames[j] = name;
                        if(hasTeammate == 1) {
                            this.teammateFlags[j] = true;
                        }

                        break;
                    }
                }

                return;
            }
            case 15109: {
                this.pathNames = null;
                this.pathTypes = null;
                int mapId = reader.readInt();
                short entryCount = reader.readShort();
                // The list has entryCount+2 rows: row 0 travels to the map, rows 1 to entryCount
                // come from the packet, and the final row returns to the world map. For example, 3
                // entries give 5 rows, with the world-map row at index 4.
                this.pathMapIds = new int[entryCount + 2];
                this.pathNames = new String[entryCount + 2];
                // Tells the list its row count and row height.
                this.pathList.rowAt(this.pathNames.length, TextUtil.font.getHeight());
                this.pathTypes = new byte[entryCount + 2];
                this.pathIcons = new byte[entryCount + 2];
                this.targetXs = new short[entryCount + 2];
                this.targetYs = new short[entryCount + 2];
                // Looks up the name of the detailed map's node for the travel call.
                for(int i = 0; i < this.nodeCount; ++i) {
                    if(this.nodeMapIds[i] == mapId) {
                        this.selectedRegionName = this.nodeNames[i];
                        break;
                    }
                }

                // Every field of each entry is read even when unused, so the stream stays aligned.
                for(int i = 1; i <= entryCount; ++i) {
                    byte type = reader.readByte();
                    byte icon = reader.readByte();
                    short level = reader.readShort();
                    byte rank = reader.readByte();
                    String name = reader.readString();
                    // Masking with 0xFF turns the signed byte into a coordinate from 0 to 255.
                    short targetX = ((short)((reader.readByte()) & 0xFF));
                    short targetY = ((short)((reader.readByte()) & 0xFF));
                    this.pathTypes[i] = type;
                    this.pathIcons[i] = icon;
                    this.pathNames[i] = name;
                    this.pathMapIds[i] = mapId;
                    this.targetXs[i] = targetX;
                    this.targetYs[i] = targetY;
                    // Kind-1 entries get a level suffix plus a rank word for ranks 1 to 4; other
                    // ranks add no word.
                    if(type == 1) {
                        this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append("  等级:").toString();
                        this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append(level).toString();
                        switch(rank) {
                            case 1: {
                                this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append(" 普通").toString();
                                break;
                            }
                            case 2: {
                                this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append(" 精英").toString();
                                break;
                            }
                            case 3: {
                                this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append(" 首领").toString();
                                break;
                            }
                            case 4: {
                                this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append(" 大首领").toString();
                                break;
                            }
                        }
                    }

                    // Kind-5 entries get a level suffix and a team suffix.
                    if(type == 5) {
                        this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append("  等级: ").toString();
                        this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append(level).toString();
                        this.pathNames[i] = new StringBuffer(String.valueOf(this.pathNames[i])).append("  队伍").toString();
                    }
                }

                // Both fixed rows get icon -1, so draw shows no icon for them; their pathTypes
                // stay 0, which gives them the kind-0 colour.
                this.pathNames[0] = "前往该地图";
                this.pathMapIds[0] = mapId;
                this.pathIcons[0] = -1;
                this.pathNames[entryCount + 1] = "前往世界地图";
                this.pathIcons[entryCount + 1] = -1;
                return;
            }
            case 15111: {
                // Only a zero status is applied. Known region ids map to indexes as regionIndexFor
                // maps them, but an unknown id leaves regionIndex unchanged.
                if(reader.getStatus() == 0) {
                    int regionId = reader.readInt();
                    this.locatedMapId = reader.readInt();
                    if(regionId == 3) {
                        this.regionIndex = 0;
                    }
                    else if(regionId == 2) {
                        this.regionIndex = 2;
                    }
                    else if(regionId == 1) {
                        this.regionIndex = 1;
                    }
                    else if(regionId == 12) {
                        this.regionIndex = 3;
                    }
                    else if(regionId == 13) {
                        this.regionIndex = 4;
                    }
                    else if(regionId == 14) {
                        this.regionIndex = 5;
                    }
                    else if(regionId == 37) {
                        this.regionIndex = 6;
                    }

                    this.worldMapReady = true;
                }

                break;
            }
            case 20485: {
                // The packet status carries the prompt kind; the menu reports the user's answer
                // back through onResult.
                this.dialogType = reader.getStatus();
                this.dialogTargetId = reader.readInt();
                this.dialogText = reader.readString();
                byte type = this.dialogType;
                MessageDialog message = new MessageDialog(this.dialogText, true, true);
                this.reviveMenu = new ReviveMenu(this, message, type);
                ActionController.getMapScene().dialogQueue.push(this.reviveMenu);
                return;
            }
            case 20487: {
                MapScene.hideMessage();
                // A nonzero status shows the server's message; zero returns the map scene to state
                // 0.
                if(reader.getStatus() != 0) {
                    PanelRegistry.getCanvas().showMessage(reader.readString());
                    return;
                }

                ActionController.getMapScene().setState(0);
                return;
            }
        }
    }

    /**
     * Releases the lists, node arrays, most of the animations, the map file and the offset, and
     * clears the shared test images.
     */
    @Override
    public final void onPause() {
        ImageBank.clearTestImages();
        this.pathNames = null;
        this.pathTypes = null;
        this.pathIcons = null;
        this.pathMapIds = null;
        this.targetXs = null;
        this.targetYs = null;
        this.nodeMapIds = null;
        this.teammateFlags = null;
        this.nodeTypes = null;
        this.nodeNames = null;
        this.pathPoints = null;
        this.selectAnim = null;
        this.selectSprite = null;
        this.selfAnim = null;
        this.selfSprite = null;
        this.teammateAnim = null;
        this.teammateSprite = null;
        this.effectAnim0 = null;
        this.effectSprite0 = null;
        this.effectAnim3 = null;
        this.effectSprite3 = null;
        this.mapFile = null;
        this.renderOffset = null;
    }

    /**
     * Called by MapRenderer for each map item. Items whose data[0] is 4 are effect animations;
     * every other item is a node, recorded while mapLoaded is false and, on the first pass after
     * that, used to place the cursor and request region and node data.
     */
    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] data) {
        if(data[0] == 4) {
            // data[2] selects one of four effect slots and also serves as that slot's animation
            // index.
            switch(data[2]) {
                case 0: {
                    if(this.effectState != 0 && this.effectState != 1) {
                        return;
                    }

                    if(!this.effectStarted0) {
                        this.effectAnim0.setAnimIndex(((byte)data[2]));
                        this.effectStarted0 = true;
                    }

                    this.effectAnim0.draw(g, ImageBank.getTest15Image(), this.effectSprite0, (x + offsetX), (y + offsetY));
                    // Resets the clip to the whole screen before the next item is drawn.
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    this.effectState = 1;
                    return;
                }
                case 1: {
                    if(this.effectState != 0 && this.effectState != 1) {
                        return;
                    }

                    if(!this.effectStarted1) {
                        this.effectAnim1.setAnimIndex(((byte)data[2]));
                        this.effectStarted1 = true;
                    }

                    this.effectAnim1.draw(g, ImageBank.getTest15Image(), this.effectSprite1, (x + offsetX), (y + offsetY));
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    this.effectState = 1;
                    return;
                }
                case 2: {
                    if(this.effectState != 0 && this.effectState != 1) {
                        return;
                    }

                    if(!this.effectStarted2) {
                        this.effectAnim2.setAnimIndex(((byte)data[2]));
                        this.effectStarted2 = true;
                    }

                    this.effectAnim2.draw(g, ImageBank.getTest15Image(), this.effectSprite2, (x + offsetX), (y + offsetY));
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    this.effectState = 1;
                    return;
                }
                case 3: {
                    if(this.effectState != 0 && this.effectState != 1) {
                        return;
                    }

                    if(!this.effectStarted3) {
                        this.effectAnim3.setAnimIndex(((byte)data[2]));
                        this.effectStarted3 = true;
                    }

                    this.effectAnim3.draw(g, ImageBank.getTest15Image(), this.effectSprite3, (x + offsetX), (y + offsetY));
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    this.effectState = 1;
                    break;
                }
            }

            return;
        }

        // Recording pass: each node goes into the next slot at its item position plus the offset,
        // with its kind from data[1] and its map id from data[2]. For example, three node items
        // fill slots 0 to 2 and leave lastSelectedNode at 3. The cursor stays on slot 0 until
        // placement runs.
        if(!this.mapLoaded) {
            this.pathPoints[this.lastSelectedNode] = new MapNodePoint(x + offsetX, y + offsetY);
            this.nodeTypes[this.lastSelectedNode] = data[1];
            this.nodeMapIds[this.lastSelectedNode] = data[2];
            ++this.lastSelectedNode;
            this.cursor = this.pathPoints[0];
            return;
        }

        this.mapLoaded = true;
        // Runs once per loaded map, on the first node callback after paint has marked the map as
        // loaded.
        if(!this.nodesInitialized) {
            // Puts the cursor on the player's node if this map contains it.
            for(int i = 0; i < this.lastSelectedNode; ++i) {
                if(this.nodeMapIds[i] == GameLoop.getContext().getMapId() || this.nodeMapIds[i] == this.locatedMapId) {
                    this.cursor = this.pathPoints[i];
                    break;
                }
            }

            // After a region switch, the node for focusMapId takes the cursor instead of the
            // player's node.
            if(this.pendingReset) {
                this.openNode();
                this.pendingReset = false;
            }

            // Requests region data using the server region id that corresponds to regionIndex.
            if(this.regionIndex == 0) {
                Navigator.requestRegionMap(3);
            }
            else if(this.regionIndex == 1) {
                Navigator.requestRegionMap(1);
            }
            else if(this.regionIndex == 2) {
                Navigator.requestRegionMap(2);
            }
            else if(this.regionIndex == 3) {
                Navigator.requestRegionMap(12);
            }
            else if(this.regionIndex == 4) {
                Navigator.requestRegionMap(13);
            }
            else if(this.regionIndex == 5) {
                Navigator.requestRegionMap(14);
            }
            else if(this.regionIndex == 6) {
                Navigator.requestRegionMap(37);
            }

            // Then requests the destination list for the node under the cursor, using slot 0 if no
            // slot matches.
            int cursorIndex = 0;
            for(int i = 0; i < this.lastSelectedNode; ++i) {
                if(this.cursor.equals(this.pathPoints[i])) {
                    cursorIndex = i;
                    break;
                }
            }

            Navigator.requestMapDetail(this.nodeMapIds[cursorIndex]);
            this.nodesInitialized = true;
            return;
        }
    }

    // Moves the cursor to the node of focusMapId and requests its details
    private void openNode() {
        // Scans all 50 slots. If no node has that id, the cursor stays where it is, but the detail
        // request is still sent for focusMapId.
        for(int i = 0; i < this.capacity; ++i) {
            if(this.nodeMapIds[i] == this.focusMapId) {
                this.cursor = this.pathPoints[i];
                break;
            }
        }

        Navigator.requestMapDetail(this.focusMapId);
    }

    /**
     * Empty: this view draws nothing for this callback.
     */
    public final void drawTextBlock(Graphics g, String[] texts, short s, short s1, short s2, short s3, short s4, short s5, int i, int i1, int i2, int i3, int[] data) {
    }

    /**
     * Empty: this view draws nothing for this callback.
     */
    public final void drawItemExt(Graphics g, short s, short s1, short s2, short s3, short s4, short s5, int[] data) {
    }

    /**
     * Tracks one touch. A press inside bounds starts tracking and selects the region under it,
     * movement within bounds reselects, and a tap ends tracking. Returns whether the touch is
     * still being tracked, so a press outside bounds returns false.
     */
    final boolean handlePointer(PointerState touch, Rect bounds) {
        if(touch.pressed) {
            if(UiHelper.isPointInRect(touch.startPos[0], touch.startPos[1], bounds.getX(), bounds.getY(), bounds.getW(), bounds.getH())) {
                this.touchActive = true;
                this.selectRegionAt(touch.startPos[0], touch.startPos[1]);
            }
            else {
                this.touchActive = false;
            }
        }

        if(!this.touchActive) {
            return this.touchActive;
        }

        if(touch.moved && UiHelper.isPointInRect(touch.currentPos[0], touch.currentPos[1], bounds.getX(), bounds.getY(), bounds.getW(), bounds.getH())) {
            this.selectRegionAt(touch.currentPos[0], touch.currentPos[1]);
        }

        // Tracking ends on a tap, after any selection this call made.
        if(touch.tapped) {
            this.touchActive = false;
        }

        return this.touchActive;
    }

    /**
     * Works only in world mode. It hit-tests each recorded anchor with a 60×40 box starting at
     * x−30, y−20 and selects the first hit. Slots map to indexes 0→1, 1→2, 2→0, 3→5, 4→3, 5→4 and
     * 6→6; a hit on a higher slot does nothing.
     */
    private void selectRegionAt(int px, int py) {
        if(this.mode == 1 && this.worldMapReady) {
            for(int i = 0; i < this.pathPoints.length; ++i) {
                if(this.pathPoints[i] != null && UiHelper.isPointInRect(px, py, this.pathPoints[i].getX() - 30, this.pathPoints[i].getY() - 20, 60, 40)) {
                    int region;
                    switch(i) {
                        case 0: {
                            region = 1;
                            break;
                        }
                        case 1: {
                            region = 2;
                            break;
                        }
                        case 2: {
                            region = 0;
                            break;
                        }
                        case 3: {
                            region = 5;
                            break;
                        }
                        case 4: {
                            region = 3;
                            break;
                        }
                        case 5: {
                            region = 4;
                            break;
                        }
                        case 6: {
                            region = 6;
                            break;
                        }
                        default: {
                            region = -1;
                            break;
                        }
                    }

                    if(region >= 0) {
                        this.regionIndex = region;
                        // A new selection resets the pixelOffset of every description label to
                        // -22.
                        for(int j = 0; j < this.panelLabels.length; ++j) {
                            this.panelLabels[j].pixelOffset = -22;
                        }
                        return;
                    }

                    return;
                }
            }

            return;
        }
    }

    /**
     * Forwards the touch to the destination list and returns the list's answer.
     */
    public final boolean handleListTouch(PointerState touch) {
        return this.pathList.handleTouch(touch);
    }

    /**
     * Draws one destination row: a highlight when selected, an icon chosen from pathIcons and
     * pathTypes, then the label in its kind's colour. An over-wide label scrolls when selected and
     * is otherwise cut with an ellipsis.
     */
    public final void draw(Graphics g, int index, int x, int y, int width, int height, boolean selected) {
        // Clipping to the row keeps the icon and text inside it.
        g.setClip(x, y, width, height);
        if(this.pathNames == null) {
            return;
        }

        if(selected) {
            UiHelper.clipAndDrawTiles(g, x, y, width, g.getFont().getHeight() - 1);
        }

        // Icon 0 draws the same image for any kind, icons 1 and 2 depend on the kind, and -1 draws
        // nothing.
        if(this.pathIcons[index] == 0) {
            g.drawImage(ImageBank.getQuestSmallMapImage((byte)0), x + 7 - 2, y, 20);
        }
        else if(this.pathIcons[index] == 1) {
            if(this.pathTypes[index] == 0) {
                g.drawImage(ImageBank.getQuestSmallMapImage((byte)2), x + 7, y, 20);
            }
            else if(this.pathTypes[index] == 1) {
                g.drawImage(ImageBank.getAllMonsterImage(), x, y, 20);
            }
        }
        else if(this.pathIcons[index] == 2) {
            if(this.pathTypes[index] == 0) {
                UiHelper.drawMapTile(g, x + 13, y + 8);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            else if(this.pathTypes[index] == 1) {
                g.drawImage(ImageBank.getAllMonsterImage(), x, y, 20);
            }
        }

        int color;
        // Kind 0, which includes the two fixed rows, uses 15198183; kind 5 uses 0xDE00; every
        // other kind uses red.
        if(this.pathTypes[index] == 0) {
            g.setColor(15198183);
            color = 15198183;
        }
        else if(this.pathTypes[index] == 5) {
            g.setColor(0xDE00);
            color = 0xDE00;
        }
        else {
            g.setColor(0xFF0000);
            color = 0xFF0000;
        }

        // Reserves 30 px of the row: 25 for the icon column and 5 at the right edge.
        if(g.getFont().stringWidth(this.pathNames[index]) > width - 25 - 5) {
            if(selected) {
                // Stores the returned offset so the next frame continues scrolling from there.
                this.scrollOffset = UiHelper.drawScrollingLabel(g, this.pathNames[index], x + 25, y, width - 25 - 5, color, this.scrollOffset, selected, false);
                return;
            }

            // Cut the text to fit and append an ellipsis
            int maxWidth = width - 25 - 5;
            String text = this.pathNames[index];
            String ellipsis = "...";
            int ellipsisWidth = TextUtil.font.stringWidth(ellipsis);
            boolean truncated = false;
            // Drops one character at a time until the text plus the ellipsis fits. For example, a
            // width of 120 gives a maxWidth of 90; with an ellipsis 9 px wide, the text is cut to
            // at most 81 px.
            while(TextUtil.font.stringWidth(text) > maxWidth - ellipsisWidth) {
                text = text.substring(0, text.length() - 1);
                truncated = true;
            }

            if(truncated) {
                text = new StringBuffer(String.valueOf(text)).append(ellipsis).toString();
            }

            g.drawString(text, x + 25, y, 20);
            return;
        }

        g.drawString(this.pathNames[index], x + 25, y, 20);
    }

    /**
     * Restarts the marquee of the selected row each time it is called.
     */
    public final void update() {
        this.scrollOffset = 0;
    }

    /**
     * Receives the result of the 20485 prompt. Confirming kinds 0 to 2 replies with the map id of
     * the selected list row and shows a waiting indicator; kind 3 opens a follow-up dialog and
     * switches to state 4. The menu reference is dropped either way.
     */
    public final void onResult(boolean confirmed, boolean flag, byte value) {
        if(confirmed) {
            if(this.dialogType == 0 || this.dialogType == 1 || this.dialogType == 2) {
                Navigator.sendDialogReply(this.dialogType, this.dialogTargetId, (byte)0, this.pathMapIds[this.pathList.getCursor()], 0, 0);
                PanelRegistry.getCanvas().showWaiting();
            }

            if(this.dialogType == 3) {
                MapScreen4 dialog = new MapScreen4(this, (byte)1);
                ActionController.getMapScene().dialogQueue.push(dialog);
                // Saves the current state so accept can put it back.
                this.previousState = this.currentState;
                this.currentState = 4;
            }
        }

        this.reviveMenu = null;
    }

    /**
     * Returns to the state that was saved when the follow-up dialog opened.
     */
    public final void accept(Object source) {
        this.currentState = this.previousState;
    }
}
