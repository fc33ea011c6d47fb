/*
 * A chip picture that sits at a point or slides toward a target, drawn centred on its position.
 * moveTo sets the target and how many update calls the slide takes, and each update moves a share
 * of the remaining gap until the steps run out and the sprite snaps onto the target. With
 * leaveCopy set, arrival adds a still copy to BattleScreen's animations list and hides this
 * sprite, so the copy is what stays drawn.
 */
import javax.microedition.lcdui.Graphics;

public class ChipSprite
{
    public int chipValue;
    public ImageCache chipImage;
    private int posX;
    private int posY;
    private int targetX;
    private int targetY;
    private int stepsLeft;
    public boolean moving;
    /**
     * Pixels covered per step: moveTo takes ceil(distance / 40) steps, so a distance
     * of 100 gives 3 steps.
     */
    private static int PIXELS_PER_STEP = 40;
    public boolean leaveCopy;
    private boolean visible;

    /**
     * The picture comes from chip<value>.png, and the sprite starts visible and still at 0,0.
     */
    public ChipSprite(int chipValue)
    {
        this.chipValue = chipValue;
        chipImage = ImageCache.load("chip" + this.chipValue + ".png" );
        visible = true;
    }

    /**
     * The copy takes position and target but not stepsLeft, moving or leaveCopy, so it stays
     * still and never leaves a copy of its own.
     */
    public ChipSprite(ChipSprite other) 
    {
        chipValue = other.chipValue; 
        chipImage = ImageCache.load("chip" + chipValue + ".png");
        posX = other.posX;
        posY = other.posY;
        targetX = other.targetX;
        targetY = other.targetY;
        visible = true;
    }

    /**
     * Setting the target as well means a later update finds no gap on either axis; moving and
     * stepsLeft are left as they were.
     */
    public void setPosition( int x, int y )
    {
        posX = x;
        posY  = y;
        targetX = x;
        targetY = y;
    }

    public void draw(Graphics graphics)
    {
        if (visible)
        {
            graphics.setClip(0,0,ScreenMetrics.screenWidth,ScreenMetrics.screenHeight);
            graphics.drawImage(chipImage.image, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void moveTo(int x, int y)
    {
        targetX = x;
        targetY = y;
        int distance = Util.approxDistance(posX,  posY , targetX , targetY);
        // A distance of 0 gives 0 steps, and the first update then snaps in place and stops
        // moving.
        stepsLeft = distance/PIXELS_PER_STEP ;
        if (distance % PIXELS_PER_STEP != 0) stepsLeft++;
        moving = true;
    }

    public void update( )
    {
        advance();
    }

    private void advance()
    {
        if (moving)
        {
            boolean moved = false;
            if (posX != targetX)
            {
                // Each step covers the remaining gap divided by the steps left, which spreads the
                // rounding: 100 px over 3 steps moves 33, then 67 / 2 = 33, then 34 / 1 = 34. The
                // floor of 1 keeps a small gap closing.
                int delta = Math.abs( targetX  - posX ) / stepsLeft;
                if (delta < 1) delta  = 1;
                if (posX  > targetX )  posX -= delta  ;
                else if (posX  < targetX ) posX += delta  ;
                moved = true;
            }
            if (posY  != targetY )
            {
                int delta = Math.abs( targetY  - posY ) / stepsLeft;
                if (delta < 1) delta  = 1;
                if (posY  > targetY ) posY -= delta;
                else if (posY < targetY ) posY += delta;
                moved = true;
            }
            // A step is counted only if some axis moved; once none are left, snapping to the
            // target absorbs any rounding leftover.
            if (moved ) stepsLeft--;
            if (stepsLeft == 0)
            {
                posX  = targetX ;
                posY  = targetY ;
                moving = false;
                if (leaveCopy)
                {
                    // leave a copy behind at the destination and hide the moving one
                    BattleScreen.getInstance().animations.addElement(new ChipSprite(this));
                    visible = false;
                }
            }
        }
    }
}
