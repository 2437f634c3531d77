/*
 * Stands in for Realm Java's io.realm.RealmQuery: conditions on field values, joined with AND
 * unless or() comes between them, and grouped by beginGroup()/endGroup().
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();

    private static final class Group {
        Predicate<Object> condition = object -> true;
        boolean empty = true;
        boolean or;
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        Group group = groups.peek();
        group.condition = group.empty ? condition : group.or ? group.condition.or(condition) : group.condition.and(condition);
        group.empty = false;
        group.or = false;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(object -> Objects.equals(RealmObject.get(object, fieldName), value));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().or = true;
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(groups.pop().condition);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : realm.store.table(clazz.getSimpleName())) {
            if (groups.peek().condition.test(object)) {
                results.add(clazz.cast(object));
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
