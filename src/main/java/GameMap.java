/*
 * Loads a tile grid and a matching collision grid from a resource, draws the part of the grid the
 * camera shows, tests moving boxes against per-cell collision flags, and pans the camera after the
 * hero. loadMap must run before drawMap or checkCollision, since both index the arrays it
 * allocates in tileMap. The camera offset lives in canvas.cameraX and cameraY: adjustScroll writes
 * it and drawMap reads it. Both drawing and collision place map column c at pixels (c+1)*8, one
 * tile right of its index.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class GameMap extends TileSet {

    /**
     * Map size in tiles, read from the resource by loadMap; mapPixelWidth and mapPixelHeight hold
     * the same size times 8.
     */
    public int mapWidth;

    public int mapHeight;

    public GameScreen canvas;

    public TileMap tileMap;

    /**
     * High byte of the first collision cell with a positive high byte met by the last
     * checkCollision call, or 0 when none was met.
     */
    public byte triggerZone;

    /**
     * One tile sheet layout per level index passed to drawMap; TileSet keeps only the width, which
     * sets how many 8-pixel tiles fit in one sheet row.
     */
    public TileSet[] tileSets = new TileSet[4];

    public int[] tileSetWidths = {200, 296, 184, 184};

    public int[] tileSetHeights = {48, 24, 48, 48};

    public short mapPixelWidth;

    public short mapPixelHeight;

    /**
     * Columns and rows that drawMap draws past its first visible tile; the constructor sets them
     * to 23 and 27.
     */
    public short visibleCols;

    public short visibleRows;

    /**
     * When set, adjustScroll leaves the matching camera axis and its clamping untouched.
     */
    public boolean scrollFrozenX;

    public boolean scrollFrozenY;

    /**
     * Pixel corner of the last blocking cell found by a side scan in checkCollision;
     * verticalContact does the same for the top and bottom scans, and only x and y are written.
     */
    public Box horizontalContact;

    public Box verticalContact;


    public GameMap(GameScreen gameScreen)
    {
        horizontalContact = new Box(0, 0, 0, 0);
        verticalContact = new Box(0, 0, 0, 0);
        canvas = gameScreen;
        tileMap = new TileMap(gameScreen);
        for(int i = 0; i < 4; i++)
            tileSets[i] = new TileSet(gameScreen, tileSetWidths[i], tileSetHeights[i]);

        visibleCols = 23;
        visibleRows = 27;
    }

    public final void loadMap(String fileName)
    {
        try
        {
            // Layout read here: two shorts for width and height in tiles, one int that is skipped,
            // then width*height shorts for tiles in row-major order, then as many for collision
            // cells. Any exception stops loading and is swallowed, so the arrays keep what was
            // read so far.
            InputStream inputstream = getClass().getResourceAsStream(fileName);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            mapWidth = DataReader.readShort(datainputstream);
            mapHeight = DataReader.readShort(datainputstream);
            DataReader.readInt(datainputstream);
            tileMap.width = mapWidth;
            tileMap.height = mapHeight;
            mapPixelWidth = (short)(tileMap.width * 8);
            mapPixelHeight = (short)(tileMap.height * 8);
            tileMap.tiles = new short[mapHeight][mapWidth];
            tileMap.collisionMap = new short[mapHeight][mapWidth];
            // Example: a 3×2 map gives 6 cells; the first three shorts fill row 0 columns 0 to 2,
            // the next three fill row 1.
            int cellCount = mapHeight * mapWidth;
            int cell = 0;
            int row = 0;
            int col = 0;
            do
            {
                if(cell >= cellCount)
                    break;
                tileMap.tiles[row][col] = DataReader.readShort(datainputstream);
                col++;
                if(col >= mapWidth)
                {
                    row++;
                    col = 0;
                }
                cell++;
            } while(true);
            // The collision grid follows straight after the tile grid with the same size and
            // order; each short holds a trigger id in its high byte and flag bits in its low byte,
            // as checkCollision reads them.
            int collisionCell = 0;
            int collisionRow = 0;
            int collisionCol = 0;
            do
            {
                if(collisionCell >= cellCount)
                    break;
                tileMap.collisionMap[collisionRow][collisionCol] = DataReader.readShort(datainputstream);
                collisionCol++;
                if(collisionCol >= mapWidth)
                {
                    collisionRow++;
                    collisionCol = 0;
                }
                collisionCell++;
            } while(true);
            inputstream.close();
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Draws each tile of the visible window from the sheet chosen by level. The window starts one
     * column and one row before the first tile the camera has scrolled past and runs visibleCols
     * and visibleRows further, stopping at the map edge.
     */
    public final void drawMap(byte level, Graphics graphics)
    {
        int tileIndex = 0;
        int col = 0;
        int row = 0;
        short screenX = canvas.cameraX;
        short screenY = canvas.cameraY;
        // The horizontal drawing offset is cameraX capped at -8, so any cameraX from -7 upward
        // draws as if the camera sat at -8.
        short xOffset = screenX > -8 ? -8 : screenX;
        // Tiles scrolled past: cameraX -40 gives 5 columns, which the next steps lower to 4, so
        // the loop covers columns 3 to 27. A start of 0 is raised to 1 so the loop never reads
        // column -1; startRow is 1 for cameraY at 0 or above and -(y>>3), at least 1, for negative
        // y, so rows never start below 0.
        int startCol = screenX >= 0 ? 0 : -(screenX >> 3);
        int startRow = screenY >= 0 ? 1 : -(screenY >> 3);
        if(startCol > 1)
            startCol--;
        if(startCol <= 0)
            startCol = 1;
        for(col = startCol - 1; col <= startCol + visibleCols; col++)
        {
            if(col >= tileMap.width)
                break;
            for(row = startRow - 1; row <= startRow + visibleRows; row++)
            {
                if(row >= tileMap.height)
                    break;
                // Stored tile values are 1-based. With the level 0 sheet 200 pixels wide, 25 tiles
                // fit a row, so value 30 gives index 29 and source (32, 8).
                tileIndex = tileMap.tiles[row][col] - 1;
                int srcX = tileIndex % (tileSets[level].width / 8) * 8;
                int srcY = tileIndex / (tileSets[level].width / 8) * 8;
                byte tileSize = 8;
                // Column c lands at (c+1)*8 plus the offset: with cameraX -40, column 3 starts at
                // -8. Rows use cameraY directly, without the cap applied to x.
                int drawX = (col + 1) * 8 + xOffset;
                int drawY = row * 8 + screenY;
                tileSets[level].drawTile(graphics, (short)drawX, (short)drawY, tileSize, tileSize, (short)srcX, (short)srcY);
            }

        }

    }

    /**
     * Returns the low 8 bits as a signed byte: 0x0312 gives 0x12 and 0x0385 gives -123.
     */
    private static byte lowByte(short value)
    {
        short shift = (short)(value << 8);
        return (byte)(shift >> 8);
    }

    /**
     * Returns bits 8 to 15 as a signed byte, so 0x0312 gives 3; values from 0x8000 up give a
     * negative result, which checkCollision does not count as a trigger.
     */
    private static byte highByte(short value)
    {
        return (byte)(value >> 8);
    }

    /**
     * Returns a bit set of blocked sides: 2 right, 8 left, 4 top, 1 bottom. Each side scan walks
     * the cells the movement sweeps, reads collisionMap at [y/8][x/8 - 1], treats cells off the
     * map as 0, and sets the side bit for a cell whose low byte is under 15 and holds that side's
     * flag. It also fills triggerZone and the two contact boxes; an exception returns the bits
     * gathered so far.
     */
    public final byte checkCollision(Box box, Box movement)
    {
        byte bitmask = 0;
        short tileId = 0;
        int rowSpan = 0;
        int colSpan = 0;

        try
        {
            short moveX = (short)movement.x;
            // box.y cancels out, so moveY is movement.y + movement.height - box.height, the
            // vertical shift of the box bottom.
            short moveY = (short)(box.y + movement.y + movement.height - (box.y + box.height));
            byte tilesX = (byte)Math.abs(moveX / 8);
            byte tilesY = (byte)Math.abs(moveY / 8);
            short bottomY = (short)(box.y + box.height);
            short heightTiles = (short)(movement.height / 8);
            short widthTiles = (short)(box.width / 8);

            triggerZone = 0;

            // Tiles swept, rounded up: moveX 13 gives 1 whole tile plus a remainder, so checkX is
            // 2 and the scan covers 3 columns from the edge outward. rowSpan counts whole tiles of
            // movement.height plus one when box.height is not a multiple of 8; colSpan is
            // box.width in tiles rounded up.
            byte checkX = (byte)(tilesX + (Math.abs(moveX % 8) > 0 ? 1 : 0));
            byte checkY = (byte)(tilesY + (Math.abs(moveY % 8) > 0 ? 1 : 0));
            rowSpan = (short)(heightTiles + (box.height % 8 == 0 ? 0 : 1));
            colSpan = (short)(widthTiles + (box.width % 8 == 0 ? 0 : 1));

            // Check right collision
            if(moveX >= 0)
            {
                // Runs for rightward or zero motion. A hit stores the blocking tile's left edge
                // and sets col to checkX, so the outer loop ends after the break.
                int rightX = box.x + box.width;
                for(short col = 0; col <= checkX; col++)
                {
                    short tileX = (short)((rightX + col * 8) / 8);
                    for(short row = 0; row < rowSpan; row++)
                    {
                        short tileY = (short)((box.y + row * 8) / 8);
                        tileId = 0;
                        if(tileX > 0 && tileY >= 0 && tileX < tileMap.width && tileY < tileMap.height)
                            tileId = tileMap.collisionMap[tileY][tileX - 1];

                        if(triggerZone == 0 && highByte(tileId) > 0)
                            triggerZone = highByte(tileId);

                        byte attrib = lowByte(tileId);
                        if(attrib < 15 && (attrib & 2) == 2)
                        {
                            bitmask = (byte)(bitmask | 2);
                            horizontalContact.x = tileX * 8;
                            horizontalContact.y = tileY * 8;
                            col = checkX;
                            break;
                        }
                    }
                }
            }

            // Check left collision
            if(moveX <= 0)
            {
                // Runs for leftward or zero motion, so both side scans run when moveX is 0. With
                // no motion the scan starts one tile further left; a hit stores that tile's right
                // edge.
                int leftX = box.x;
                for(short col = 0; col <= checkX; col++)
                {
                    short tileX = (short)((leftX - col * 8) / 8);
                    tileX = (short)(tileX - (moveX == 0 ? 1 : 0));
                    short tileY = 0;
                    for(short row = 0; row < rowSpan; row++)
                    {
                        tileY = (short)((box.y + row * 8) / 8);
                        tileId = 0;
                        if(tileX > 0 && tileY >= 0 && tileX < tileMap.width && tileY < tileMap.height)
                            tileId = tileMap.collisionMap[tileY][tileX - 1];

                        if(triggerZone == 0 && highByte(tileId) > 0)
                            triggerZone = highByte(tileId);

                        byte attrib = lowByte(tileId);
                        if(attrib < 15 && (attrib & 8) == 8)
                        {
                            bitmask = (byte)(bitmask | 8);
                            horizontalContact.x = tileX * 8 + 8;
                            horizontalContact.y = tileY * 8;
                            col = checkX;
                            break;
                        }
                    }
                }
            }

            // Check top collision
            for(short row = 0; row <= checkY; row++)
            {
                short tileY = (short)((box.y - row * 8) / 8);
                tileY = (short)(tileY - (moveY == 0 ? 1 : 0));
                for(short col = 0; col < colSpan; col++)
                {
                    short tileX = (short)((box.x + col * 8) / 8);
                    tileId = 0;
                    if(tileX > 0 && tileY >= 0 && tileX < tileMap.width && tileY < tileMap.height)
                        tileId = tileMap.collisionMap[tileY][tileX - 1];

                    if(triggerZone == 0 && highByte(tileId) > 0)
                        triggerZone = highByte(tileId);

                    byte attrib = lowByte(tileId);
                    if(attrib < 15 && (attrib & 4) == 4)
                    {
                        bitmask = (byte)(bitmask | 4);
                        verticalContact.x = tileX * 8;
                        verticalContact.y = tileY * 8 + 8;
                    }
                }
            }

            // Check bottom collision
            for(short row = 0; row <= checkY; row++)
            {
                short tileY;
                if(moveY > 0)
                    tileY = (short)((bottomY + row * 8) / 8);
                else
                    tileY = (short)((bottomY - row * 8) / 8);
                for(short col = 0; col < colSpan; col++)
                {
                    short tileX = (short)((box.x + col * 8) / 8);
                    tileId = 0;
                    if(tileX > 0 && tileY >= 0 && tileX < tileMap.width && tileY < tileMap.height)
                        tileId = tileMap.collisionMap[tileY][tileX - 1];

                    if(triggerZone == 0 && highByte(tileId) > 0)
                        triggerZone = highByte(tileId);

                    byte attrib = lowByte(tileId);
                    if(attrib < 15 && (attrib & 1) == 1)
                    {
                        bitmask = (byte)(bitmask | 1);
                        verticalContact.x = tileX * 8;
                        verticalContact.y = tileY * 8;
                    }
                }
            }

            return bitmask;
        }
        catch(Exception e)
        {
        }
        return bitmask;
    }

    /**
     * Pans the camera after the hero and clamps it to the map. The pan step starts as
     * hero.frameRect x and y, is zeroed for the listed animStates, and for some states is replaced
     * by the hero's move since the previous call, which the last two lines record.
     */
    public final void adjustScroll(Hero hero)
    {
        byte scrollY = 0;
        byte scrollX = 0;

        scrollX = (byte)hero.frameRect.x;
        scrollY = (byte)hero.frameRect.y;

        // && binds tighter than ||, so frameIndex 1 is needed only for states 8 and 16; each other
        // listed state zeroes the vertical step outright.
        if((hero.animState == 8 || hero.animState == 16)&& hero.frameIndex == 1 || hero.animState == 32 || hero.animState == 12 || hero.animState == 13 || hero.animState == 7 || hero.animState == 2 || hero.animState == 4 || hero.animState == 2 || hero.animState == 15 || hero.animState == 10 || hero.animState == 36 || hero.animState == 29 || hero.animState == 30 || hero.animState == 31 || hero.animState == 27 || hero.animState == 28)
            scrollY = 0;
        if(hero.animState == 12 || hero.animState == 15 || hero.animState == 27 || hero.animState == 28 || hero.animState == 29 || hero.animState == 30 || hero.animState == 31 || hero.animState == 32 || hero.animState == 14 || hero.animState == 32 || hero.animState == 10 || hero.animState == 27 || hero.animState == 0 || hero.animState == 1 || hero.animState == 7 || hero.animState == 9 || hero.animState == 36 || hero.animState == 40 || hero.animState == 39)
            scrollX = 0;

        if(!scrollFrozenX)
        {
            // The vertical override for states 20 and 0 sits inside the horizontal block, so it is
            // skipped while scrollFrozenX is set.
            if(hero.animState == 11)
                scrollX = (byte)(hero.position.x - hero.lastPosition.x);
            if(hero.animState == 20 || hero.animState == 0)
                scrollY = (byte)(hero.position.y - hero.lastPosition.y);
            // Moving left with the hero's screen x plus 8 under 132: the camera shifts right only
            // while cameraX is under 8, and a hero left of x 8 is put back at 16.
            if(scrollX < 0 && hero.position.x + canvas.cameraX + 8 < 132)
            {
                if(canvas.cameraX < 8)
                    canvas.cameraX -= scrollX;
                if(hero.position.x < 8)
                    hero.position.x = 16;
            }
            // Moving right once the hero passes 28 on screen, adjusted by its width minus 32: the
            // camera shifts left while above -(mapPixelWidth - 168), and a hero past mapPixelWidth
            // - 16 is put back at mapPixelWidth - 32.
            if(scrollX > 0)
                if(hero.position.x + canvas.cameraX - (hero.position.width - 32) > 28)
                {
                    if(canvas.cameraX > -mapPixelWidth + 176 - 8)
                        canvas.cameraX -= scrollX;
                    if(hero.position.x > mapPixelWidth - 24 + 8)
                        hero.position.x = mapPixelWidth - 32;
                }
            // For these states the camera recentres toward the side the hero faces, 2 pixels at a
            // time near the target band and 20 otherwise; only state 12 also needs frameIndex 3.
            // The else pairs with the facing-right test.
            if(hero.animState == 0 || hero.animState == 13 || hero.animState == 4 || hero.animState == 8 || hero.animState == 12 && hero.frameIndex == 3)
                if(!hero.facingLeft && canvas.cameraX + hero.position.x > 28)
                {
                    if(canvas.cameraX + hero.position.x < 40)
                        canvas.cameraX -= 2;
                    else
                        canvas.cameraX -= 20;
                } else
                if(hero.facingLeft && canvas.cameraX + hero.position.x < 116)
                    if(canvas.cameraX + hero.position.x > 104)
                        canvas.cameraX += 2;
                    else
                        canvas.cameraX += 20;
            // Clamp to [-(mapPixelWidth - 168), -8]: a 400-pixel-wide map lets cameraX run from
            // -232 to -8, keeping 176 pixels of map on screen.
            if(canvas.cameraX <= -(mapPixelWidth + 8 - 176))
                canvas.cameraX = (short)-(mapPixelWidth + 8 - 176);
            if(canvas.cameraX >= -8)
                canvas.cameraX = -8;
        }
        if(!scrollFrozenY)
        {
            // Moving up, outside states 2, 4, 15 and 10, with the hero at or above screen y 104:
            // the camera shifts down while cameraY is under -4, and the hero's y is kept at 0 or
            // more.
            if(scrollY < 0 && hero.animState != 2 && hero.animState != 4 && hero.animState != 2 && hero.animState != 15 && hero.animState != 10 && hero.position.y + canvas.cameraY <= 104)
            {
                if(canvas.cameraY < -4)
                    canvas.cameraY -= scrollY;
                if(hero.position.y < 0)
                    hero.position.y = 0;
            }
            // Moving down with the hero's bottom at or below screen y 104: the camera shifts up
            // while above -(mapPixelHeight - 200), and a hero past the map bottom is placed at
            // mapPixelHeight - height + 2.
            if(scrollY > 0)
                if(hero.position.y + canvas.cameraY >= 104 - hero.position.height)
                {
                    if(canvas.cameraY > -mapPixelHeight + 208 - 8)
                        canvas.cameraY -= scrollY;
                    if(hero.position.y > mapPixelHeight - hero.position.height)
                        hero.position.y = mapPixelHeight - hero.position.height + 2;
                }
            // In these states, a hero whose screen y is under 144 minus its height pulls the
            // camera down by 8 pixels per call.
            if(hero.animState == 0 || hero.animState == 12 || hero.animState == 14)
                if(hero.position.y + canvas.cameraY < 144 - hero.position.height)
                    if(hero.position.y + canvas.cameraY > 148 - hero.position.height)
                        canvas.cameraY++;
                    else
                        canvas.cameraY += 8;
            // Clamp to [-(mapPixelHeight - 208), 0] for a 208-pixel view; anything at -4 or above
            // snaps to 0, so a 400-pixel-tall map gives cameraY from -192 to 0.
            if(canvas.cameraY <= -(mapPixelHeight - 208))
                canvas.cameraY = (short)-(mapPixelHeight - 208);
            if(canvas.cameraY >= -4)
                canvas.cameraY = 0;
        }
        // Recorded for the position deltas that states 11, 20 and 0 use on the next call.
        hero.lastPosition.x = hero.position.x;
        hero.lastPosition.y = hero.position.y;
    }
}
