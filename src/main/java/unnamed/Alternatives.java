/*
 * Runtime-visible annotation giving a primary name and optional alternates, empty by default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Alternatives {
   String value();

   String[] alternate() default {};
}
