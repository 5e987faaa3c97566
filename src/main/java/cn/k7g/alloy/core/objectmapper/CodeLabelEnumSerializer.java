/*
 * Writes an enum as an object with a code and a label. Both fields are read from the constant by
 * reflection, so private enum fields work.
 */
package cn.k7g.alloy.core.objectmapper;

import cn.k7g.alloy.annotation.CodeLabelEnum;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * 将枚举输出为 {"code": code 字段, "label": label 字段}
 */
public class CodeLabelEnumSerializer extends JsonSerializer<Enum<?>> {

    /**
     * The annotation carries no settings and is ignored.
     */
    public CodeLabelEnumSerializer(CodeLabelEnum codeLabelEnum) {
    }

    @Override
    public void serialize(Enum<?> value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        try {
            gen.writeStartObject();
            // forceAccess true lets private fields be read. defaultSerializeField runs the value
            // through the mapper's normal serializers, so Status.ON becomes
            // {"code":1,"label":"开启"}.
            serializers.defaultSerializeField("code", FieldUtils.readField(value, "code", true), gen);
            serializers.defaultSerializeField("label", FieldUtils.readField(value, "label", true), gen);
            gen.writeEndObject();
        } catch (IllegalAccessException e) {
            // An enum that has no code or label field makes readField throw
            // IllegalArgumentException, and this catch does not handle it.
            throw JsonMappingException.from(gen, "无法读取枚举的 code 或 label", e);
        }
    }
}
