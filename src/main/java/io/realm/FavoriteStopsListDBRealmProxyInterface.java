/*
 * Getter and setter pairs, named realmGet$ or realmSet$ plus a field name, for the thirteen fields
 * of a favorite stop record. They mirror the values AddFavoriteStopTransaction carries, and index
 * is the only int. A Realm model implements this interface, and Realm's generated proxy overrides
 * each accessor to read or write the stored object.
 */
package io.realm;

public interface FavoriteStopsListDBRealmProxyInterface {
    public String realmGet$agencyId();
    public String realmGet$agencyName();
    public String realmGet$directionId();
    public String realmGet$directionName();
    /**
     * The only primitive accessor, so index can't be null.
     */
    public int realmGet$index();
    public String realmGet$key();
    public String realmGet$logo();
    public String realmGet$name();
    public String realmGet$routeId();
    public String realmGet$routeName();
    public String realmGet$secondaryKey();
    public String realmGet$stopId();
    public String realmGet$stopName();
    public void realmSet$agencyId(String value);
    public void realmSet$agencyName(String value);
    public void realmSet$directionId(String value);
    public void realmSet$directionName(String value);
    public void realmSet$index(int value);
    public void realmSet$key(String value);
    public void realmSet$logo(String value);
    public void realmSet$name(String value);
    public void realmSet$routeId(String value);
    public void realmSet$routeName(String value);
    public void realmSet$secondaryKey(String value);
    public void realmSet$stopId(String value);
    public void realmSet$stopName(String value);
}
