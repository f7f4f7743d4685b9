package com.elrotec.base.core.config;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Settings under odin.base, reachable from plain objects through getProp() once Spring made the bean.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "odin.base")
public class OdinBaseProperty {

    private static OdinBaseProperty prop;

    private Crypto crypto = new Crypto();

    @Data
    public static class Crypto {
        /** AES key of stored credentials */
        private String defaultAesKey;
    }

    @PostConstruct
    public void init() {
        prop = this;
    }

    public static OdinBaseProperty getProp() {
        return prop;
    }
}
