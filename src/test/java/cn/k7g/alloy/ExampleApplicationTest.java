/*
 * Boots the example application with MockMvc and checks each feature through its HTTP endpoints.
 * It covers decoding @AlloyContent query parameters and body properties, encrypting marked output
 * properties, the enum and time output forms, and validation messages named by @Label. The helpers
 * query, item and form build the requests. Expected values are computed with
 * AlloyContentHandler.encode, so the tests rely on the same text and key always giving the same
 * string.
 */
package cn.k7g.alloy;

import cn.k7g.alloy.example.ExampleApplication;
import cn.k7g.alloy.example.ExampleController;
import cn.k7g.alloy.expose.AlloyContentHandler;
import cn.k7g.alloy.ioc.DefaultAlloyContentHandler;
import cn.k7g.alloy.utils.AlloyUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.validation.DataBinder;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 通过示例应用验证每项功能
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class ExampleApplicationTest {

    /**
     * 16 bytes; the tests expect the default handler to decode values encoded with it.
     */
    static final byte[] KEY = "1234567890123456".getBytes(StandardCharsets.UTF_8);
    /**
     * 16 bytes: otherHandler's owner key "owner" followed by eleven '0' characters.
     */
    static final byte[] OWNER_KEY = "owner00000000000".getBytes(StandardCharsets.UTF_8);
    /**
     * 24 bytes: otherHandler's 20-byte anonymous key followed by four '0' characters.
     */
    static final byte[] ANONYMOUS_KEY = "123456789012345678900000".getBytes(StandardCharsets.UTF_8);

    @Autowired
    private MockMvc mockMvc;

    private ResultActions query(String path, String query) throws Exception {
        return mockMvc.perform(get(path).param("query", query));
    }

    private ResultActions item() throws Exception {
        // Sends id 7 and name x encoded with KEY to /query and requires a 200; most tests below
        // assert on this one response.
        return query("/query", AlloyContentHandler.encode("{\"id\":7,\"name\":\"x\"}", KEY)).andExpect(status().isOk());
    }

    private ResultActions form(String body) throws Exception {
        return mockMvc.perform(post("/form").contentType(MediaType.APPLICATION_JSON).content(body));
    }

    @Test
    void keepsJacksonAnnotationsAndBootSettings() throws Exception {
        // secret is @JsonIgnore; created has no Alloy annotation and is written as ISO text in UTC
        // by Boot's default Jackson settings.
        item().andExpect(jsonPath("$.secret").doesNotExist())
                .andExpect(jsonPath("$.created").value("2023-11-14T22:13:20.000+00:00"));
    }

    @Test
    void decodesParameter() throws Exception {
        item().andExpect(jsonPath("$.name").value("x"));
    }

    @Test
    void refusesParameterThatDoesNotDecode() throws Exception {
        // Text that cannot be decoded gives a 400 with the handler's message.
        query("/query", "garbage").andExpect(status().isBadRequest()).andExpect(content().string("无效的参数数据"));
        // Text that decodes but is not valid JSON gives a different message.
        query("/query", AlloyContentHandler.encode("{", KEY)).andExpect(content().string("JSON数据格式错误"));
    }

    @Test
    void encryptsProperty() throws Exception {
        // Output id 7 must match what the shared default instance produces for 7L.
        item().andExpect(jsonPath("$.id").value(DefaultAlloyContentHandler.INSTANCE.encodeObject(7L)));
    }

    @Test
    void decodesBodyPropertiesByFieldAndSetter() throws Exception {
        String owner = "{\"id\":3,\"name\":\"a\"}";
        // id is a public field decoded by the default handler. owner is a private field with a
        // setter, encoded with the anonymous key. The response re-encodes owner with OWNER_KEY
        // because otherHandler reports a logged-in user.
        form("{\"id\":\"" + AlloyContentHandler.encode("42", KEY) + "\",\"owner\":\""
                + AlloyContentHandler.encode(owner, ANONYMOUS_KEY) + "\",\"name\":\"a\",\"note\":\"n\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.id").value(AlloyContentHandler.encode("42", KEY)))
                .andExpect(jsonPath("$.owner").value(AlloyContentHandler.encode(owner, OWNER_KEY)));
        // An undecodable body property must also give a 400.
        form("{\"id\":\"garbage\",\"name\":\"a\",\"note\":\"n\"}").andExpect(status().isBadRequest());
    }

    @Test
    void namedHandlerDecodesWithOwnerThenAnonymousKey() throws Exception {
        String owner = "{\"id\":3,\"name\":\"o\"}";
        query("/owner", AlloyContentHandler.encode(owner, OWNER_KEY)).andExpect(content().json(owner));
        query("/owner", AlloyContentHandler.encode(owner, ANONYMOUS_KEY)).andExpect(content().json(owner));
        // A key that otherHandler holds neither as owner nor as anonymous key is refused.
        query("/owner", AlloyContentHandler.encode(owner, KEY)).andExpect(content().string("无效的参数数据"));
    }

    @Test
    void writesCodeLabelEnum() throws Exception {
        // status is Status.ON, whose private code and label are read by reflection.
        item().andExpect(jsonPath("$.status.code").value(1)).andExpect(jsonPath("$.status.label").value("开启"));
    }

    @Test
    void writesExpandFlag() throws Exception {
        // flag is Status.OFF, so only OFF is true.
        item().andExpect(jsonPath("$.flag.ON").value(false)).andExpect(jsonPath("$.flag.OFF").value(true));
    }

    @Test
    void writesTimeExtra() throws Exception {
        // The expected text is formatted in the JVM default zone, as the serializer does, so the
        // test holds in any zone.
        item().andExpect(jsonPath("$.time.timestamp").value(1700000000000L))
                .andExpect(jsonPath("$.time.text").value(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1700000000000L))));
    }

    @Test
    void namesBodyErrorsByLabel() throws Exception {
        // name "" uses its label 名称. note is missing and keeps the name note because
        // enhanceVerifyMessage is false. The second line, index 1, is shown as 第2行 with count's
        // label 数量.
        form("{\"name\":\"\",\"lines\":[{\"count\":2},{\"count\":0}]}").andExpect(status().isBadRequest())
                .andExpect(content().string(containsString("名称 must not be blank")))
                .andExpect(content().string(containsString("note must not be null")))
                .andExpect(content().string(containsString("lines 第2行 数量 must be greater than or equal to 1")));
    }

    @Test
    void keepsBindingErrorsWithoutConstraint() {
        DataBinder binder = new DataBinder(new ExampleController.Line());
        // Line has no setter, so binding must go to the field directly.
        binder.initDirectFieldAccess();
        binder.bind(new MutablePropertyValues(Collections.singletonMap("count", "abc")));
        // A type mismatch carries no constraint, and the message must still name the field.
        assertThat(AlloyUtils.getErrorToString(binder.getBindingResult()), containsString("'count'"));
    }

    @Test
    void namesParameterErrorsByLabel() throws Exception {
        // name carries a label, while age does not and keeps its parameter name.
        mockMvc.perform(get("/hello").param("name", "").param("age", "0")).andExpect(status().isBadRequest())
                .andExpect(content().string(containsString("名字 must not be blank")))
                .andExpect(content().string(containsString("age must be greater than or equal to 1")));
    }
}
