/*
 * Starts the example application with an extra configuration that defines the app's own
 * alloyContentHandler bean, and checks that it replaces the default handler. It also checks how a
 * handler pads its key. handler(key) builds a DefaultAlloyContentHandler whose anonymous key is
 * the given text. The expected values show keys right-padded with '0' characters: "own" to 16
 * bytes, a 30-byte key to 32, and a 33-byte key refused.
 */
package cn.k7g.alloy;

import cn.k7g.alloy.example.ExampleApplication;
import cn.k7g.alloy.expose.AlloyContentHandler;
import cn.k7g.alloy.ioc.DefaultAlloyContentHandler;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 定义了自己的 alloyContentHandler 的应用，以及 key 的填充规则
 */
@SpringBootTest(classes = {ExampleApplication.class, OwnHandlerAppTest.OwnHandlerConfig.class})
@AutoConfigureMockMvc
class OwnHandlerAppTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void usesAppsOwnDefaultHandler() throws Exception {
        String query = "{\"id\":1}";
        // "own" padded with thirteen '0' characters to 16 bytes.
        byte[] key = bytes("own0000000000000");
        mockMvc.perform(get("/query").param("query", AlloyContentHandler.encode(query, key)))
                .andExpect(jsonPath("$.id").value(AlloyContentHandler.encode("1", key)));
        // KEY, which the default handler accepts, is now refused, showing the default bean was not
        // registered.
        mockMvc.perform(get("/query").param("query", AlloyContentHandler.encode(query, ExampleApplicationTest.KEY)))
                .andExpect(content().string("无效的参数数据"));
    }

    @Test
    void fillsKeysTo32AndRefusesLonger() {
        String key = "123456789012345678901234567890";
        // 30 bytes plus two '0' gives 32.
        assertArrayEquals(bytes(key + "00"), handler(key).getKey());
        // 33 bytes exceed 32 and getKey throws.
        assertThrows(RuntimeException.class, () -> handler(key + "123").getKey());
    }

    @Configuration
    static class OwnHandlerConfig {
        @Bean
        AlloyContentHandler alloyContentHandler() {
            // The bean takes the method name. The test expects it to displace the default, which
            // the auto-configuration registers only when no bean has the default name.
            return handler("own");
        }
    }

    static byte[] bytes(String key) {
        return key.getBytes(StandardCharsets.UTF_8);
    }

    static AlloyContentHandler handler(String key) {
        // Only the anonymous key is overridden, so getKey here works from it.
        return new DefaultAlloyContentHandler() {
            @Override
            public byte[] anonymousOwnerKey() {
                return bytes(key);
            }
        };
    }
}
