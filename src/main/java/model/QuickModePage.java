/*
 * One page of quick modes, with its load flag and index.
 */
package model;

import java.util.ArrayList;

public class QuickModePage {
    public boolean isLoaded;
    public ArrayList<QuickModeInfo> modes = new ArrayList<>();
    public int index;
}
