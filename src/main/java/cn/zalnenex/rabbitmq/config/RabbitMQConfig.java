/*
 * Defines a message converter that picks its encoding from the payload type, and a RabbitTemplate
 * that uses it. On send, a String becomes a text/plain message through SimpleMessageConverter, and
 * anything else becomes JSON through Jackson. On receive, the content-type header selects the
 * matching delegate again. Each converter instance creates its two delegates once and reuses them
 * for every call.
 */
package cn.zalnenex.rabbitmq.config;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureBefore(RabbitAutoConfiguration.class)
public class RabbitMQConfig {

    @Bean
    public MessageConverter customMessageConverter() {
        // As a singleton bean, this single anonymous instance serves every send and receive made
        // through the template.
        return new MessageConverter() {
            // 使用 Jackson2JsonMessageConverter 进行JSON序列化和反序列化
            private final Jackson2JsonMessageConverter jacksonConverter = new Jackson2JsonMessageConverter();

            // 使用 SimpleMessageConverter 进行String类型的序列化和反序列化
            private final SimpleMessageConverter simpleMessageConverter = new SimpleMessageConverter();

            // The content type is set on the given properties before delegating, so the header
            // that fromMessage reads matches the branch taken here. For example, "hi" goes out as
            // text/plain and a Map as application/json. A null payload fails the instanceof test
            // and goes to Jackson.
            @Override
            public Message toMessage(Object object, MessageProperties messageProperties) throws RuntimeException {
                // 根据消息的类型选择相应的转换器
                if (object instanceof String) {
                    messageProperties.setContentType(MessageProperties.CONTENT_TYPE_TEXT_PLAIN);  // 设置内容类型为 TEXT_PLAIN
                    return simpleMessageConverter.toMessage(object, messageProperties); // 使用 SimpleMessageConverter 处理
                } else {
                    messageProperties.setContentType(MessageProperties.CONTENT_TYPE_JSON);  // 其他类型默认为 JSON
                    return jacksonConverter.toMessage(object, messageProperties); // 使用 Jackson2JsonMessageConverter 处理
                }
            }

            @Override
            public Object fromMessage(Message message) throws RuntimeException {
                // 获取消息的 ContentType 来判断处理方式
                String contentType = message.getMessageProperties().getContentType();

                // Matching uses exact string equality, so only these two constants are decoded. A
                // message with no content type, or any other value, reaches the exception.
                if (MessageProperties.CONTENT_TYPE_JSON.equals(contentType)) {
                    // 如果是 JSON 格式，使用 Jackson2JsonMessageConverter 进行反序列化
                    return jacksonConverter.fromMessage(message);
                } else if (MessageProperties.CONTENT_TYPE_TEXT_PLAIN.equals(contentType)) {
                    // 如果是 TEXT_PLAIN 格式，使用 SimpleMessageConverter 进行反序列化
                    return simpleMessageConverter.fromMessage(message);
                } else {
                    throw new RuntimeException("自定义的消息转换器不支持该类型: " + contentType);
                }
            }
        };
    }

    @Bean
    public RabbitTemplate rabbitTemplate(ConnectionFactory connectionFactory) {
        RabbitTemplate rabbitTemplate = new RabbitTemplate(connectionFactory);
        // In a proxied @Configuration class, this call returns the existing converter bean instead
        // of building a new one.
        rabbitTemplate.setMessageConverter(customMessageConverter());
        return rabbitTemplate;
    }


}
