/*
 * Writes an enum as one boolean per constant, true only for the current value.
 */
package cn.k7g.alloy.core.objectmapper;

import cn.k7g.alloy.annotation.ExpandFlag;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * 将枚举展开输出为 {"枚举名称": 是否为当前值, ...}
 */
public class ExpandFlagEnumSerializer extends JsonSerializer<Enum<?>> {

    public ExpandFlagEnumSerializer(ExpandFlag expandFlag) {
    }

    @Override
    public void serialize(Enum<?> value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        // getDeclaringClass still finds the enum when a constant has its own body. Constants are
        // written in declaration order, so OFF gives {"ON":false,"OFF":true}.
        for (Enum<?> constant : value.getDeclaringClass().getEnumConstants()) {
            gen.writeBooleanField(constant.name(), constant == value);
        }
        gen.writeEndObject();
    }
}
