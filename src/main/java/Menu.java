import javax.microedition.rms.RecordStore;

/**
 * One SMS purchase item (screens 35 to 39): its dialog text and how many of its messages have
 * been sent, kept in a record store named by the item id.
 */
public class Menu {
    /** Text lines of the purchase dialog. */
    public String[] lines;
    /** Messages sent so far; the dialog shows first/last. */
    public int first;
    /** Messages needed to buy the item. */
    public int last;
    /** Whether the confirmation message was sent (when the config asks for one). */
    public boolean confirmSent;
    /** Screen of the purchase dialog. */
    public int screenId;
    private String id;

    public Menu(String id, byte msgCount, byte screenId, String[] lines) {
        this.id = id;
        this.last = msgCount;
        this.screenId = screenId;
        this.lines = lines;
    }

    /** Loads the number of messages already sent for this item. */
    public void prepare() {
        try {
            RecordStore rs = RecordStore.openRecordStore(id, true);
            if (rs.getNumRecords() > 0) {
                first = rs.getRecord(1)[0];
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Counts one sent message and saves it; true once the item is bought. */
    public boolean advance() {
        first++;
        save();
        return isPurchased();
    }

    /** Clears the count so the item can be bought again. */
    public void reset() {
        first = 0;
        save();
    }

    public boolean isPurchased() {
        return first >= last;
    }

    private void save() {
        try {
            RecordStore rs = RecordStore.openRecordStore(id, true);
            byte[] data = {(byte) first};
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, 1);
            } else {
                rs.addRecord(data, 0, 1);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
