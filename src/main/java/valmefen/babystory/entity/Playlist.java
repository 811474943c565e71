/*
 * Holds an ordered list of MediaEntity items with a cursor that moves forward, backward or at
 * random to choose the current item. position is -1 while nothing is selected. getPosition and
 * getCurrent turn that into 0 once items exist, so the first item is current by default. next
 * honours the shuffle and repeat flags, and previous wraps from the start to the last item.
 * getItems returns the live list, so items added through it are seen by the cursor methods.
 */
package valmefen.babystory.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Playlist implements Serializable {
    private List items;
    private boolean repeat = false;
    private boolean shuffle = false;
    /**
     * A value of -1 means no item is selected yet.
     */
    private int position = -1;

    public Playlist() {
        this.items = new ArrayList();
    }

    /**
     * The entities are copied one by one into a new list, so later changes to the passed list do
     * not affect this playlist.
     */
    public Playlist(List entities) {
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            MediaEntity entity = (MediaEntity) it.next();
            this.items.add(entity);
        }
    }

    public void setPosition(int position) {
        // Out-of-range or negative values are ignored and leave the cursor where it was.
        if (!isEmpty() && position >= 0 && position < this.items.size()) {
            this.position = position;
        }
    }

    public void addItem(MediaEntity me) {
        this.items.add(me);
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    public boolean isShuffle() {
        return this.shuffle;
    }

    public boolean isEmpty() {
        return this.items.size() == 0;
    }

    public void next() {
        if (!isEmpty()) {
            if (isShuffle()) {
                Random rand = new Random();
                // A single item has no other item to pick.
                if (size() < 2) {
                    // A single item is simply reselected, because the loop below would never find
                    // a different index.
                    this.position = 0;
                    return;
                }
                // Pick a random item other than the current one.
                while (true) {
                    // The loop ends only because at least two indices exist, so a value other than
                    // position is eventually drawn.
                    int nextRandom = rand.nextInt(size());
                    if (nextRandom != this.position) {
                        this.position = nextRandom;
                        return;
                    }
                }
            } else {
                // Without repeat, stepping past the last item leaves position equal to size, and
                // getCurrent would then index out of range. With repeat, size 3 and position 2
                // gives 3 % 3 = 0.
                this.position++;
                if (isRepeat()) {
                    this.position %= this.items.size();
                }
            }
        }
    }

    public void previous() {
        if (!isEmpty()) {
            this.position--;
            // From -1 (nothing selected) the cursor goes to -2, which is below 0, so it also wraps
            // to the last item.
            if (this.position < 0) {
                this.position = this.items.size() - 1;
            }
        }
    }

    public int getPosition() {
        if (isEmpty()) {
            this.position = -1;
        }
        // This lazily selects the first item, so a fresh non-empty playlist reports position 0
        // rather than -1.
        if (this.position == -1 && !isEmpty()) {
            this.position = 0;
        }
        return this.position;
    }

    public MediaEntity getCurrent() {
        if (!isEmpty()) {
            return (MediaEntity) this.items.get(getPosition());
        }
        return null;
    }

    public List getItems() {
        return this.items;
    }

    public int size() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }
}
