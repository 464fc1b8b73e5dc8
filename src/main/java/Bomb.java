public class Bomb extends Sprite {
    /**
     * Reference to the game object
     */
    static public MinesweeperCanvas game;
    /**
     * sub-pixel offset variables for smooth motion
     */
    public int fixedX, fixedY;
    /**
     * current X and Y velocities for motion
     */
    public int velX, velY;
    /**
     * Used for preventing trails from being
     * generated too quickly
     */
    public long lastTime;
    /**
     * if the bomb is offscreen, it should be deleted
     */
    public boolean alive = true;
    
    public Bomb(int x, int y, int mask) {
        super(game.debrisSprite, 0);
        
        setPosition(x, y);
        // Positions are kept in fixed point with 10 fractional bits; 5 pixels is 5120.
        fixedX = x << 10;
        fixedY = y << 10;
        // Horizontal speed is 0 to just under 8 pixels per update.
        velX = Math.abs(game.random.nextInt()) % 8192;
        // bit 4 reverses the horizontal direction
        if ((mask & 4) != 0) {
            velX = -velX;
        }
        // bit 1 launches the bomb upwards
        if ((mask & 1) != 0) {
            // Upward launch speed is 10 to just under 13 pixels per update.
            velY = -(Math.abs(game.random.nextInt()) % (1024 * 3) + (1024 * 10));
        }
        lastTime = game.frameTime;
    }
    
    public void update() {
        //trail sprite
        if (game.frameTime - lastTime >= 100) {
            game.addSprite(game.smokeSprite,
                    1,
                    150,
                    posX,
                    posY);
            lastTime = game.frameTime;
        }
        
        // update position
        fixedX += velX;
        fixedY += velY;
        // Gravity adds 2 pixels per update each tick, capped at 13 pixels per update falling.
        velY += 2048;
        if (velY > 13312) {
            velY = 13312;
        }
        
        setPosition(fixedX >> 10, fixedY >> 10);
        
        // Leaving the top is not checked, since gravity always brings a bomb back down.
        if ((posX + this.getWidth()) < 0 ||
                posX >= game.screenWidth ||
                posY >= game.screenHeight) {
            alive = false;
        }
    }
}
