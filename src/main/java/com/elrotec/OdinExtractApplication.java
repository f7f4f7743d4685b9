package com.elrotec;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the extraction module: services, MyBatis mappers, the engine executor, the scheduler client
 * and the portal storage, joined by the settings in application.yml.
 */
@SpringBootApplication
public class OdinExtractApplication {

    public static void main(String[] args) {
        SpringApplication.run(OdinExtractApplication.class, args);
    }
}
