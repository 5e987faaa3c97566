/*
 * Deprecated alias that inherits all behavior of AlloyAnnotationIntrospector unchanged.
 */
package cn.k7g.alloy.core.objectmapper;

@Deprecated
public class CodeLabelEnumAnnotationIntrospector extends AlloyAnnotationIntrospector {
}
