/*
 * Numeric entry popup: digits typed on the keypad or tapped on on-screen buttons build a value
 * capped at maxValue, and OK, cancel or close report the outcome to a SelectListener along with
 * the current mode. The constructor runs the layout renderer once with a null Graphics, and in
 * that build pass drawItem creates the digit, OK and cancel buttons at their layout positions.
 * Later paint calls rerun the same renderer with a real Graphics, so drawItem and drawItemExt draw
 * instead. Touches enter through onPointer and keys through onKey, and both end in onAction, which
 * edits value or notifies the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupPanel extends MenuScreen implements ItemRenderer, ActionListener
{
    /**
     * Entered number; onAction caps it at maxValue after every appended digit.
     */
    private int                  value;
    private int                  level              = 1;
    private int                  maxValue;
    private String               title;
    private MapRenderer          renderer           = new MapRenderer( "mf", "132.mf" );
    private StatValues           state              = new StatValues();
    private TouchHandler         activeButton;
    private SelectListener       listener;
    /**
     * Tag from setMode, passed back unchanged as the second argument of every listener call.
     */
    private byte                 mode;
    private IconSprite[]         buttons;
    /**
     * 1 while a digit button has captured the current press, so later move and release events go
     * to activeButton; 0 otherwise.
     */
    private byte                 selectedIndex;
    private boolean              hasSelection;
    /**
     * Close control, created on the first paint by drawItemExt; until then onPointer finds it null
     * and skips it.
     */
    private CloseButton          dialog;
    /**
     * Last pointer event seen, handed to the listener when OK, cancel or close fires.
     */
    private PointerState         event;
    private ImageButton          okButton;
    private ImageButton          cancelButton;
    /**
     * Once set, drawItemExt draws a hint string beside the value frame on every later paint.
     */
    private boolean              hintShown;
    
    public final void showHint()
    {
        hintShown = true;
    }
    
    public final void paint( final Graphics graphics )
    {
        // Same renderer and layout as the constructor's build pass, but a real Graphics makes the
        // callbacks draw rather than create controls.
        this.renderer.render( graphics, this, this.state );
    }
    
    public final void onKey( final int key )
    {
        // the keypad types as the digit buttons do (MainCanvas: 6..14 = '1'..'9', 15 = '0'); clear (23) drops the last digit
        if ( key >= 6 && key <= 15 )
        {
            // Key 15 gives 10 % 10 = 0, so it reaches onAction as digit 0 and never as the
            // drop-digit code 10; key 6 gives 1.
            this.onAction( (byte)( ( key - 5 ) % 10 ) );
        }
        else if ( key == 23 )
        {
            this.onAction( (byte)10 );
        }
    }
    
    public final void onPointer( final PointerState event )
    {
        // Stored before dispatch so onAction can pass this event on to the listener.
        this.event = event;
        // Controls are tried in order: close, digits, OK, cancel. Each one sees the event only if
        // every earlier one declined it.
        if ( this.dialog == null || !this.dialog.handleTouch( event ) )
        {
            if ( !this.handleButtonsTouch( event ) )
            {
                if ( this.okButton == null || !this.okButton.handleTouch( event ) )
                {
                    if ( this.cancelButton != null )
                    {
                        this.cancelButton.handleTouch( event );
                    }
                }
            }
        }
    }
    
    // Returns true while a digit button holds the touch
    private boolean handleButtonsTouch( final PointerState pointerState )
    {
        // A press starts a new capture: the first digit button that accepts it becomes
        // activeButton and the scan stops.
        if ( pointerState.pressed )
        {
            this.hasSelection = false;
            for ( int i = 0; i < this.buttons.length; ++i )
            {
                if ( this.buttons[i].handleTouch( pointerState ) )
                {
                    this.activeButton = this.buttons[i];
                    this.selectedIndex = 1;
                    this.hasSelection = true;
                    break;
                }
            }
        }
        else
        {
            // Non-press events go only to the captured button, whether or not the pointer is still
            // over it.
            if ( this.selectedIndex == 1 )
            {
                this.activeButton.handleTouch( pointerState );
            }
        }
        if ( !this.hasSelection )
        {
            return false;
        }
        // A tap ends the capture, but this event still returns true, so OK and cancel never see
        // it.
        if ( pointerState.tapped )
        {
            this.selectedIndex = 0;
            this.hasSelection = false;
        }
        return true;
    }
    
    public final void onPause()
    {
    }
    
    public final void setMode( final byte mode )
    {
        this.mode = mode;
    }
    
    public final void reload()
    {
    }
    
    public final void drawItem( final Graphics graphics, final short n, final short n2, final short n3, final short n4, final int[] array )
    {
        // A null Graphics marks the build pass; each control is made once and kept, so repeated
        // build passes reuse it.
        if ( graphics == null )
        {
            if ( array[0] == 1 )
            {
                if ( this.buttons == null )
                {
                    // Twelve slots indexed by array[1]; each IconSprite gets its slot index as its
                    // id.
                    this.buttons = new IconSprite[12];
                }
                final byte b = (byte)array[1];
                if ( this.buttons[b] == null )
                {
                    (this.buttons[b] = new IconSprite( b, n + n3, n2 + n4, b )).setListener( this );
                }
            }
            else if ( array[0] == 2 )
            {
                // Subtype 1 is OK with id 31 and subtype 2 is cancel with id 32, matching the
                // onAction cases that report 1 and 2 to the listener.
                if ( array[1] == 1 )
                {
                    if ( this.okButton == null )
                    {
                        (this.okButton = new ImageButton( "确定", n + n3, n2 + n4, (byte)31 )).setListener( this );
                    }
                }
                else if ( array[1] == 2 && this.cancelButton == null )
                {
                    ( this.cancelButton = new ImageButton( "取消", n + n3, n2 + n4, (byte)32 ) ).setListener( this );
                }
            }
        }
        else if ( array[0] == 1 )
        {
            // Paint pass; relies on the build pass having created the control for this descriptor.
            this.buttons[array[1]].paint( graphics );
        }
        else if ( array[0] == 2 )
        {
            if ( array[1] == 1 )
            {
                this.okButton.paint( graphics );
            }
            else if ( array[1] == 2 )
            {
                this.cancelButton.paint( graphics );
            }
        }
    }
    
    public final void drawTextBlock( final Graphics graphics, final String[] array, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int n7, final int n8, final int n9, final int n10, final int[] array2 )
    {
    }
    
    public final void drawItemExt( final Graphics graphics, final short n, final short n2, final short n3, final short n4, final short n5, final short n6, final int[] array )
    {
        // Frames, title and close button are only drawn, so the build pass does nothing here.
        if ( graphics == null )
        {
            return;
        }
        // Absolute position is base plus offset, the same sum drawItem uses.
        final int x = n + n3;
        final int y = n2 + n4;
        final short n7 = n5;
        final short n8 = n6;
        if ( array[0] == 1 )
        {
            if ( array[1] == 0 )
            {
                UiHelper.drawFrame( graphics, x, y, n7, n8, 0 );
            }
            else if ( array[1] == 1 )
            {
                UiHelper.drawFrame( graphics, x, y, n7, n8, 1 );
                // The value is centred horizontally in the frame, 5 px below its top.
                UiHelper.drawCenteredNumber( graphics, this.value, x + n7 / 2, y + 5 );
                if ( this.hintShown )
                {
                    graphics.setColor( 16777215 );
                    // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the hint ends 10 px left of
                    // the frame and is centred vertically: with a 40 px frame and a 16 px font its
                    // top is at y + 12.
                    graphics.drawString( "1000*", x - 10, y + ( n8 - graphics.getFont().getHeight() ) / 2, 24 );
                }
            }
        }
        else if ( array[0] == 2 )
        {
            UiHelper.drawHorizontalTrack( graphics, x, y, n7 );
            UiHelper.drawTextWithStyle( graphics, title, x + 2, y + 4, 4 );
        }
        else if ( array[0] == 30 )
        {
            // Created lazily on the first paint, so before any paint onPointer skips the close
            // control.
            if ( this.dialog == null )
            {
                ( this.dialog = new CloseButton( n + n3, n2 + n4, (byte)30 ) ).setListener( this );
            }
            this.dialog.paint( graphics );
        }
    }
    
    public final void setListener( final SelectListener listener )
    {
        this.listener = listener;
    }
    
    public final int getValue()
    {
        return this.value;
    }
    
    /**
     * Codes 31 (OK), 32 (cancel) and 30 (close) notify the listener with 1, 2 and 2. Code 11
     * clears the value, 10 drops the last digit, and anything else appends b % 10. With no
     * listener set, codes 30 to 32 do nothing.
     */
    public final void onAction( final byte b )
    {
        switch ( b )
        {
            case 31:
            {
                if ( this.listener != null )
                {
                    this.listener.onAction( this.event, this.mode, 1 );
                    return;
                }
                break;
            }
            case 32:
            {
                if ( this.listener != null )
                {
                    this.listener.onAction( this.event, this.mode, 2 );
                    return;
                }
                break;
            }
            case 30:
            {
                if ( this.listener != null )
                {
                    this.listener.onAction( this.event, this.mode, 2 );
                    return;
                }
                break;
            }
            case 11:
            {
                this.value = 0;
                break;
            }
            case 10:
            {
                // Integer division drops the last digit: 1234 becomes 123, and 0 stays 0.
                this.value /= 10;
                break;
            }
            default:
            {
                // Append the digit, saturating on overflow and clamping to maxValue
                if ( this.value > ( Integer.MAX_VALUE - b % 10 ) / 10 )
                {
                    this.value = Integer.MAX_VALUE;
                }
                else
                {
                    this.value = this.value * 10 + b % 10;
                }
                // Clamp after every digit: with maxValue 500, typing 1 2 3 4 gives 1, 12, 123,
                // then 1234 capped to 500.
                if ( this.value > this.maxValue )
                {
                    this.value = this.maxValue;
                }
                break;
            }
        }
    }
    
    public PopupPanel( final String title, final int n, final int maxValue )
    {
        GameContext.getInstance().setBusy( false );
        this.title = title;
        this.maxValue = maxValue;
        // An n of 0 or less leaves level at 1; n = 3 runs the empty loop body twice, giving 100.
        if ( n > 0 )
        {
            // level = 10^(n-1)
            for ( int i = n; --i > 0; level *= 10 )
            {}
        }
        // Build pass: with a null Graphics, drawItem creates the digit, OK and cancel buttons that
        // handleButtonsTouch and paint use afterwards.
        this.renderer.render( null, this, this.state );
    }
    
    public final void onPacket( final PacketReader packetReader )
    {
    }
    
    public final void enable()
    {
        finished = true;
    }
}
