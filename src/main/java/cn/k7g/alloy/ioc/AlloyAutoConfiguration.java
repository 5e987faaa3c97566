/*
 * Wires Alloy into a Spring MVC application: it imports the argument resolver and the
 * prototype-scoped serializer and deserializer as beans, and it supplies a default content
 * handler. It adds the resolver to MVC's argument resolvers. It also registers a Jackson module
 * that puts AlloyAnnotationIntrospector ahead of Jackson's own. Spring Boot's auto-configured
 * ObjectMapper registers Module beans, which is how the introspector reaches request and response
 * bodies.
 */
package cn.k7g.alloy.ioc;

import cn.k7g.alloy.core.objectmapper.AlloyAnnotationIntrospector;
import cn.k7g.alloy.core.objectmapper.AlloyContentDeserializer;
import cn.k7g.alloy.core.objectmapper.AlloyContentSerializer;
import cn.k7g.alloy.expose.AlloyContentHandler;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Alloy 自动配置：注册参数解析器、Jackson 注解解析器与默认的内容处理器
 */
@Configuration(proxyBeanMethods = false)
@Import({AlloyContentResolve.class, AlloyContentSerializer.class, AlloyContentDeserializer.class})
public class AlloyAutoConfiguration {

    /**
     * 默认的内容处理器，应用定义同名 bean 时不生效
     */
    @Bean(AlloyContentHandler.DEFAULT_BEAN_NAME)
    @ConditionalOnMissingBean(name = AlloyContentHandler.DEFAULT_BEAN_NAME)
    public AlloyContentHandler alloyContentHandler() {
        // One shared instance; the tests compare output against
        // DefaultAlloyContentHandler.INSTANCE directly, so when the app defines no handler the
        // bean and this static are the same object.
        return DefaultAlloyContentHandler.INSTANCE;
    }

    @Bean
    public WebMvcConfigurer alloyWebMvcConfigurer(AlloyContentResolve alloyContentResolve) {
        return new WebMvcConfigurer() {
            @Override
            public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
                // Lets @AlloyContent controller parameters such as the query parameter in /query
                // be built by the resolver.
                resolvers.add(alloyContentResolve);
            }
        };
    }

    @Bean
    public AlloyAnnotationIntrospector alloyAnnotationIntrospector() {
        return new AlloyAnnotationIntrospector();
    }

    /**
     * 将 Alloy 的注解解析器放在 Jackson 原有解析器之前，原有注解与 Spring Boot 的配置仍然生效
     */
    @Bean
    public Module alloyModule(AlloyAnnotationIntrospector alloyAnnotationIntrospector) {
        return new SimpleModule("alloy") {
            @Override
            public void setupModule(SetupContext context) {
                super.setupModule(context);
                // super.setupModule runs first so SimpleModule's own registrations still happen.
                // Inserting rather than replacing keeps @JsonIgnore and Boot's date format
                // working, as keepsJacksonAnnotationsAndBootSettings checks.
                context.insertAnnotationIntrospector(alloyAnnotationIntrospector);
            }
        };
    }
}
