/**
 * Screen loader: puts the canvas on the loading screen (21), and load() then prepares the target
 * screen or runs a script file before the canvas moves on to the target.
 */
public class Dialog {
    /** What load() loads (the screen id or the script file name); null until load() runs. */
    public Object resource;
    private GameCanvas canvas;
    private String scriptName;
    private int screen;

    /** Loads screen; screen2 is always the same id and is not used. */
    public Dialog(GameCanvas canvas, int screen, int screen2, boolean flag) {
        this(canvas, null, screen, flag);
    }

    /**
     * Loads the script file scriptName (when not null) and then enters screen. flag true skips
     * drawing the loading bar.
     */
    public Dialog(GameCanvas canvas, String scriptName, int screen, boolean flag) {
        this.canvas = canvas;
        this.scriptName = scriptName;
        this.screen = screen;
        canvas.nextPhase = screen;
        canvas.busy = true;
        canvas.noLoadingBar = flag;
        canvas.loadProgress = 0;
        canvas.setScene(21);
    }

    /**
     * Runs once from the loading screen. resource is set first because loading repaints the
     * canvas, which must not start a second load.
     */
    public void load() {
        if (scriptName == null) {
            resource = new Integer(screen);
            canvas.initScreen(screen);
        } else {
            resource = scriptName;
            canvas.callScript(canvas.loadScriptSection(scriptName));
            canvas.setScriptState(3);
            while (GameCanvas.scriptState != 5) {
                canvas.stepScript();
            }
        }
        // A script run during the load may have started another loader; it keeps busy set.
        if (canvas.loader == this) {
            canvas.loadProgress = 120;
            canvas.busy = false;
        }
    }
}
