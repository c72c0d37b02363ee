// Stand-in for JEI.
package mezz.jei.api.gui.placement;

public enum VerticalAlignment {
    TOP, CENTER, BOTTOM;

    // None, half or all of the spare room.
    public int getYPos(int availableHeight, int elementHeight) {
        return (availableHeight - elementHeight) * ordinal() / 2;
    }
}
