/*
 * Mutable pair of ints, startItem and stopItem, readable both as public fields and through getters
 * and setters.
 */
package com.elberex.view;

public class ItemTime {

    public int getStartItem() {
        return startItem;
    }

    public void setStartItem(int startItem) {
        this.startItem = startItem;
    }

    public int getStopItem() {
        return stopItem;
    }

    public void setStopItem(int stopItem) {
        this.stopItem = stopItem;
    }

    public int startItem;
    public int stopItem;
}
