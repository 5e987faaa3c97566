/*
 * Turns an encoded JSON string into an instance of the annotated property's type during Jackson
 * deserialization. Each call looks up a content handler from the bean factory by the AlloyContent
 * annotation and hands it the token text. A decode failure becomes an AlloyMessageException. Both
 * collaborators come from the constructor and field injection, so instances must be created by the
 * Spring container.
 */
package cn.k7g.alloy.core.objectmapper;

import cn.k7g.alloy.annotation.AlloyContent;
import cn.k7g.alloy.exception.AlloyContentDecodeException;
import cn.k7g.alloy.exception.AlloyMessageException;
import cn.k7g.alloy.expose.AlloyContentHandler;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 将 {@link AlloyContent} 字段传入的加密字符串解析为字段类型的实例
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AlloyContentDeserializer extends JsonDeserializer<Object> {

    /**
     * Injected only because the class is a prototype-scoped component; an instance built with
     * plain new would keep this null.
     */
    @Autowired
    private BeanFactory beanFactory;

    private final AlloyContent alloyContent;

    /**
     * Target type of the decoded value, e.g. Long for Form.id or Query for Form.owner in the
     * example controller.
     */
    private final Class<?> dataType;

    public AlloyContentDeserializer(AlloyContent alloyContent, Class<?> dataType) {
        this.alloyContent = alloyContent;
        this.dataType = dataType;
    }

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        try {
            // getValueAsString gives the current scalar token as text. The handler is resolved on
            // every call, so the Form test can use the default handler for id and otherHandler for
            // owner.
            return AlloyContentHandler.newInstance(beanFactory, alloyContent).decodeObject(p.getValueAsString(), dataType);
        } catch (AlloyContentDecodeException e) {
            // The tests expect a body property that does not decode to end as a 400 response.
            throw new AlloyMessageException(e);
        }
    }
}
