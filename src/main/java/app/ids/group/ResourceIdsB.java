/*
 * Declares four consecutive int id constants, ordered alpha to delta, which ThemeIdAliases
 * re-exports.
 */
package app.ids.group;

public abstract class ResourceIdsB {

    public static final int alphaId = 2131166261;
    public static final int betaId = 2131166262;
    public static final int gammaId = 2131166263;
    public static final int deltaId = 2131166264;

}
