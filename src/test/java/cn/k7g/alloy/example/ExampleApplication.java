/*
 * Spring Boot entry point for the example application used by the tests. Besides the
 * auto-configured default handler, it defines a second AlloyContentHandler bean named
 * otherHandler, which @AlloyContent("otherHandler") in ExampleController selects.
 */
package cn.k7g.alloy.example;

import cn.k7g.alloy.expose.AlloyContentHandler;

import java.nio.charset.StandardCharsets;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 示例应用：Alloy 只经由自动配置接入
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 第二个内容处理器：已登录用户使用 key "owner"，匿名 key 为 20 字节
     */
    @Bean
    public AlloyContentHandler otherHandler() {
        return new AlloyContentHandler() {
            @Override
            public byte[] anonymousOwnerKey() {
                // 20 bytes; the tests encode with this key followed by four '0' and expect it to
                // decode.
                return "12345678901234567890".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public byte[] ownerKey() {
                // The tests expect this key padded with '0' to 16 bytes.
                return "owner".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public boolean isLogin() {
                // Always logged in, so the tests expect output encoded with the owner key while
                // input encoded with either key decodes.
                return true;
            }
        };
    }
}
