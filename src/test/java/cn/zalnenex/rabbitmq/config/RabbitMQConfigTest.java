/*
 * Checks that the auto-configured RabbitTemplate uses the bean named customMessageConverter, and
 * that this converter turns strings into text/plain messages and maps into application/json
 * messages, reading both back to equal values. It also checks that other content types are
 * rejected with a RuntimeException. Messages are only built and read in memory.
 */
package cn.zalnenex.rabbitmq.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;

// 通过 spring.factories 加载 RabbitMQAutoConfiguration，不需要运行中的 RabbitMQ
@SpringBootTest(classes = RabbitMQConfigTest.App.class)
class RabbitMQConfigTest {

    /**
     * This nested class is the only configuration source, so the RabbitMQ setup comes from
     * auto-configuration alone.
     */
    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    @Qualifier("customMessageConverter")
    private MessageConverter customMessageConverter;

    @Test
    void templateUsesCustomConverter() {
        // isSameAs checks identity, so an equal but separately built converter would fail.
        assertThat(rabbitTemplate.getMessageConverter()).isSameAs(customMessageConverter);
    }

    @Test
    void stringAndObjectRoundTrip() {
        MessageConverter converter = rabbitTemplate.getMessageConverter();
        // The converter picks the content type from the payload, and a String must give
        // text/plain.
        Message text = converter.toMessage("some text", new MessageProperties());
        assertThat(text.getMessageProperties().getContentType()).isEqualTo("text/plain");
        assertThat(converter.fromMessage(text)).isEqualTo("some text");

        // Map equality compares values with equals, so the number 1 must come back as an Integer.
        Map<String, Object> object = Collections.singletonMap("id", 1);
        Message json = converter.toMessage(object, new MessageProperties());
        assertThat(json.getMessageProperties().getContentType()).isEqualTo("application/json");
        assertThat(converter.fromMessage(json)).isEqualTo(object);
    }

    @Test
    void otherContentTypeIsRefused() {
        MessageProperties properties = new MessageProperties();
        properties.setContentType("application/xml");
        // The assertion matches the exact error text, including the refused content type.
        Message xml = new Message("<a/>".getBytes(), properties);
        assertThatThrownBy(() -> rabbitTemplate.getMessageConverter().fromMessage(xml))
                .isInstanceOf(RuntimeException.class)
                .hasMessage("自定义的消息转换器不支持该类型: application/xml");
    }
}
