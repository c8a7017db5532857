/*
 * Declares a marker annotation with no elements, kept at runtime for reflection, for use on type
 * uses and type parameter declarations.
 */
package marker.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.Permits;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Permits(ReferencingMarker.class)
public @interface ClassRefMarker {
}
