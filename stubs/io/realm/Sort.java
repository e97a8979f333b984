// Stand-in for Realm's Sort (io.realm): the order of a sorted result.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
