/*
 * Draws a vertical scroll bar from tiled image strips and turns touch drags on it into step
 * callbacks. The static drawScrollBar computes the thumb start and size into two static fields,
 * and setup copies them into the instance right after drawing. So setup must run before
 * handleInput, and the statics hold whatever bar was drawn last. handleInput tests presses against
 * a 30-pixel-wide hit area that starts 10 pixels left of the bar. It reports thumb drags through
 * onStep, and presses above or below the thumb through onComplete or onFail.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
    private ProgressListener listener;
    private boolean dragging;
    private int lastY,lastTouchY;
    private boolean inside;
    /** 总长度 */
    private int total;
    /** 左侧坐标 */
    private int x;
    /** 上方坐标 */
    private int y;
    /** 滑块偏移 */
    private int offsetY;
    /** 滑块长度 */
    private int barLength;
    /** 内容总长度 */
    private int scale;
    /**滑块开始位置**/
    private static int barStart;
    /**滑块长度**/
    private static int barSize;
    /**滚动条区域坐标**/
    private int left;
    private int top;
    private int barWidth;
    private int barHeight;
    
    public ScrollBar(ProgressListener listener) {
        this.listener=listener;
    }

    /**
     * 绘制滚动条
     */
    public static void drawScrollBar(Graphics g, int x, int y, int total,
            int offset, int scale, int pageSize) {
        // If the visible window reaches past the content, the content length is stretched to fit
        // so the thumb offset stays in range.
        if(offset+pageSize>scale){
            scale=offset+pageSize;
        }
        // 15 pixels are reserved at each end for the arrows, so the thumb track is total - 30
        // pixels long.
        barStart = 15;
        g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
        // 上箭头
        TextUtil.drawRegion(g, ImageBank.getRollbarImage(0), 0, 16, 11,
                16, 1, x, y, Graphics.TOP | Graphics.LEFT);
        /**中间区域**/
        int h = (total / 16) - 2;
        // The track is filled with total/16 - 2 full 16-pixel tiles plus a partial tile of
        // total%16 pixels. For example, total 100 gives 4 full tiles and a 4-pixel piece.
        int extra = total % 16;
        if (h > 0) {
            for (int i = 0; i < h; i++) {
                TextUtil.drawRegion(g, ImageBank.getRollbarImage(0), 0, 0,
                        11, 16, 0, x, y + 16 + (i << 4),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        if (extra > 0) {
            TextUtil.drawRegion(g, ImageBank.getRollbarImage(0), 0, 0,
                    11, extra, 0, x, y + 16 + (h << 4),
                    Graphics.TOP | Graphics.LEFT);
        }
        // 下箭头
        TextUtil.drawRegion(g, ImageBank.getRollbarImage(0), 0, 16,
                11, 16, 0, x, y + total, Graphics.BOTTOM
                        | Graphics.LEFT);
        // No thumb is drawn when everything fits in one page. Past this check, scale - pageSize is
        // positive, so the division below is safe from zero.
        if(scale<=pageSize){
            return;
        }
        if(scale<=0){
            return;
        }
        // Thumb length is pageSize/scale of the track, and its start moves over the rest of the
        // track in proportion to offset. For example, total 130, pageSize 20, scale 100 and offset
        // 40 give a track of 100, barSize 20 and barStart 15 + 40*80/80 = 55.
        barSize = pageSize * (total - (barStart << 1)) / (scale);
        if (scale > pageSize) {
            barStart = barStart + offset * (total - (barStart << 1) - barSize)
                    / (scale - pageSize);
        }
        // The thumb body is drawn in 22-pixel slices plus a remainder, between a 5-pixel top cap
        // at barStart and a 5-pixel bottom cap ending at barStart + barSize.
        int middle = (barSize - 10) / 22;
        int left = (barSize - 10) % 22;
        int temp = x + 1;
        int barWidth = ImageBank.getRollbarImage(1).getWidth();
        // 滑块
        for (int i = 0; i < middle; i++) {
            TextUtil.drawRegion(g, ImageBank.getRollbarImage(1), 0, 5, barWidth,
                    22, 0, temp, y + barStart + 5 + i * 22,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (left > 0) {
            TextUtil.drawRegion(g, ImageBank.getRollbarImage(1), 0, 5, barWidth,
                    left, 0, temp, y + barStart + 5 + middle * 22,
                    Graphics.TOP | Graphics.LEFT);
        }
        TextUtil.drawRegion(g, ImageBank.getRollbarImage(1), 0, 0, barWidth, 5,
                0, temp, y + barStart, Graphics.TOP | Graphics.LEFT);
        TextUtil.drawRegion(g, ImageBank.getRollbarImage(1), 0, 27, barWidth,
                5, 0, temp, y + barStart + barSize, Graphics.BOTTOM
                        | Graphics.LEFT);
    }

    /**
     * 绘制滚动条并记录其区域
     */
    public final void setup(Graphics g,int x,int y,int total,int offset,int scale,int pageSize){
        drawScrollBar(g, x, y, total, offset, scale, pageSize);
        this.x=x;
        this.y=y;
        this.total=total;
        this.scale=scale;
        // Copies the thumb geometry that drawScrollBar just computed. The hit area is widened to
        // 30 pixels, starting 10 pixels left of the bar.
        this.offsetY=barStart;
        this.barLength=barSize;
        left=this.x-10;
        top=this.y;
        barWidth=30;
        barHeight=this.total;
    }
    
    /**
     * 处理触屏拖动滚动
     * @param p
     * @return 是否仍在拖动
     */
    public final boolean handleInput(PointerState p){
        // A press starts a drag only inside the hit area, and it records whether the press landed
        // on the thumb.
        if(p.pressed){
            short startX=p.startPos[0];
            short startY=p.startPos[1];
            if(startX>left&&startX<left+barWidth&&startY>top&&startY<top+barHeight){
                dragging=true;
            }
            if(dragging){ //拖动的起始位置
                lastY=startY;
            }
            lastTouchY=startY;
            if(startY>=top+offsetY&&startY<=barLength+top+offsetY){//在滑块内
                inside=true;
            }else{//在滑块外
                inside=false;
            }
        }
        if(!dragging){//没发生拖动
            return false;
        }
        if(p.moved){//拖动中
            if(inside){
                // Converts finger movement from track pixels to content units: pixels * 100 /
                // (total - barLength), then * scale / 100. For example, moving 8 pixels with total
                // 130, barLength 20 and scale 100 gives 7. lastY advances only when a nonzero step
                // is sent, so small movements accumulate.
                int add=(p.currentPos[1]-lastY)*100/(total-barLength);
                add=add*scale/100;
                if(add!=0){
                    listener.onStep(add);
                    lastY=p.currentPos[1];
                }
            }else{
                lastTouchY=p.currentPos[1];
            }
        }
        // Outside the thumb, every call during a drag fires onComplete while the touch is above
        // the thumb and onFail while it is below.
        if(!inside){
            if(lastTouchY<y+offsetY){
                listener.onComplete();
            }else if(lastTouchY>y+barLength+offsetY){
                listener.onFail();
            }
        }
        // A tap ends the drag, but only after this call has already handled it.
        if(p.tapped){//拖动结束
            dragging=false;
        }
        return dragging;
    }
}
