/*
 * Writes a Date as an object holding its epoch milliseconds and its text in the annotation's
 * pattern.
 */
package cn.k7g.alloy.core.objectmapper;

import cn.k7g.alloy.annotation.TimeExtra;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将时间输出为 {"timestamp": 毫秒时间戳, "text": 按 pattern 格式化的时间}
 */
public class TimeExtraSerializer extends JsonSerializer<Date> {

    private final TimeExtra timeExtra;

    public TimeExtraSerializer(TimeExtra timeExtra) {
        this.timeExtra = timeExtra;
    }

    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        gen.writeStartObject();
        // For new Date(1700000000000L) this writes the number 1700000000000.
        gen.writeNumberField("timestamp", value.getTime());
        // SimpleDateFormat is not thread-safe, so a new instance is made per call; it formats in
        // the JVM default time zone.
        gen.writeStringField("text", new SimpleDateFormat(timeExtra.pattern()).format(value));
        gen.writeEndObject();
    }
}
