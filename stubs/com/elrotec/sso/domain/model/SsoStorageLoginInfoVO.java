/*
 * Stand-in for the sign-in portal's file storage (see PortalStorageService): how an object storage
 * reader logs in to it.
 */
package com.elrotec.sso.domain.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class SsoStorageLoginInfoVO implements Serializable {
    private String loginUrl;
    private String bucket;
    private String username;
    private String password;
}
