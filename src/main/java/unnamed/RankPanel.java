/*
 * Builds a ranking list panel from a server reply and drives it afterwards. fromStream checks the
 * reply status, reads a page of ChatRow rows (maybe with one trailing extra row), a set of
 * ScrollListView choice columns holding Answer items, and optional reward cells. The columns and a
 * reward button are put into a TileGrid. Keys and painting move through three layers: the list,
 * the opened grid, and the reward ListHost, switched by opened and bonusShown. Paging or choosing
 * an Answer sends a request with message type rankId - 1 and shows a waiting indicator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankPanel extends AbstractListPanel implements ItemRenderer, ResultCallback
{
    private short                        rankId;
    private int                          maxRows = 9;
    private CountryRankScreen            owner;
    private ChatRow                      extraPage;
    private ScrollListView[][]           cells2;
    public boolean                       opened;
    private byte                         selectedColumn;
    /**
     * Works with panels: each slot's Rect is recorded only once, on the first drawItemExt call
     * that reports that slot.
     */
    private boolean[]                    slotFilled = new boolean[4];
    public Rect[]                        panels       = new Rect[4];
    public boolean                       dirty;
    private TileGrid                     grid;
    private ListHost                     bonus;
    private boolean                      bonusShown;
    
    /**
     * The row count is a short, and negatives clamp to zero. When b is 1, the last counted entry
     * is left for the caller to read as extraPage, so n=10 gives 9 list rows. Each row's table is
     * pointed back at the panel.
     */
    private static ChatRow[] readItems(final PacketReader packetReader, final byte b, final RankPanel rankPanelObj) {
        ChatRow[] array = null;
        int n = packetReader.readShort();
        if (b == 1) {
            array = new ChatRow[Math.max(n - 1, 0)];
        }
        else {
            array = new ChatRow[Math.max(n, 0)];
        }
        for (int i = 0; i < array.length; ++i) {
            (array[i] = ChatRow.readFrom(packetReader)).table = rankPanelObj;
        }
        return array;
    }
    
    public static RankPanel fromStream(final PacketReader packetReader, final CountryRankScreen owner, final Region region) {
        // A nonzero status logs the message type, shows it with the status code, and returns null,
        // so callers must handle a null panel.
        if (packetReader.getStatus() != 0) {
            System.out.println( new StringBuffer( "请求排行榜记录失败，协议号" ).append( packetReader.getMsgType() ).toString() );
            PanelRegistry.getCanvas().showMessage( new StringBuffer( "请求排行榜记录失败，协议号" ).append( packetReader.getMsgType() ).append( " 错误码：" ).append( packetReader.getStatus() ).toString() );
            return null;
        }
        RankPanel rankPanel = new RankPanel( region.posX, region.posY, region.width, region.height );
        rankPanel.rankId = packetReader.getMsgType();
        int n0 = packetReader.readShort();
        // This short is read and discarded so the stream stays aligned with the following fields.
        packetReader.readShort();
        byte b2 = packetReader.readByte();
        ChatRow[] array2 = readItems(packetReader, b2, rankPanel);
        // This must come after readItems, because the extra row follows the list rows in the
        // stream.
        if (b2 == 1) {
            rankPanel.extraPage = ChatRow.readFrom(packetReader);
            rankPanel.extraPage.table = rankPanel;
        }
        rankPanel.setCells(array2);
        rankPanel.setItem(array2.length, TextUtil.font.getHeight(), n0);
        byte b3 = packetReader.readByte();
        if (b3 < 0) {
            b3 = 0;
        }
        // Each column sits in a one-element row. The count is clamped above so a negative byte
        // cannot size the array.
        rankPanel.cells2 = new ScrollListView[b3][1];
        for (int i = 0; i < b3; ++i) {
            int n5 = Math.max(packetReader.readByte(), 0);
            Answer[] array3 = new Answer[n5];
            for (int j = 0; j < n5; ++j) {
                array3[j] = Answer.read(packetReader);
                array3[j].listener = rankPanel;
            }
            // A column with no answers keeps a null cell and reads no selected-code byte.
            if (n5 > 0) {
                (rankPanel.cells2[i][0] = new ScrollListView(array3)).setOriginX((short)(rankPanel.getSelected() + 5 + i * 100));
                rankPanel.cells2[i][0].setOriginY((short)(rankPanel.getTop() + rankPanel.getVisible() + rankPanel.getLastIndex()));
                rankPanel.cells2[i][0].setHeight((short)(rankPanel.getLastIndex() * (n5 + 1)));
                int t9 = packetReader.readByte();
                // Each non-empty column overwrites selectedColumn, so the last one read wins. If
                // no answer's code matches t9, the view keeps its default active index.
                rankPanel.selectedColumn = (byte)t9;
                for (int k = 0; k < array3.length; ++k) {
                    if (array3[k].code == t9) {
                        rankPanel.cells2[i][0].setActiveIndex(k);
                        break;
                    }
                }
            }
        }
        int n6 = Math.max(packetReader.readByte(), 0);
        ItemListCell[] array4 = new ItemListCell[n6];
        // The reward region starts at y=50. Its height is the screen height minus 28, one font
        // line and those 50.
        Region region2 = new Region((short)0, (short)50, GameConfig.screenWidth, (short)(GameConfig.screenHeight - 28 - TextUtil.font.getHeight() - 50));
        for (int l = 0; l < n6; ++l) {
            array4[l] = ItemListCell.fromPacket(packetReader, region2);
            // Labels are 1-based, so l=0 is labelled as rank 1.
            array4[l].label = new StringBuffer("第").append(l + 1).append("名").toString();
        }
        int n7 = 0;
        // n7 adds one grid row for the reward button, but only when at least one reward cell
        // exists.
        if (n6 >= 1) {
            n7 = 1;
            rankPanel.bonus = new ListHost( array4, rankPanel.maxRows, region2 );
        }
        
        PanelView[][] cCs = new PanelView[b3 + n7][1];
        for (int n9 = 0; n9 < b3; ++n9) {
            cCs[n9][0] = rankPanel.cells2[n9][0];
        }
        if (n6 >= 1) {
            TextButton open2Button = new TextButton( ) ;
            open2Button.setText( "点击查看排行榜奖励" );
            // The button is centred on getSelected() + getCount()/2, at the same y as the choice
            // columns.
            open2Button.setX((short)(rankPanel.getSelected() + rankPanel.getCount() / 2 - open2Button.getWidth() / 2));
            open2Button.setY((short)(rankPanel.getTop() + rankPanel.getVisible() + rankPanel.getLastIndex()));
            cCs[b3][0] = open2Button;
        }
        rankPanel.grid = new TileGrid(cCs);
        // With the panel as listener, a grid activation reaches onResult as a TileGrid object.
        rankPanel.grid.setListener(rankPanel);
        rankPanel.owner = owner;
        return rankPanel;
    }
    
    /**
     * Reads the same list section as fromStream, without columns or rewards. When b2 is not 1, the
     * previous extraPage stays.
     */
    public final void read(final PacketReader packetReader) {
        int n0 = packetReader.readShort();
        packetReader.readShort();
        byte b2 = packetReader.readByte();
        this.setCells(readItems(packetReader, b2, this));
        if (b2 == 1) {
            this.extraPage = ChatRow.readFrom(packetReader);
            this.extraPage.table = this;
        }
        this.setRange(this.cells.length, n0);
    }
    
    public final void onResize(final int n) {
    }
    
    private RankPanel(final int n, final int n2, final int n3, final int n4) {
        super(n, n2, n3, n4);
    }
    
    /**
     * Sends the three paging values along with the current selectedColumn as a one-byte payload.
     */
    public final void requestPage(final int n, final int n2, final int n3) {
        byte[] byteBytes = ByteCodec.byteToBytes(selectedColumn);
        NetSender.send((short)(rankId - 1), (byte)n, (byte)n2, (short)n3, byteBytes);
        PanelRegistry.getCanvas().showWaiting();
    }
    
    /**
     * While opened, keys go to the reward list if it is shown, otherwise to the grid. Key -22
     * closes that layer. For the grid, -22 is still passed to moveCursor after opened is cleared.
     * When closed, keys 0–3 and 5 page the list, 6 opens the grid, and other keys are ignored.
     */
    public final void onKey(final int n) {
        if (opened) {
            if (bonusShown) {
                bonus.onKey(n);
                bonusShown = n != -22;
            } else {
                opened = n != -22;
                grid.moveCursor(n);
            }
            return;
        }
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5: {
                super.onKey(n);
                break;
            }
            case 6: {
                opened = true;
                break;
            }
        }
    }
    
    public final void paint(final Graphics graphics) {
        // Only rankId 12555 changes the menu mode before the owner's loader renders. Paint order
        // puts the grid and the reward list above the list.
        switch (rankId) {
            case 12555: {
                owner.menu.mode = 6;
                break;
            }
        }
        owner.loader.render(graphics, this, owner.menu);
        // dirty becomes true on the first paint and never goes back to false here.
        if (!dirty) {
            dirty = true;
        }
        super.paint(graphics);
        if (extraPage != null) {
            this.extraPage.draw(graphics, owner.banner.getX(), owner.banner.getY(), false);
        }
        if (opened) {
            grid.paint(graphics);
        }
        if (bonusShown) {
            bonus.draw(graphics);
        }
    }
    
    public final void onResult(final Object object) {
        if (object instanceof Answer) {
            // Collects each column's active code in row-major order (index i*cols+j), but only
            // array[0], the first column's code, is sent.
            byte[] array = new byte[cells2.length * cells2[0].length];
            for (int i = 0; i < cells2.length; ++i) {
                for (int j = 0; j < cells2[i].length; ++j) {
                    Answer answer = (Answer)cells2[i][j].getActiveItem();
                    array[i * cells2[0].length + j] = answer.code;
                }
            }
            itemSelected(array[0]);
        } else if (object instanceof TileGrid) {
            bonusShown = true;
        }
    }
    
    /**
     * Clears the owner's panels before requesting. The request uses CountryRankScreen.worldId, a
     * fixed 3 and the chosen code as a one-byte payload.
     */
    public final void itemSelected(final int n) {
        if ( this.owner != null )
            owner.clearPanels();
        NetSender.send( (short)(rankId - 1), CountryRankScreen.worldId, (byte)3, (short)0, ByteCodec.byteToBytes( (byte)n) );
        PanelRegistry.getCanvas().showWaiting();
    }
    
    public final boolean onPointerEvent( final PointerState pointer ) {
        return super.onPointerEvent( pointer );
    }
    
    /**
     * Intentionally empty; rows are handled through drawItemExt and drawTextBlock.
     */
    public final void drawItem(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int[] array) {
    }
    
    public final void drawItemExt(final Graphics graphics, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int[] array) {
        // Only array[0] == 1 is handled. array[1] picks slot 0–3, and its Rect is placed at (n+n3,
        // n2+n4) with size n5×n6. Other slot values are ignored.
        if (array[0] == 1) {
            if (array[1] == 0 && !this.slotFilled[0]) {
                this.slotFilled[0] = true;
                this.panels[0] = new Rect( (short)( n + n3 ), (short)( n2 + n4 ), n5, n6 );
            }
            if (array[1] == 1 && !this.slotFilled[1]) {
                this.slotFilled[1] = true;
                this.panels[1] = new Rect( (short)( n + n3 ), (short)( n2 + n4 ), n5, n6 );
            }
            if (array[1] == 2 && !this.slotFilled[2]) {
                this.slotFilled[2] = true;
                this.panels[2] = new Rect( (short)( n + n3 ), (short)( n2 + n4 ), n5, n6 );
            }
            if (array[1] == 3 && !this.slotFilled[3]) {
                this.slotFilled[3] = true;
                this.panels[3] = new Rect( (short)( n + n3 ), (short)( n2 + n4 ), n5, n6 );
            }
        }
    }
    
    public final void drawTextBlock(final Graphics graphics, final String[] array, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int n7, final int n8, final int n9, final int n10, final int[] array2) {
        // Only the first string is drawn, at the offset position; the remaining sizes and int
        // arguments are unused.
        UiHelper.drawTextWithAlign(graphics, array[0], n + n3, n2 + n4, 4, 0);
    }
}
