/*
 * Keeps the imported LUTs in one list in which a LUT's custom id is its index.
 */
package net.galdero.dev.magic_cinema_viewfinder_free.luts;

import java.io.Serializable;
import java.util.ArrayList;

/** The imported LUTs, in the order of their custom ids; saved and loaded as one object. */
public class CustomLUTList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<CustomLUTObject> items = new ArrayList<>();

    public void add(CustomLUTObject lut) {
        items.add(lut);
    }

    public void remove(int customId) {
        // Removing a LUT shifts every later LUT down by one id.
        items.remove(customId);
    }

    public int getCount() {
        return items.size();
    }

    public CustomLUTObject getItem(int customId) {
        return items.get(customId);
    }

    /**
     * Names come out in id order, so a name's position in this list is its custom id.
     */
    public ArrayList<String> getNames() {
        ArrayList<String> names = new ArrayList<>();
        for (CustomLUTObject lut : items) names.add(lut.getShortName());
        return names;
    }
}
