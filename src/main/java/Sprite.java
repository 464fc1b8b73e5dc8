import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/*
 A class to hold one or several animation frames for an object
 drawn to the screen.
 */
public class Sprite {

    /**
     * table of sprite frames
     */
    private SpriteFrame[] frames;
    /**
     * table indicating sequence animation order
     */
    private byte[] frameOrder;
    /**
     * frame currently being displayed
     */
    public short frameIndex = 0;
    /**
     * current position of top-left corner
     */
    public short posX = 0;
    public short posY = 0;
    /**
     * Whether the sprite should be drawn or not
     */
    private boolean visible = true;
    /* sequence on which the sprite was added to the parent
     display list. Used for z-order purposes */
    public short sequence = 0;

    /**
     * Constructor loads the frames of the named sprite
     */
    public Sprite(String groupName) throws Exception {

        SpriteFrame sourceImage = new SpriteFrame("/resources/" + groupName + ".png");

        /* load the frame sequence (if any) from a file the same name as
         the sprite but with a "*.sprite" extension */
        InputStream stream = this.getClass().getResourceAsStream("/resources/" + groupName + ".sprite");
        // The .sprite file starts with three single bytes: frame count, cell width and cell
        // height, each read as a signed byte.
        byte totalFrames = (byte) stream.read();
        byte frameWidth = (byte) stream.read();
        byte frameHeight = (byte) stream.read();

        // Counts whole cells in the sheet; for a 64 by 32 image with 16 by 16 cells that is 4
        // times 2, giving 8.
        short masterFrameCount = (short) (sourceImage.width / frameWidth * (sourceImage.height / frameHeight));
        SpriteFrame[] masterFrames = new SpriteFrame[masterFrameCount];

        // generate individual cell frames
        int i = 0;
        // Cells are numbered row by row, so frame numbers in the .sprite file count left to right,
        // then top to bottom.
        for (int v = 0; v < (sourceImage.height / frameHeight); v++) {
            for (int u = 0; u < sourceImage.width / frameWidth; u++) {
                masterFrames[i] = new SpriteFrame(sourceImage, u, v, frameWidth, frameHeight);
                i++;
            }
        }

        // generated animation frame list
        frames = new SpriteFrame[totalFrames];
        for (int j = 0; j < totalFrames; j++) {
            int frameNum = stream.read();
            int flipNum = stream.read();
            if (flipNum == 0) {
                frames[j] = masterFrames[frameNum];
            } else {
                frames[j] = new SpriteFrame(masterFrames[frameNum], flipNum);
            }
        }
        stream.close();

        frameOrder = new byte[totalFrames];
        for (byte a = 0; a < totalFrames; a++) {
            frameOrder[a] = a;
        }
    }

    /* This constructor creates a "child" sprite that uses the veritual
     * frame list as a parent copy (and thus avoids having to call the
     * method above).
     */
    public Sprite(Sprite parent, int sequence) {
        // clone the frame list from parent
        this.frames = parent.frames;
        this.frameOrder = parent.frameOrder;
        this.frameIndex = parent.frameIndex;
        this.posX = parent.posX;
        this.posY = parent.posY;
        this.visible = parent.visible;
        this.sequence = (short) sequence;
    }

    /**
     * get width & height of sprite
     */
    public short getWidth() {
        // Size comes from the first frame, so all frames are assumed equal in size.
        return frames[0].width;
    }

    public short getHeight() {
        return frames[0].height;
    }

    /**
     * explicitly go to a specific frame
     */
    public void setFrame(int index) {
        // The index is cut to a signed byte, so values above 127 turn negative.
        frameIndex = (short) (byte) index;
    }

    /**
     * position the frame (used also in the draw method
     */
    public void setPosition(int x, int y) {
        posX = (short) x;
        posY = (short) y;
    }

    /**
     * advance to the next frame as needed for animation. Each
     * call will cycle back to the first frame.
     */
    public void nextFrame() {
        frameIndex++;
        if (frameIndex >= frameOrder.length) {
            frameIndex = 0;
        }
    }

    /**
     * draw the current frame
     */
    public void draw(Graphics g, int scrollX, int scrollY) {
        if (visible) {
            int drawX = posX + scrollX;
            int drawY = posY + scrollY;
            frames[frameOrder[frameIndex]].draw(g, drawX, drawY);
        }
    }
}
