/*
 * Abstract base holding the connection and write-mode settings of a DataX writer; each subclass
 * supplies the template name that DataXJobFactory joins with the reader's name to pick a job
 * template.
 */
package com.elrotec.extract.domain.datax;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@NoArgsConstructor
public abstract class DataXCommonWriter {

    /**
     * 写组件名称
     */
    private String writerName;

    /**
     * 写组件Url
     */
    private String writerUrl;

    /**
     * 写组件用户名
     */
    private String userName;

    /**
     * 写组件用户密码
     */
    private String password;

    /**
     * 写组件写入模式
     */
    private String writeMode;

    public abstract String getTemplateName();
}
