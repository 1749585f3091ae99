/**
 * One sprite of the game: a fighter, a prop, a menu widget or an effect. GameCanvas keeps the
 * actors in spriteList and drives them; the actor itself only holds its state, its facing, its
 * hit boxes and its effect children.
 */
public class Actor {

    /** Entity kind: 0 player, 1 to 8 the CPU fighters, 9 and up props, widgets and CG parts. */
    public int kind;
    /** Script name, "玩家" for the player. */
    public String name;
    /** Running number given by addFighter. */
    public int listId;
    /** Set to 1 for the player by addFighter; nothing reads it. */
    public int team;

    /** X of the centre. */
    public int posX;
    /** Ground (lane) y: depth sort key, tile row and landing line. */
    public int posY;
    /** Drawn y: equals posY on the ground and is smaller while in the air. */
    public int drawY;
    /** Horizontal speed. */
    public int velocityX;
    /** Lane speed: moves posY and drawY together. */
    public int speedY;
    /** Vertical speed, added to drawY; gravity is added to it every update. */
    public int speedZ;
    public int gravity;
    public int width;
    public int height;
    /** Scripted walk target (actions 4 and 5). */
    public int targetX;
    public int targetY;
    /** Ground y distance within which a hit can land on this actor. */
    public int zRange;

    /** Current action code; the high byte is its group. */
    public int action;
    /** The action code before the last change. */
    public int prevType;
    /** Hit-stop frames: the animation holds while above 0, counted down by the fight loop. */
    public int hitStop;
    /** Frames since this actor last landed a hit; the combo count is cleared after 15. */
    public int framesSinceHit;
    /** Hits in the current combo, shown on the HUD. */
    public int comboCount;
    /** Step of the punch chain, 0 to 3. */
    public int combo;
    /** Jump variant chosen before action 256: 4 straight, 1 and 2 sideways. */
    public int jumpType;
    /** Frames reset when the action changes; nothing reads it. */
    public int stateTime;
    /** Reset when the actor is hit; nothing reads it. */
    public int timer;
    public int stunned;
    public boolean guarding;
    public int lockTimer;

    public int hp;
    public int maxHp;
    /** Rage, 0 to 127; every 128 gives one stock. */
    public int energy;
    public int maxEnergy;
    /** Super stocks, filled by rage, 0 to 3. */
    public int superStocks;
    /** Super mode time left (128 when started). */
    public int superTimer;
    /** Animation ids of the attacks, and the damage of each. */
    public int[] skillIds;
    public int[] skillDamage;
    public int hitPoints;

    public Actor opponent;
    /** Projectile child, made by setProjectile. */
    public Actor projectile;
    /** Hit and guard spark child, made by setHitSpark. */
    public Actor hitSpark;
    /** Super-move flash child, made by setSuperFlash. */
    public Actor superFlash;

    public boolean hidden;
    /** Blocks direction input. */
    public boolean busy;
    /** Set when the animation wraps. */
    public boolean animationEnded;

    /** Animation cursor: [0] frame shown, [1] sequence, [2] step, [3] ticks in the step. */
    public int[] state;
    /** Image cache slots of the sprite sheets; the last one is the slot of the Anim. */
    public int[] frameIds;
    public Anim anim;
    /** Frame drawn instead of state[0] unless -1. */
    public int forcedFrame;
    /** Step the sequence restarts at unless -1. */
    public int loopStart;
    public int forcedAction;
    public int lastAction;
    /** Depth sort shift, and the value saved while the super-move flash shows. */
    public int zOrder;
    public int savedZ;
    public int flashStep;

    /** Script and AI step (100 marks "back" on menu widgets). */
    public int lifeTicks;
    public int counter;
    public int aiMode;
    public int thinkCount;
    public int aiTimer;
    public boolean aiDisabled;
    /** Set while the opponent walks into this actor and pushes it. */
    public boolean pushed;

    /** 1 faces left (drawn mirrored), 2 faces right; bits 4 and 8 add up and down. */
    private int direction;

    public Actor() {
        state = new int[4];
        forcedFrame = -1;
        loopStart = -1;
        forcedAction = -1;
        lastAction = -1;
        zOrder = 1;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Called by setSpriteFrame when a sequence starts; takes the facing it is given. */
    public void advance(int direction) {
        this.direction = direction;
    }

    public void setX(int x) {
        posX = x;
    }

    /** Returns the current sequence id, state[1]. */
    public int getSequence() {
        return state[1];
    }

    /** Left, top, right or bottom (i = 0 to 3) of the attack box of the frame shown. */
    public int attackBox(int i) {
        short[][] boxes = (direction & 1) != 0 ? anim.attackBoxesFlip : anim.attackBoxes;
        return boxes[state[0]][i];
    }

    /** Left, top, right or bottom (i = 0 to 3) of the body box of the frame shown. */
    public int bodyBox(int i) {
        short[][] boxes = (direction & 1) != 0 ? anim.bodyBoxesFlip : anim.bodyBoxes;
        return boxes[state[0]][i];
    }

    public void setHitSpark(int[] ids, Anim anim) {
        hitSpark = attach(hitSpark, ids, anim);
    }

    public void setSuperFlash(int[] ids, Anim anim) {
        superFlash = attach(superFlash, ids, anim);
    }

    public void setProjectile(int[] ids, Anim anim) {
        projectile = attach(projectile, ids, anim);
    }

    /** A new child starts hidden; the canvas shows it when the effect plays. */
    private static Actor attach(Actor child, int[] ids, Anim anim) {
        if (child == null) {
            child = new Actor();
            child.hidden = true;
        }
        child.frameIds = ids;
        child.anim = anim;
        return child;
    }
}
