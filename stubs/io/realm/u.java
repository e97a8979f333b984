// Stand-in for Realm's RealmObjectSchema (io.realm, proguard name u): the type a migration edits.
package io.realm;

public interface u {
    /** addField(name, type, attributes) */
    u a(String fieldName, Class<?> type, i... attributes);

    /** addRealmObjectField(name, schema) */
    u a(String fieldName, u objectSchema);

    /** renameField(from, to) */
    u a(String currentName, String newName);

    /** transform(function) */
    u a(c function);

    /** removeField(name) */
    u b(String fieldName);

    /** removePrimaryKey() */
    u b();

    /** addPrimaryKey(name) */
    u g(String fieldName);

    /** RealmObjectSchema.Function */
    interface c {
        void a(h obj);
    }
}
