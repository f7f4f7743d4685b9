package com.elrotec.extract.domain.datax;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
public abstract class DataXCommonReader {

    /**
     * 读组件名称
     */
    private String readerName;

    /**
     * 读组件Url
     */
    private String url;

    /**
     * 读组件用户名
     */
    private String userName;

    /**
     * 读组件用户密码
     */
    private String password;

    /**
     * Reader half of the template key, e.g. "jdbc" in "jdbc2jdbc".
     */
    public abstract String getTemplateName();
}
