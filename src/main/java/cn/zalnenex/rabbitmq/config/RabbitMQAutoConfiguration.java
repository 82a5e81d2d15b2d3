/*
 * Pulls RabbitMQConfig into the Spring context and logs one INFO line after this configuration
 * bean is built, confirming it was loaded.
 */
package cn.zalnenex.rabbitmq.config;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(RabbitMQConfig.class)  // 只需导入真正的配置类
public class RabbitMQAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(RabbitMQAutoConfiguration.class);

    /**
     * Called once, after construction and dependency injection.
     */
    @PostConstruct
    public void logConfigSuccess() {
        // 当这个配置类被加载时，记录一条INFO日志
        log.info("RabbitMQAutoConfiguration has been loaded successfully!");
    }
}
