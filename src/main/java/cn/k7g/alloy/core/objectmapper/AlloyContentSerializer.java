/*
 * Writes an AlloyContent-annotated property as one encoded JSON string. The handler is looked up
 * per call from the injected bean factory, so the container must create the instance. An encode
 * failure becomes an AlloyMessageException.
 */
package cn.k7g.alloy.core.objectmapper;

import cn.k7g.alloy.annotation.AlloyContent;
import cn.k7g.alloy.exception.AlloyContentEncodeException;
import cn.k7g.alloy.exception.AlloyMessageException;
import cn.k7g.alloy.expose.AlloyContentHandler;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 将 {@link AlloyContent} 字段加密为字符串输出
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AlloyContentSerializer extends JsonSerializer<Object> {

    /**
     * Field injection needs the container; see the prototype scope above.
     */
    @Autowired
    private BeanFactory beanFactory;

    private final AlloyContent alloyContent;

    public AlloyContentSerializer(AlloyContent alloyContent) {
        this.alloyContent = alloyContent;
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        try {
            // The tests expect encodeObject(1L) to equal encode("1", key), so the value's JSON
            // text is what gets encoded.
            gen.writeString(AlloyContentHandler.newInstance(beanFactory, alloyContent).encodeObject(value));
        } catch (AlloyContentEncodeException e) {
            // Turns the checked failure into the exception that Jackson's serialize signature
            // allows to pass.
            throw new AlloyMessageException(e);
        }
    }
}
