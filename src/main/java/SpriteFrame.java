/*
 * Wraps an image, or one rectangular cell of it, as a drawable frame with optional mirroring. The
 * cell constructor shares the source image and records the cell's top-left corner as anchorX and
 * anchorY. draw then either clips to width x height and offsets the whole image, or, when flip
 * flags are set, uses drawRegion with a transform.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame {
   public Image image;

   private short anchorX;
   private short anchorY;
   private boolean clipEnabled;

   public short width;
   public short height;
   public int flipFlags = 0;

   /**
    * Takes cell (sx, sy) of a grid of sw x sh cells; sx 2 with sw 16 gives anchorX 32. Clipping is
    * on because the whole image is still drawn.
    */
   public SpriteFrame(SpriteFrame source, int sx, int sy, int sw, int sh) {
      this.image = source.image;
      this.width = (short) sw;
      this.height = (short) sh;
      this.anchorX = (short) (sx * sw);
      this.anchorY = (short) (sy * sh);
      this.clipEnabled = true;
   }

   /**
    * Whole-image frame: the anchors stay 0 and no clip is needed.
    */
   public SpriteFrame(String resourcePath) throws Exception {
      this.image = Image.createImage(resourcePath);
      this.width = (short) image.getWidth();
      if (this.width < 0) {
         this.width = (short) (-this.width);
      }
      this.height = (short) image.getHeight();
      if (this.height < 0) {
         this.height = (short) (-this.height);
      }
      this.clipEnabled = false;
   }

   /**
    * Copies another frame's image and cell, then sets its own flip flags from flipBits.
    */
   public SpriteFrame(SpriteFrame original, int flipBits) {
      this.image = original.image;
      this.clipEnabled = original.clipEnabled;
      this.anchorX = original.anchorX;
      this.anchorY = original.anchorY;
      this.width = original.width;
      this.height = original.height;
      int flags = 0;
      // Bit 0x2000 flips the frame left to right and 0x4000 top to bottom; draw applies them.
      if ((flipBits & 0x01) != 0) {
         flags |= 0x2000;
      }
      if ((flipBits & 0x02) != 0) {
         flags |= 0x4000;
      }
      this.flipFlags = flags;
   }

   public void draw(Graphics g, int x, int y) {
      if (flipFlags != 0) {
         // Both flips together turn the frame half round. drawRegion draws only this cell, so no
         // clip is needed.
         int transform = flipFlags == 0x2000 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
               : flipFlags == 0x4000 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180
               : javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
         g.drawRegion(image, anchorX, anchorY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
      } else if (clipEnabled) {
         // Saves the caller's clip and restores it after narrowing it to this cell, so later
         // drawing is not cut off.
         int savedClipX = g.getClipX();
         int savedClipY = g.getClipY();
         int savedClipW = g.getClipWidth();
         int savedClipH = g.getClipHeight();
         g.clipRect(x, y, width, height);
         g.drawImage(image, x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);
         g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
      } else {
         g.drawImage(image, x - anchorX, y - anchorY, Graphics.TOP | Graphics.LEFT);
      }
   }
}
