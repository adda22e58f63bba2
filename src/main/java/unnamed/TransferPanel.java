/*
 * A teleport map view for an NpcTeleportPanel. In map mode (mode 0) it renders the map through a
 * MapRenderer, whose drawItem callbacks record up to 50 node positions, ids and types. Once a call
 * arrives with the arrays already full, full is set. From then on each draw paints type-specific
 * icons at the recorded nodes, a marker on the node whose id matches the current map, and a name
 * label beside the selected node. Confirming the cost dialog sends the selected destination id and
 * shows a waiting screen.
 */
package unnamed;

import com.evrabex.king.Control.ActionController;
import com.evrabex.king.Control.GameLoop;
import javax.microedition.lcdui.Graphics;

public final class TransferPanel extends MenuScreen implements ItemRenderer,ListCell,DialogCallback {
    /**主背景区域**/
    private Region info;
    private boolean ready=false;
    /**图标高度的一半**/
    private static int halfIcon = (ImageBank.getTest5Image()).getHeight()/2;
    public String nameText;
    public String valueText;
    /**模式标记,1 是列表选择显示，0 是地图显示**/
    private int mode = 1;

    private MapRenderer renderer;
    /**要显示的参数**/
    private StatValues data;
    
    /**已记录的位置数量**/
    private int count;
    private int[] types;
    private MapNodePoint[] positions;
    private int[] ids;
    /**
     * Capacity of the node arrays; drawItem stops recording at this count.
     */
    private int maxCount = 50;
    private boolean full = false;
    
    private Animation popup;
    private FrameData popupData;

    private Animation tipPopup;
    private FrameData tipData;
    private NpcTeleportPanel model;
    private int[] costs;
    
    private MapNodePoint selected;
    private int itemWidth,itemHeight;
    public TransferPanel(NpcTeleportPanel model) {
        this.model=model;
        this.tipData=new FrameData();
        this.tipPopup=new Animation(true);
        info=model.region;
        itemHeight = TextUtil.font.getHeight();
        itemWidth = info.width;
    }

    public final void onIndex(int i) {
        ;
    }

    public final boolean isSelectable() {
        return false;
    }

    public final void paintExtra(Graphics g) {
    }

    /**
     * Row callback that paints name and value at x offsets 70 and 300. In map mode it also paints
     * the whole map overlay as part of the row.
     */
    public final void draw(Graphics g, int rect, int rowY, boolean focus) {
        if (focus) {
            UiHelper.clipAndDrawTiles(g, rect + 2, rowY - 2,itemWidth,itemHeight);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(GameConfig.colorPaletteC[0]);
        } else {
            g.setColor(GameConfig.colorPaletteC[1]);
        }
        g.drawString(nameText, rect + 70, rowY, Graphics.TOP | Graphics.LEFT);
        g.drawString(valueText, rect + 300, rowY, Graphics.TOP | Graphics.LEFT);
        //有关地图显示的东西添加在这里，否则超过一页就无法显示
        if (0 == this.mode) {
            this.renderer.render(g, this, this.data); 
            if(full){
            //在当前区域绘制图标
            for (int i = 0; i < this.positions.length; i++) {
                // Types 4 to 8 each have their own icon; any other type draws nothing.
                if(this.types[i]==4){
                    g.drawImage(ImageBank.getTest4Image(), this.positions[i].getX() - halfIcon, this.positions[i].getY() - halfIcon, Graphics.LEFT | Graphics.TOP);
                }else if(this.types[i]==5){
                    g.drawImage(ImageBank.getTest5Image(), this.positions[i].getX() - halfIcon, this.positions[i].getY() - halfIcon, Graphics.LEFT | Graphics.TOP);
                }else if(this.types[i]==6){
                    g.drawImage(ImageBank.getTest6Image(), this.positions[i].getX() - halfIcon, this.positions[i].getY() - halfIcon, Graphics.LEFT | Graphics.TOP);
                }else if(this.types[i]==7){
                    g.drawImage(ImageBank.getTest7Image(), this.positions[i].getX() - halfIcon, this.positions[i].getY() - halfIcon, Graphics.LEFT | Graphics.TOP);
                }else if(this.types[i]==8){
                    g.drawImage(ImageBank.getTest8Image(), this.positions[i].getX() - halfIcon, this.positions[i].getY() - halfIcon, Graphics.LEFT | Graphics.TOP);
                }
            }
            // Only the first node that matches the current map gets the self marker.
            for (int k = 0; k < maxCount; k++) {
                if (this.ids[k] == GameLoop.getContext().getMapId()) {
                    this.popup.draw(g, ImageBank.getSelectedSelfImage(), null,
                            this.positions[k].getX(), this.positions[k].getY());
                    break;
                }
            }
            if (this.selected != null) {
                this.tipPopup
                        .draw(g, ImageBank.getSelectedSelectImage(),this.tipData,
                                        this.selected.getX(), this.selected.getY());
                int w=0;
                int h=0;
                int x=0;
                int y=0;
                int txtx=0;
                int txty=0;
                String name=this.model.getNames()[this.model.getSelectedIndex()];
                w=g.getFont().stringWidth(name)+7;
                h = g.getFont().getHeight()+3;
                y = this.selected.getY()+3;
                txty = this.selected.getY()+5;
                x = this.selected.getX()+3;
                txtx = this.selected.getX()+7;
                
                // If the label would run past the right screen edge, it moves to the left of the
                // node. If the box would pass y 240, it moves above the node.
                if ((this.selected.getX()+10+ g.getFont().stringWidth(name)) > GameConfig.screenWidth) {
                    // 右边位置不够
                    x = this.selected.getX() - g.getFont().stringWidth(name) - 3;
                    txtx = this.selected.getX() - g.getFont().stringWidth(name);
                } 
                if((y+h)>240){
                    //底部位置不够
                    y = y-h;
                    txty = txty-h;
                }
                UiHelper.drawFrame(g, x,
                        y,w,h, 1);
                g.setColor(0xde00);
                g.drawString(name, txtx, txty,
                        Graphics.LEFT | Graphics.TOP);
            }
            }
        }
    }

