/*
 * Formats Bean Validation errors into readable messages using Label annotations. getErrorToString
 * walks each Hibernate constraint violation's property path from the root bean. Along the way it
 * collects row numbers for list or array elements and Label text or field names, then appends the
 * default message. Errors it cannot enhance fall back to the bare message. getFieldAlias resolves
 * the display name for a violation, using the Label on a method parameter when the path names both
 * a method and a parameter.
 */
package cn.k7g.alloy.utils;

import cn.k7g.alloy.annotation.Label;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.validation.ConstraintViolation;
import javax.validation.ElementKind;
import javax.validation.Path;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.hibernate.validator.internal.engine.ConstraintViolationImpl;
import org.hibernate.validator.internal.engine.path.NodeImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

public class AlloyUtils {

    private static final Logger log = LoggerFactory.getLogger(AlloyUtils.class);

    /**
     * 将错误转换为字符串
     *
     * @param bindingResult 错误绑定结果
     * @return 错误信息
     */
    @SuppressWarnings({"unchecked"})
    public static String getErrorToString(BindingResult bindingResult) {
        List<ObjectError> allErrors = bindingResult.getAllErrors();
        StringBuilder sb = new StringBuilder();
        for (ObjectError error : allErrors) {
            try {
                // Only Hibernate Validator violations carry a property path to enhance. Other
                // errors are written with just their default message.
                if (error.contains(ConstraintViolationImpl.class)) {
                    ConstraintViolationImpl source = error.unwrap(ConstraintViolationImpl.class);
                    //获取原始错误
                    Path propertyPath = source.getPropertyPath();
                    Iterator<Path.Node> iterator = propertyPath.iterator();
                    StringBuilder labelStr = new StringBuilder();
                    Object bean = source.getRootBean();
                    // The path is walked in step with the object graph, and each property node
                    // reads its field value so the next node works on that value. For example,
                    // path items[2].name on a root holding a list items yields "items 第3行 name "
                    // before the message.
                    while (iterator.hasNext()){
                        Path.Node next = iterator.next();
                        // Non-property nodes are skipped and leave the current object unchanged.
                        if(next.getKind() != ElementKind.PROPERTY){
                            continue;
                        }
                        // When the current object is a list or array, the node's index selects the
                        // element and a 1-based row marker is added.
                        if(bean instanceof List){
                            bean = ((List<?>) bean).get(next.getIndex());
                            labelStr.append("第").append(next.getIndex()+1).append("行").append(" ");
                        }else if(bean instanceof Object[]){
                            bean = ((Object[]) bean)[next.getIndex()];
                            labelStr.append("第").append(next.getIndex()+1).append("行").append(" ");
                        }
                        // getField with forceAccess reads private and inherited fields. A missing
                        // field or a null current object throws, and the catch below falls back to
                        // the plain message.
                        Field field = FieldUtils.getField(bean.getClass(), next.getName(), true);
                        bean = field.get(bean);
                        Label label = field.getAnnotation(Label.class);
                        // The Label text replaces the field name only when enhanceVerifyMessage is
                        // set. Every segment ends with a space.
                        if (label != null && label.enhanceVerifyMessage()) {
                            labelStr.append(label.value());
                        }else{
                            labelStr.append(next.getName());
                        }
                        labelStr.append(" ");
                    }
                    sb.append(labelStr)
                            .append(error.getDefaultMessage())
                            .append("\n");
                } else {
                    sb.append(error.getDefaultMessage()).append("\n");
                }
            } catch (Exception ex) {
                // A failure while enhancing is logged, and the error is still reported with its
                // default message.
                log.error("增强错误提示出现错误：", ex);
                sb.append(error.getDefaultMessage()).append("\n");
            }
        }
        return sb.toString();

    }

    /**
     * 获取字段别名
     *
     * @param violation 违反约束
     * @return 字段名称
     */
    @SuppressWarnings({"unchecked"})
    public static String getFieldAlias(ConstraintViolation violation) {
        Path propertyPath = violation.getPropertyPath();
        // The full path string is returned only when the path has no nodes; otherwise the loop
        // overwrites it.
        String fieldName = propertyPath.toString();//路径为空时返回完整路径
        //区分方法参数校验与字段校验
        Iterator<Path.Node> iterator = propertyPath.iterator();

        NodeImpl methodNode = null;
        NodeImpl paramNode = null;
        // The last assignment wins. For field validation that is the last node's name. Once both a
        // method node and a parameter node have been seen, every later node yields the parameter
        // alias: for example, save.arg0.name gives the alias of save's first parameter, not name.
        while (iterator.hasNext()) {
            Path.Node node = iterator.next();
            // Only Hibernate's NodeImpl exposes parameter types and index, so other node types are
            // not recorded.
            if (node instanceof NodeImpl) {
                if (node.getKind() == ElementKind.METHOD) {
                    methodNode = (NodeImpl) node;
                } else if (node.getKind() == ElementKind.PARAMETER) {
                    paramNode = (NodeImpl) node;
                }
            }
            if (methodNode != null && paramNode != null) {
                fieldName = getFieldAlias(violation, methodNode, paramNode);
            } else {
                fieldName = node.getName();
            }
        }
        return fieldName;
    }

    /**
     * 通过方法节点，参数节点，获取字段别名
     */
    private static String getFieldAlias(ConstraintViolation violation, NodeImpl methodNode, NodeImpl paramNode) {
        // Finds the validated method on the root bean class by its name and the parameter types
        // recorded in the path. It then reads the annotations of the parameter at the node's
        // index. The first Label found decides: its text if enhanceVerifyMessage is set, otherwise
        // the parameter name.
        List<Class<?>> parameterTypes = methodNode.getParameterTypes();
        Class<?>[] types = parameterTypes.toArray(new Class[0]);
        Method method = MethodUtils.getAccessibleMethod(
                violation.getRootBeanClass(),
                methodNode.getName(),
                types);
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Annotation[] parameterAnnotation = parameterAnnotations[paramNode.getParameterIndex()];
        for (Annotation annotation : parameterAnnotation) {
            if (annotation instanceof Label) {
                Label label = (Label) annotation;
                if (label.enhanceVerifyMessage()) {
                    return label.value();
                } else {
                    return paramNode.getName();
                }
            }
        }
        // With no Label on the parameter, the parameter name from the path is returned.
        return paramNode.getName();
    }

}
