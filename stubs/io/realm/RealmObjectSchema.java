// Stand-in for Realm's RealmObjectSchema (io.realm): the type a migration edits.
package io.realm;

/**
 * An interface here, where Realm has a class with working methods, so nothing in this stub edits a
 * schema.
 */
public interface RealmObjectSchema {
    RealmObjectSchema addField(String fieldName, Class<?> type, FieldAttribute... attributes);

    RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema);

    RealmObjectSchema renameField(String currentName, String newName);

    RealmObjectSchema transform(Function function);

    RealmObjectSchema removeField(String fieldName);

    RealmObjectSchema removePrimaryKey();

    RealmObjectSchema addPrimaryKey(String fieldName);

    interface Function {
        void apply(DynamicRealmObject obj);
    }
}