    /**
     * Each call records one node until maxCount is reached. After that, calls only set full, and
     * they clear selected when the selected destination id is among the recorded ids.
     */
    public final void drawItem(Graphics g, short x, short y, short offsetX, short offsetY, int[] tags) {
        if (this.count < maxCount) {
            this.positions[this.count] = new MapNodePoint(x, y);
            this.ids[this.count] = tags[1];
            this.types[this.count] = tags[2];
            this.count++;
        }else{
            this.full=true;
            for (int k = 0; k < maxCount; k++) {
               if(this.ids[k]==this.model.getIds()[this.model.getSelectedIndex()]){
                this.selected = null;
                break;
               }
            }
        }
    }

    public final void drawTextBlock(Graphics g, String[] texts, short x, short y, short offsetX, short offsetY, short width, short height, int index, int align, int padding, int offset, int[] args) {

    }

    public final void drawItemExt(Graphics g, short x, short y, short offsetX, short offsetY, short width, short height, int[] tags) {
        g.setColor(0);
        g.fillRect(x + offsetX+3, y + offsetY+3,
                width-6,height-6);
        UiHelper.drawTiledBorder(g, x + offsetX, y + offsetY,
                width, height, 0);
        ((ChoiceList) null).paint(g);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final int getSelectedIndex() {
        return 0;
    }

    public final void reload() {

    }

    public final void onKey(int i) {

    }

    public final void onPacket(PacketReader r) {

    }

    /**
     * Releases the renderer, arrays and animations; they must be set again before map mode is
     * painted.
     */
    public final void onPause() {
        this.renderer=null;
        this.data=null;
        
        this.types=null;
        this.positions=null;
        this.ids=null;
        this.popup=null;
        this.popupData=null;
        
        this.tipPopup=null;
        this.tipData=null;
        this.costs=null;
        this.selected=null;
    }
    
    public final void showCostDialog(){
        // The cost shown is the entry of model.getCosts() at the model's selected index. This
        // panel receives the answer through onResult.
        MessageDialog dialog = new MessageDialog("本次传送需要金币"+this.model.getCosts()[this.model.getSelectedIndex()], true, true);
        ReviveMenu cr=new ReviveMenu(this, dialog);
        ActionController.getMapScene().dialogQueue.push(cr);
    }

    /**
     * Only a confirming answer acts. It stores the model's id array in costs, sends the id at the
     * selected index with the model's context object, then shows the waiting screen.
     */
    public final void onResult(boolean context, boolean screen, byte _y) {
        if (context) {
            ObjectId _user=this.model.getContext();
            this.costs=this.model.getIds();
            NetSender.sendCost(_user,this.costs[this.model.getSelectedIndex()]);
            PanelRegistry.getCanvas().showWaiting();;
        }
    }
    

}
