/*
 * Adds a six-argument setPosition overload to a slot builder class that may be absent. It turns a
 * box plus alignment into a plain position for a 16-pixel slot and passes that to the builder's
 * own two-argument setPosition.
 */
package ru.telmenia.bgrecipes.mixin;

import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.VerticalAlignment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "dev.emi.emi.jemi.impl.JemiRecipeSlotBuilder", remap = false)
public abstract class JemiRecipeSlotBuilderMixin {

    /**
     * Binds to the target's existing two-argument method by name, with no name remapping.
     */
    @Shadow(remap = false)
    public abstract IRecipeSlotBuilder setPosition(int x, int y);

    public IRecipeSlotBuilder setPosition(int x, int y, int width, int height, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        // Each alignment computes an offset from the box size and the fixed slot size of 16. The
        // offset is added to x or y before delegating.
        return this.setPosition(x + horizontalAlignment.getXPos(width, 16), y + verticalAlignment.getYPos(height, 16));
    }
}
