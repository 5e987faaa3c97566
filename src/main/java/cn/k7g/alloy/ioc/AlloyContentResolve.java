/*
 * Spring MVC argument resolver for controller parameters marked with AlloyContent. It reads the
 * request parameter with the same name as the method parameter. It then asks the handler bean
 * named in the annotation to decrypt and parse that value into the parameter's declared type.
 * Decode failures are rethrown as the unchecked message exception.
 */
package cn.k7g.alloy.ioc;

import cn.k7g.alloy.annotation.AlloyContent;
import cn.k7g.alloy.exception.AlloyContentDecodeException;
import cn.k7g.alloy.exception.AlloyMessageException;
import cn.k7g.alloy.expose.AlloyContentHandler;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class AlloyContentResolve implements HandlerMethodArgumentResolver {
    @Autowired
    private BeanFactory beanFactory;

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.getParameterAnnotation(AlloyContent.class) != null;
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        // The parameter name must be available at runtime for this lookup to match. A missing
        // request parameter yields null, which is passed to the handler as is.
        String parameterValue = webRequest.getParameter(parameter.getParameterName());
        try {
            AlloyContentHandler handler = AlloyContentHandler.newInstance(beanFactory, parameter.getParameterAnnotation(AlloyContent.class));
            return handler.decodeObject(parameterValue, parameter.getParameterType());
        } catch (AlloyContentDecodeException e) {
            // Converting to AlloyMessageException keeps both the decode message and its cause.
            throw new AlloyMessageException(e);
        }
    }
}
