/*
 * Gives four role names to the ids in ResourceIdsB, pairing each with a differently named constant
 * there.
 */
package app.ids.alias;

import app.ids.group.ResourceIdsB;

public abstract class ThemeIdAliases {

    public static final int primaryAliasId = ResourceIdsB.gammaId;
    public static final int secondaryAliasId = ResourceIdsB.betaId;
    public static final int tertiaryAliasId = ResourceIdsB.alphaId;
    public static final int quaternaryAliasId = ResourceIdsB.deltaId;

}
