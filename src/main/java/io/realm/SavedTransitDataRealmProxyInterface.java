/*
 * Accessor pairs for a saved transit data record: key, masterKey, agencyName and data as Strings,
 * and rev as an int.
 */
package io.realm;

public interface SavedTransitDataRealmProxyInterface {
    public String realmGet$agencyName();
    public String realmGet$data();
    public String realmGet$key();
    public String realmGet$masterKey();
    public int realmGet$rev();
    public void realmSet$agencyName(String value);
    public void realmSet$data(String value);
    public void realmSet$key(String value);
    public void realmSet$masterKey(String value);
    public void realmSet$rev(int value);
}
