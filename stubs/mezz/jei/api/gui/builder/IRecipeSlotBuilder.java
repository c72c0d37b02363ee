// Stand-in for JEI.
package mezz.jei.api.gui.builder;

/**
 * Empty, unlike JEI's builder.
 */
public interface IRecipeSlotBuilder {
}
