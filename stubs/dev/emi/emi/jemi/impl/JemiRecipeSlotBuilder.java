// Stand-in for EMI's JEI layer.
package dev.emi.emi.jemi.impl;

import mezz.jei.api.gui.builder.IRecipeSlotBuilder;

public class JemiRecipeSlotBuilder implements IRecipeSlotBuilder {
    public int x;
    public int y;

    public IRecipeSlotBuilder setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }
}
