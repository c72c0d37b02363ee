// Stand-in for JEI.
package mezz.jei.api.gui.placement;

public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT;

    // None, half or all of the spare room.
    public int getXPos(int availableWidth, int elementWidth) {
        return (availableWidth - elementWidth) * ordinal() / 2;
    }
}
