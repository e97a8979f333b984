// Stand-in for Realm's Required annotation (io.realm.annotations): marks a field not nullable.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Required {
}
