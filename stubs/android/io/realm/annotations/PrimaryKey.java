/*
 * Stands in for Realm Java's @PrimaryKey (io.realm.annotations.PrimaryKey): marks the field whose
 * value is unique among the stored objects of its class.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
