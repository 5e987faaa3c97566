/*
 * Jackson annotation introspector that picks a custom serializer or deserializer from marker
 * annotations on a property. For serialization the annotations are checked in a fixed order
 * (CodeLabelEnum, TimeExtra, ExpandFlag, AlloyContent), so the first match wins. The first three
 * serializers are built directly. AlloyContent serializers and deserializers come from the
 * injected Spring bean factory, so that field must be populated before Jackson asks. Anything
 * unmatched falls through to the base class defaults.
 */
package cn.k7g.alloy.core.objectmapper;

import cn.k7g.alloy.annotation.AlloyContent;
import cn.k7g.alloy.annotation.CodeLabelEnum;
import cn.k7g.alloy.annotation.ExpandFlag;
import cn.k7g.alloy.annotation.TimeExtra;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AlloyAnnotationIntrospector extends AnnotationIntrospector {

    @Autowired
    private BeanFactory beanFactory;

    @Override
    public Version version() {
        // No module version is reported for this introspector.
        return null;
    }


    @Override
    public Object findSerializer(Annotated am) {
        if (am.hasAnnotation(CodeLabelEnum.class)) {
            return new CodeLabelEnumSerializer(am.getAnnotation(CodeLabelEnum.class));
        }
        if (am.hasAnnotation(TimeExtra.class)) {
            return new TimeExtraSerializer(am.getAnnotation(TimeExtra.class));
        }
        if (am.hasAnnotation(ExpandFlag.class)) {
            return new ExpandFlagEnumSerializer(am.getAnnotation(ExpandFlag.class));
        }
        if (am.hasAnnotation(AlloyContent.class)) {
            // The annotation is passed as an explicit argument to getBean, so the factory builds
            // the serializer for this property's configured handler name.
            return beanFactory.getBean(AlloyContentSerializer.class, am.getAnnotation(AlloyContent.class));

        }
        return super.findSerializer(am);
    }

    @Override
    public Object findDeserializer(Annotated am) {

        if (am.hasAnnotation(AlloyContent.class)) {
            // For a setter method the target type is its first parameter type, and for a field it
            // is the field's raw type. Any other annotated member, such as a constructor
            // parameter, is rejected with an exception.
            Class dataType;
            if (am instanceof AnnotatedMethod) {
                dataType = ((AnnotatedMethod) am).getRawParameterType(0);
            } else if (am instanceof AnnotatedField) {
                dataType = am.getRawType();
            } else {
                throw new RuntimeException("无法获取到 dataType 请提交反馈");
            }
            return beanFactory.getBean(AlloyContentDeserializer.class,
                    am.getAnnotation(AlloyContent.class),
                    dataType
            );
        }
        return super.findDeserializer(am);
    }
}
