import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    private byte phase;
    private static int colorAlpha = 117;
    private static int colorBlue = 100;
    private byte phase2;
    private String message;
    private String message2;
    private boolean finished;
    private int colCount;
    private int frameCount = 0;
    private int frameCount2 = 0;
    private int timer;
    private boolean soundOn;
    private Menu attackSlot;
    private Menu enemyFrames;
    private Menu bossFrames;
    private int scrollX2;
    private int scrollY;
    private Image[] effectImages;
    private int cursorSlot;
    private int animFrame2;
    private int cooldown;
    private Image backBuffer;
    private static long lastTick;
    public static int screenWidth;
    public static int screenHeight;
    private static int centerY;
    private static Font menuFont;
    private boolean aiEnabled;
    private static int gameState;
    private Actor player;
    private int bonusTimer;
    private boolean hardMode;
    public static int cameraX;
    private static int bottomLine;
    private short[][] tileMap;
    private int collisionTileW;
    private int collisionTileH;
    private Image[] backgroundImages;
    private boolean gameOver;
    private boolean gameOver2;
    private static String[] imageNames;
    private static Object[] imageCache2;
    private boolean[] actionFlags;

    private Object loadResource(int index) {
        String name = imageNames[index];

        // A null slot means not loaded yet. Extensions are matched case-insensitively. An unknown
        // extension, including "pak", leaves the slot null, so this returns null and tries again
        // on every call.
        if (imageCache2[index] == null) {
            if (name.toLowerCase().endsWith("png")) {
                imageCache2[index] = loadImage(name);
            } else if (name.toLowerCase().endsWith("ani")) {
                imageCache2[index] = readSpriteData(name);
            } else if (name.toLowerCase().endsWith("bin2")) {
                imageCache2[index] = readSpriteDataAlt(name);
            } else if (name.toLowerCase().endsWith("pnc")) {
                //read pnc data: hex colour pairs followed by the image file name
                String[] pncLines = readLines(name, 2);
                // The last line names the PNG to patch. Every line before it is a hex RGB value,
                // read in pairs: original colour, then its replacement. With an odd count, the
                // final unpaired value is ignored.
                String filename = pncLines[pncLines.length - 1];
                int[] paletteMap = new int[pncLines.length - 1];
                for (int i = 0; i < paletteMap.length; i++) {
                    paletteMap[i] = Integer.parseInt(pncLines[i].trim(), 16);
                }
                Object[] cache = imageCache2;
                byte[] imageData = loadBytes(filename);

                if (imageData != null && paletteMap != null) {

                    //search PLTE chunk
                    int chunkStart = 8;
                    // Chunks start after the 8-byte PNG signature, and bytes 4–7 of a chunk hold
                    // its type; 80, 76, 84, 69 are the ASCII codes of "PLTE". Each step skips
                    // length + 4 (length field) + 4 (type) + 4 (CRC). A file with no PLTE chunk
                    // makes this walk run past the array and throw.
                    while (imageData[chunkStart + 4] != 80 || imageData[chunkStart + 5] != 76
                            || imageData[chunkStart + 6] != 84 || imageData[chunkStart + 7] != 69) {
                        chunkStart += readInt(imageData, chunkStart) + 8 + 4;
                    }
                    // paletteLength is the PLTE data length, three bytes per entry. The chunk's
                    // CRC follows the data directly.
                    int paletteLength = readInt(imageData, chunkStart);
                    int paletteStart = chunkStart + 8;
                    int paletteCRCStart = paletteStart + paletteLength;

                    //start replisisng
                    int replisisng = paletteLength / 3;
                    // Each palette entry takes the first pair whose original matches it, then the
                    // scan moves on to the next entry. A replaced colour is never matched again,
                    // so a map that swaps two colours works.
                    for (int i = 0, offset = paletteStart; i < replisisng; ++i, offset += 3) {
                        for (int p = 0; p < paletteMap.length >> 1; ++p) {
                            if ((((paletteMap[p << 1] >> 16) & 0xFF) == (imageData[offset] & 0xFF))
                                    && (((paletteMap[p << 1] >> 8) & 0xFF) == (imageData[offset + 1] & 0xFF))
                                    && (((paletteMap[p << 1]) & 0xFF) == (imageData[offset + 2] & 0xFF))) {
                                imageData[offset] = (byte) ((paletteMap[(p << 1) + 1] >> 16) & 0xFF);
                                imageData[offset + 1] = (byte) ((paletteMap[(p << 1) + 1] >> 8) & 0xFF);
                                imageData[offset + 2] = (byte) ((paletteMap[(p << 1) + 1]) & 0xFF);
                                break;
                            }
                        }
                    }
                    //perform reset CRC
                    //reset CRC for PLTE chunk
                    final int crcOffset = paletteStart - 4;
                    // The PNG CRC covers the 4-byte chunk type plus the data, so it starts at the
                    // type field. For 16 entries that is 4 + 48 = 52 bytes. Without recomputing
                    // it, a decoder can reject the altered chunk.
                    final int crcLength = 4 + replisisng * 3;
                    int crc = 0xffffffff;
                    int[] CRC_TABLES = new int[256];
                    // Standard CRC-32 table with the reflected polynomial. Fill order does not
                    // matter, since each entry depends only on its index.
                    for (int i = CRC_TABLES.length - 1; i >= 0; --i) {
                        int value = i;
                        for (int counter = 8; counter > 0; --counter) {
                            if ((value & 1) == 1) {
                                value = (value >>> 1) ^ 0xEDB88320;
                            } else {
                                value = value >>> 1;
                            }
                        }
                        CRC_TABLES[i] = value;
                    }

                    for (int i = 0; i < crcLength; ++i) {
                        // Starts from all ones and is complemented afterwards, as CRC-32 requires.
                        crc = CRC_TABLES[(crc ^ imageData[crcOffset + i]) & 0xFF] ^ (crc >>> 8);
                    }
                    crc = ~crc;
                    // Stored big-endian, as all PNG integers are.
                    imageData[paletteCRCStart] = (byte) (crc >>> 24);
                    imageData[paletteCRCStart + 1] = (byte) (crc >> 16);
                    imageData[paletteCRCStart + 2] = (byte) (crc >> 8);
                    imageData[paletteCRCStart + 3] = (byte) (crc);
                }
                cache[index] = Image.createImage(imageData, 0, imageData.length);
            } else if (name.toLowerCase().endsWith("txt")) {
                imageCache2[index] = readLines(name, 2);
            } else if (name.toLowerCase().endsWith("pak")) {
            }
        }

        return imageCache2[index];
    }

    private void preloadResourceByName(String name) {
        for (int index = 0; index < imageNames.length; ++index) {
            // Exact, case-sensitive match; only the first entry with this name is loaded.
            if (imageNames[index].compareTo(name) == 0) {
                loadResource(index);
                return;
            }
        }
    }

    private void preloadResources(int[] index) {
        for (int i = 0; i < index.length; ++i) {
            loadResource(index[i]);
        }
    }

    private void preloadIndex(int ai) {
        loadResource(ai);
    }

    private static void clearCache() {
        for (int i = 0; i < imageCache2.length; ++i) {
            imageCache2[i] = null;
        }
        System.gc();
    }

    private static void unloadResource(String filename) {
        for (int index = 0; index < imageNames.length; ++index) {
            // Only the stored name is lowercased, so filename must be passed in lowercase to
            // match. Only the first matching entry is dropped.
            if (imageNames[index].toLowerCase().compareTo(filename) == 0) {
                imageCache2[index] = null;
                System.gc();
                break;
            }
        }
    }

    private void sortByKey(int[] A, int[] B) {
        // A must be non-empty, since an empty array gives an out-of-range swap. B must be at least
        // as long as A. Entries of B follow their keys, so B ends up ordered by A.
        quickSort(A, B, 0, A.length - 1);
    }

    // Quicksort on a; b is permuted alongside it.
    private void quickSort(int a[], int b[], int left, int right) {
        int r = (left + right) / 2;
        int p;
        int i;
        int j;

        // The middle element is moved to the right end and used as pivot, so the left scan always
        // stops at it at the latest.
        swap(a, r, right);
        swap(b, r, right);
        p = a[right];
        i = left - 1;
        j = right;

        while (true) {
            while (a[++i] < p) {
            }
            while ((j != 0) && (a[--j] > p)) {
            }
            // The swap happens before the i >= j test, so the final crossed swap is undone just
            // below.
            swap(a, i, j);
            swap(b, i, j);
            if (i >= j) {
                break;
            }
        }
        swap(a, j, i);
        swap(b, j, i);

        // Puts the pivot into its final slot i.
        swap(a, i, right);
        swap(b, i, right);

        // Parts of one element are already sorted and are not recursed into.
        if ((i - left) > 1) {
            quickSort(a, b, left, i - 1);
        }
        if ((right - i) > 1) {
            quickSort(a, b, i + 1, right);
        }
    }

    private static void swap(int[] arr, int a, int b) {
        int temp = arr[a];
        arr[a] = arr[b];
        arr[b] = temp;
    }

    private int[] tileToPoint(int i, int j) {
        int[] ai;
        (ai = new int[2])[0] = i * 16 + (collisionTileW >> 1);
        ai[1] = j * 16 + (collisionTileH >> 1);
        return ai;
    }

    private int pointToTileIndex(int x, int y) {
        if (x < 0 || y < 0 || x > tileMap[0].length * collisionTileW || y > tileMap.length * collisionTileH) {
            return -1;
        }
        // Row-major index with 16-pixel tiles. With 20 columns, point (40, 35) gives 2 * 20 + 2 =
        // 42.
        return (y >> 4) * tileMap[0].length + (x >> 4);
    }

    private int spriteTileIndex(Actor actor) {
        return pointToTileIndex(actor.posX + actor.dx, actor.posY + actor.dy);
    }

    private int tileValueAt(int x, int y) {
        return tileValueByIndex(pointToTileIndex(x, y));
    }

    /**
     * Any index outside the map, including the -1 from pointToTileIndex, ends in an exception here
     * and yields -1. The short tile value is narrowed to its low 8 bits.
     */
    private byte tileValueByIndex(int index) {
        try {
            final int a = tileMap[0].length;
            return ((byte) tileMap[index / a][index % a]);
        } catch (Exception ex) {
            return -1;
        }
    }

    // Collision flags in the high bits, the sprite's tile index in the low 16 bits; -1 if nothing was hit.
    private int wallCollisionFlags(Actor actor) {
        // Horizontal movement is checked first; vertical movement is only looked at when dx is 0.
        // Flags: 0x1/0x2 left/right map edge, 0x10/0x20 a higher tile ahead moving left/right,
        // 0x4/0x8 left/right screen edge relative to cameraX, 0x40/0x80 an out-of-map tile moving
        // up/down. A tile index of -1 shows as 0xFFFF in the low bits.
        int dx = actor.dx;
        int dy = actor.dy;
        int x = actor.posX;
        int y = actor.posY;
        int dx2 = x + dx;
        int dy2 = y + dy;
        int result = -1;
        int targetValue = -1;
        if (dx != 0) {
            int currentValue = tileValueAt(x, y);
            int direction = dx > 0 ? 1 : 0;
            int limitA = dx2;
            int limitB = dy2;
            int startY = y;
            int startX = x;
            if ((Math.abs(startX + limitA) >= 16) || (Math.abs(startY + limitB) >= 16)) {
                int initialValue = tileValueAt(startX, startY);
                int direction2 = ((startX <= limitA) && (startY <= limitB)) ? 1 : -1;

                label_while:
                {
                    // Walks toward the destination point by point and keeps the first tile value
                    // that differs from the start; if none differs, the start value is kept.
                    for (int py = startY; direction2 == 1 ? py <= limitB : py >= limitB; py += direction2) {
                        for (int px = startX; direction2 == 1 ? px <= limitA : px >= limitA; px += direction2) {
                            int tileValue = tileValueAt(px, py);
                            if (initialValue != tileValue) {
                                targetValue = tileValue;
                                break label_while;
                            }
                        }
                    }
                    targetValue = initialValue;
                }
            } else {
                targetValue = tileValueAt(limitA, limitB);
            }
            int currentTile = spriteTileIndex(actor);
            // The order sets priority: map edges beat tile steps, which beat screen edges.
            if ((dx2 <= (actor.width >> 1)) && (dx < 0)) {
                result = 0x10000 | (currentTile & 0xFFFF);
            } else if ((dx2 >= ((tileMap[0].length * collisionTileW) - (actor.width >> 1))) && (dx > 0)) {
                result = 0x20000 | (currentTile & 0xFFFF);
            } else if ((currentValue < targetValue) && (targetValue >= 0)) {
                if (direction != 0) {
                    result = 0x200000 | (currentTile & 0xFFFF);
                } else {
                    result = 0x100000 | (currentTile & 0xFFFF);
                }
            } else if ((dx2 - cameraX) <= (actor.width >> 1)) {
                result = 0x40000 | (currentTile & 0xFFFF);
            } else if ((dx2 - cameraX) >= (screenWidth - (actor.width >> 1))) {
                result = 0x80000 | (currentTile & 0xFFFF);
            }
        } else if (dy != 0) {
            int direction = dy > 0 ? 1 : 0;
            int currentValue = tileValueAt(dx2, dy2);
            int currentTile = spriteTileIndex(actor);
            if (currentValue == -1) {
                // Moving down into an out-of-map tile also stops vertical motion.
                if (direction != 0) {
                    actor.dy = 0;
                    result = 0x800000 | (currentTile & 0xFFFF);
                } else {
                    result = 0x400000 | (currentTile & 0xFFFF);
                }
            }
        }

        return result;
    }

    private boolean applyDamage(Actor actor, Actor attacker) {
        if (actor.health > 0) {
            int attackDamage = 0;
            int h = 0;

            int chargeAdd = 0;
            boolean isCorner = false;
            for (int i = 0; i < attacker.stateList.length; ++i) {
                // If state[1] is not in stateList, h stays 0 and damages[0] is used.
                if (attacker.state[1] == attacker.stateList[i]) {
                    h = i;
                    break;
                }
            }
            attackDamage = attacker.damages[h];
            // Airborne hits on type 3584 do a twentieth of the damage and give less charge.
            // Integer division applies: 15 / 20 = 0.
            if ((actor.type == 3584) && isAirborne(attacker)) {
                attackDamage /= 20;
                isCorner = true;
            }
            if (attacker.armor > 0) {
                // Armor adds half: 40 becomes 60.
                attackDamage = attackDamage + (attackDamage >> 1);
            }
            actor.health -= attackDamage;
            if (hardMode) {
                // In hardMode the linked actor gains what this one loses, so linked must be set
                // then.
                actor.linked.health += attackDamage;
            }
            if (isCorner) {
                chargeAdd = attackDamage / 10;
            } else {
                // The attacker gets a quarter of the damage as charge, the victim half of that: 40
                // damage gives 10 and 5.
                chargeAdd = (attackDamage >> 2);
            }
            addCharge(attacker, chargeAdd);
            addCharge(actor, (chargeAdd / 2));
        }
        // In gameState 27, health is pinned to 1 on every call, even when no damage was dealt, so
        // nobody falls.
        if ((gameState == 27)) {
            actor.health = 1;
        } else if (actor.health <= 0) {
            gameOver2 = true;
            aiEnabled = true;
            if (actor.type != 770) {
                changeAction(actor, attacker, (short) 770);
                actor.health = 0;
                return true;
            }
        }
        return false;
    }

    private void bounceOffWalls(Actor actor, Actor other) {
        boolean isTank;
        switch (actor.getStage()) {
            case 2: {
                // Only states 15, 16 and 30 push, and only against an actor of type 3584 or a type
                // whose high byte is 3.
                isTank = (actor.state[1] == 15 || actor.state[1] == 16 || actor.state[1] == 30)
                        && (((byte) (other.type >> 8) == 3) || (other.type == 3584));
                if (!isTank) {
                    break;
                }
                if ((other.posX) > (bottomLine - (other.width >> 1))) {
                    actor.dx = -1;
                } else {
                    other.dx = 1;
                }
                break;
            }
            case 1: {
                isTank = (actor.state[1] == 15 || actor.state[1] == 16 || actor.state[1] == 30)
                        && (((byte) (other.type >> 8) == 3) || (other.type == 3584));
                if (!isTank) {
                    break;
                }
                if (other.posX < (other.width >> 1)) {
                    actor.dx = 1;
                } else {
                    other.dx = -1;
                }
                break;
            }
        }

        int wallFlag;
        final int wallFlags = wallCollisionFlags(other);
        // The arithmetic shift keeps -1 at -1, so "no hit" skips the switch. Flags 0x10, 0x20,
        // 0x40 and 0x80 leave other unchanged here.
        if ((wallFlag = (wallFlags >> 16)) >= 0) {
            switch (wallFlag) {
                case 0x04: {
                    other.setPosX(((other.width >> 1) + 5));
                    other.dx = 0;
                    break;
                }
                case 0x08: {
                    other.dx = 0;
                    other.setPosX(screenWidth - (other.width >> 1) - 5);
                    System.out.println("hhhhhhh");
                    break;
                }
                case 0x01: {
                    other.posX = (other.width >> 1);
                    System.out.println("LLLL");
                    break;
                }
                case 0x81:
                case 0x41: {
                    other.posX = (other.width >> 1) + 5;
                    other.dx = 0;
                    other.dy = 0;
                    break;
                }
                case 0x02: {
                    other.posX = bottomLine - (other.width >> 1) - 5;
                    System.out.println("RRRRR");
                    break;
                }
            }
        }
        // other is updated before actor.
        updateCombatant(other);
        updateCombatant(actor);
    }

    private boolean handleContact(Actor actor, Actor actor2) {
        boolean result = false;
        // Types with high byte 3 (768–1023, which includes the reactions 768–771) are not hit
        // again, so an actor already reacting cannot be chained.
        if (collides(actor, actor2) && (((byte) (actor2.type >> 8)) != 0x03) && (actor2.health > 0)) {
            switch (actor2.mode) {
                case 0:
                    // While bonusTimer runs, a guarding actor does not hit.
                    if (bonusTimer != 0 && actor.guarding) {
                        return false;
                    }
                    actor2.timer = 0;
                    boolean stunned = (actor2.stunned != 0);
                    if (!stunned) {
                        if (actor2.type == 3584) {
                            if ((Math.abs(actor.dx) != 0)) {
                                actor.dx = actor.dx > 0 ? 1 : -1;
                            }
                            if (isAirborne(actor)) {
                                applyDamage(actor2, actor);
                            }
                            updateLinkedSprite(actor2, true, 3);
                            bounceOffWalls(actor, actor2);
                            result = true;
                        } else {
                            // State to reaction: 11, 12, 14, 20 and 30 give 770; 15 gives 769; 16
                            // gives 768; 18 and 19 give 771. Keep in step with the modes 1–8
                            // branch, which differs in the bonusTimer check, stun handling and the
                            // action value for state 16.
                            switch (actor.state[1]) {
                                case 11: {
                                    actor.action = 0x03;
                                    changeAction(actor2, actor, (short) 770);
                                    result = true;
                                    break;
                                }
                                case 12:
                                case 14: {
                                    changeAction(actor2, actor, (short) 770);
                                    result = true;
                                    break;
                                }
                                case 15: {
                                    actor.action = 0x03;
                                    changeAction(actor2, actor, (short) 769);
                                    result = true;
                                    break;
                                }
                                case 16: {
                                    actor.action = 0x04;
                                    changeAction(actor2, actor, (short) 768);
                                    result = true;
                                    break;
                                }
                                case 18: {
                                    changeAction(actor2, actor, (short) 771);
                                    result = true;
                                    break;
                                }
                                case 19: {
                                    changeAction(actor2, actor, (short) 771);
                                    result = true;
                                    break;
                                }
                                case 20: {
                                    changeAction(actor2, actor, (short) 770);
                                    result = true;
                                    break;
                                }
                                case 30: {
                                    actor.action = 0x3;
                                    changeAction(actor2, actor, (short) 770);
                                    result = true;
                                    break;
                                }
                                default: {
                                    result = true;
                                    //NOTHING: COLLIDE
                                    break;
                                }
                            }
                        }
                    } else {
                        actor.action = 3;
                        changeAction(actor2, actor, (short) 770);
                        result = true;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {//actor1 hurts actor2
                    // Unlike mode 0, a stunned target here sets actor.guarding instead of
                    // actor.action.
                    if (actor2.stunned != 0) {
                        changeAction(actor2, actor, (short) 770);
                        actor.guarding = true;
                        result = true;
                    } else if (actor2.type == 3584) {
                        updateLinkedSprite(actor2, true, 3);
                        if ((Math.abs(actor.dx) != 0)) {
                            actor.dx = actor.dx > 0 ? 1 : -1;
                        }
                        if (isAirborne(actor)) {
                            applyDamage(actor2, actor);
                        }
                        bounceOffWalls(actor, actor2);
                        result = true;
                    } else {
                        switch (actor.state[1]) {
                            case 11: {
                                actor.action = 0x03;
                                changeAction(actor2, actor, (short) 770);
                                result = true;
                                break;
                            }
                            case 12:
                            case 14: {
                                changeAction(actor2, actor, (short) 770);
                                result = true;
                                break;
                            }
                            case 15: {
                                actor.action = 0x03;
                                changeAction(actor2, actor, (short) 769);
                                result = true;
                                break;
                            }
                            case 16: {
                                actor.action = 0x03;
                                changeAction(actor2, actor, (short) 768);
                                result = true;
                                break;
                            }
                            case 18: {
                                changeAction(actor2, actor, (short) 771);
                                result = true;
                                break;
                            }
                            case 19: {
                                changeAction(actor2, actor, (short) 771);
                                result = true;
                                break;
                            }
                            case 20: {
                                changeAction(actor2, actor, (short) 770);
                                result = true;
                                break;
                            }
                            case 30: {
                                actor.action = 0x3;
                                changeAction(actor2, actor, (short) 770);
                                result = true;
                                break;
                            }
                            default: {
                                result = true;
                                //NOTHING: COLLIDE
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {
                    result = true;
                    break;
                }
            }
            return result;
        }
        //check for linked sprite
        if ((actor.companion != null) && !actor.companion.dead && collides(actor.companion, actor2)
                && (((byte) (actor2.type >> 8)) != 0x03)) // link strike
        {
            setSpriteFrame(actor.companion, 1, actor.companion.getStage(), true);
            switch (actor2.mode) {
                case 0: {
                    changeAction(actor2, actor, (short) 770);
                    break;
                }
                case 8:
                case 7:
                case 6:
                case 5:
                case 4:
                case 3:
                case 2:
                case 1: {//actor1 hurts actor2
                    changeAction(actor2, actor, (short) 770);
                    break;
                }
                default: {
                    break;
                }
            }
            result = true;
        }
        return result;
    }

    private void setAction(Actor actor, short type) {
        // actor2 is null here, so handleEvent must accept a null second actor.
        changeAction(actor, null, type);
    }

    private void changeAction(Actor actor, Actor actor2, short type) {
        // prevType, stateTime and handleEvent change only on a real change of type, so repeating
        // the current type fires no event. Modes outside 0–8 get no event.
        if (actor.type != type) {
            actor.prevType = actor.type;
            actor.type = type;
            actor.stateTime = 0;
            switch (actor.mode) {
                case 0: {
                    handleEvent(actor, actor2, type);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    handleEvent(actor, actor2, type);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // This switch runs on every call, even when the type did not change. In mode 9 only types
        // 0–3 set a frame and enable AI.
        switch (actor.mode) {
            default:
                break;
            case 9: {
                switch (type) {
                    case 0: {
                        setSpriteFrame(actor, type, actor.getStage(), true);
                        aiEnabled = true;
                        break;
                    }
                    case 1: {
                        setSpriteFrame(actor, type, actor.getStage(), true);
                        aiEnabled = true;
                        break;
                    }
                    case 2: {
                        setSpriteFrame(actor, type, actor.getStage(), true);
                        aiEnabled = true;
                        break;
                    }
                    case 3:
                        setSpriteFrame(actor, type, actor.getStage(), true);
                        aiEnabled = true;
                        break;
                }
                break;
            }
            case 10: {
                // Mode 10 clears gameOver whenever any action is set.
                gameOver = false;
                setSpriteFrame(actor, type, actor.getStage(), true);
                break;
            }
            case 12: {
                setSpriteFrame(actor, type, actor.getStage(), true);
                break;
            }
        }
    }
}
