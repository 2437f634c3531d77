/*
 * Holds the thirteen values of one favorite stop and, when Realm runs this transaction, passes
 * them unchanged, plus the Realm instance, to NBDatabaseController._lambda$addFavoriteStop$0. The
 * delegate does the real work; this class only carries the arguments until execute is called.
 */
package com.melvora.mobile.Util;

import io.realm.Realm;

public final /* synthetic */
class AddFavoriteStopTransaction implements Realm.Transaction {
    public final /* synthetic */ String key;
    /**
     * index is the only non-String value, so it can never be null, unlike the other fields.
     */
    public final /* synthetic */ int index;
    public final /* synthetic */ String secondaryKey;
    public final /* synthetic */ String name;
    public final /* synthetic */ String agencyId;
    public final /* synthetic */ String  agencyName;
    public final /* synthetic */ String  routeId;
    public final /* synthetic */ String  routeName;
    public final /* synthetic */ String  directionId;
    public final /* synthetic */ String  directionName;
    public final /* synthetic */ String  stopId;
    public final /* synthetic */ String  stopName;
    public final /* synthetic */ String  logo;

    /**
     * Parameter order matches the field order and the delegate's argument order, so a swapped
     * argument at the call site goes straight into the delegate call.
     */
    public /* synthetic */ AddFavoriteStopTransaction( String key, int index, String secondaryKey, String name, String agencyId,String agencyName, String routeId, String routeName, String directionId, String directionName, String stopId, String stopName, String logo) {
        this.key = key;
        this.index = index;
        this.secondaryKey = secondaryKey;
        this.name = name;
        this.agencyId = agencyId;
        this.agencyName = agencyName;
        this.routeId = routeId;
        this.routeName = routeName;
        this.directionId = directionId;
        this.directionName = directionName;
        this.stopId = stopId;
        this.stopName = stopName;
        this.logo = logo;
    }

    /**
     * Passes every stored field in constructor order, then the Realm as the last argument.
     */
    public final void execute( Realm realm) { NBDatabaseController._lambda$addFavoriteStop$0(this.key, this.index, this.secondaryKey, this.name, this.agencyId, this.agencyName, this.routeId, this.routeName, this.directionId, this.directionName, this.stopId, this.stopName, this.logo, realm);

    }
}
