/*
 * Stand-in for the sign-in portal's file storage (see PortalStorageService): an uploaded file.
 */
package com.elrotec.sso.domain.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class SsoStorageVO implements Serializable {
    private Long fileId;
    /** where the stored file is read from */
    private String url;
    /** the stored object's name */
    private String targetName;
    private String originalFileName;
}
