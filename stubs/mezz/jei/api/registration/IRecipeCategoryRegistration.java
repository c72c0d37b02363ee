// Stand-in for JEI.
package mezz.jei.api.registration;

/**
 * Empty, unlike JEI's registration.
 */
public interface IRecipeCategoryRegistration {
}
