/*
 * Describes one kind of data source that can be connected: its id and name, a category number,
 * connector and driver class, icon, template and extras, a category string, the supported
 * versions, and seven further string settings. Instances are built by chaining the setters, and
 * each setter stores its argument unchanged and returns this. equals and hashCode both walk all
 * seventeen fields in the same order, so they stay consistent with each other, and toString prints
 * every field. A new field has to be added to all three methods; otherwise two sources that differ
 * only in that field compare equal.
 */
package com.elrotec.extract.domain.datasource;

import java.io.Serializable;

public class SupportedDataSource implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible across recompiles; changing it
     * makes streams written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -8667106298085533639L;

    //ID
    private Long id;

    //名称
    private String name;

    //0数据库 1大数据 2湖仓
    private Integer type = 0;

    //连接器
    private String connector;

    //驱动类
    private String driverClass;

    //数据源Icon
    private String icon;

    //数据源模板
    private String template;

    //数据源模板extra
    private String extras;

    //类型分类
    private String cat;

    //支持版本
    private String supportVersion;

    /**
     * These seven settings have no default and start as null. They take part in equals, hashCode
     * and toString like every other field.
     */
    private String selectWrap;
    private String limitWrap;
    private String refChar;
    private String strChar;
    private String delimChar;
    private String plugin;
    private String typedCompareWrap;


    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getType() {
        return type;
    }

    public String getConnector() {
        return connector;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getIcon() {
        return icon;
    }

    public String getTemplate() {
        return template;
    }

    public String getExtras() {
        return extras;
    }

    public String getCat() {
        return cat;
    }

    public String getSupportVersion() {
        return supportVersion;
    }

    /**
     * Getters return the stored references directly; String is immutable, so a caller cannot
     * change a field through a returned value.
     */
    public String getSelectWrap() {
        return selectWrap;
    }

    public String getLimitWrap() {
        return limitWrap;
    }

    public String getRefChar() {
        return refChar;
    }

    public String getStrChar() {
        return strChar;
    }

    public String getDelimChar() {
        return delimChar;
    }

    public String getPlugin() {
        return plugin;
    }

    public String getTypedCompareWrap() {
        return typedCompareWrap;
    }

    /**
     * Setters neither trim nor validate, so new SupportedDataSource().setId(3L).setName(" x ")
     * keeps exactly those values, padding included.
     */
    public SupportedDataSource setId(Long id) {
        this.id = id;
        return this;
    }

    public SupportedDataSource setName(String name) {
        this.name = name;
        return this;
    }

    public SupportedDataSource setType(Integer type) {
        this.type = type;
        return this;
    }

    public SupportedDataSource setConnector(String connector) {
        this.connector = connector;
        return this;
    }

    public SupportedDataSource setDriverClass(String driverClass) {
        this.driverClass = driverClass;
        return this;
    }

    public SupportedDataSource setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public SupportedDataSource setTemplate(String template) {
        this.template = template;
        return this;
    }

    public SupportedDataSource setExtras(String extras) {
        this.extras = extras;
        return this;
    }

    public SupportedDataSource setCat(String cat) {
        this.cat = cat;
        return this;
    }

    public SupportedDataSource setSupportVersion(String supportVersion) {
        this.supportVersion = supportVersion;
        return this;
    }

    public SupportedDataSource setSelectWrap(String selectWrap) {
        this.selectWrap = selectWrap;
        return this;
    }

    public SupportedDataSource setLimitWrap(String limitWrap) {
        this.limitWrap = limitWrap;
        return this;
    }

    public SupportedDataSource setRefChar(String refChar) {
        this.refChar = refChar;
        return this;
    }

    public SupportedDataSource setStrChar(String strChar) {
        this.strChar = strChar;
        return this;
    }

    public SupportedDataSource setDelimChar(String delimChar) {
        this.delimChar = delimChar;
        return this;
    }

    public SupportedDataSource setPlugin(String plugin) {
        this.plugin = plugin;
        return this;
    }

    public SupportedDataSource setTypedCompareWrap(String typedCompareWrap) {
        this.typedCompareWrap = typedCompareWrap;
        return this;
    }

    /**
     * Two instances are equal when each of the seventeen fields is equal or null in both. The
     * checks run from id through typedCompareWrap and return false at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here without a separate null
        // check.
        if (!(o instanceof SupportedDataSource)) return false;
        final SupportedDataSource other = (SupportedDataSource) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual to accept only its own type.
        if (!other.canEqual(this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // The ternary makes each comparison null-safe: null matches only null, and otherwise the
        // field's own equals decides, so two distinct Long objects holding 5 compare equal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$connector = this.getConnector();
        final Object other$connector = other.getConnector();
        if (this$connector == null ? other$connector != null : !this$connector.equals(other$connector)) return false;
        final Object this$driverClass = this.getDriverClass();
        final Object other$driverClass = other.getDriverClass();
        if (this$driverClass == null ? other$driverClass != null : !this$driverClass.equals(other$driverClass))
            return false;
        final Object this$icon = this.getIcon();
        final Object other$icon = other.getIcon();
        if (this$icon == null ? other$icon != null : !this$icon.equals(other$icon)) return false;
        final Object this$template = this.getTemplate();
        final Object other$template = other.getTemplate();
        if (this$template == null ? other$template != null : !this$template.equals(other$template)) return false;
        final Object this$extras = this.getExtras();
        final Object other$extras = other.getExtras();
        if (this$extras == null ? other$extras != null : !this$extras.equals(other$extras)) return false;
        final Object this$cat = this.getCat();
        final Object other$cat = other.getCat();
        if (this$cat == null ? other$cat != null : !this$cat.equals(other$cat)) return false;
        final Object this$supportVersion = this.getSupportVersion();
        final Object other$supportVersion = other.getSupportVersion();
        if (this$supportVersion == null ? other$supportVersion != null : !this$supportVersion.equals(other$supportVersion))
            return false;
        final Object this$selectWrap = this.getSelectWrap();
        final Object other$selectWrap = other.getSelectWrap();
        if (this$selectWrap == null ? other$selectWrap != null : !this$selectWrap.equals(other$selectWrap))
            return false;
        final Object this$limitWrap = this.getLimitWrap();
        final Object other$limitWrap = other.getLimitWrap();
        if (this$limitWrap == null ? other$limitWrap != null : !this$limitWrap.equals(other$limitWrap)) return false;
        final Object this$refChar = this.getRefChar();
        final Object other$refChar = other.getRefChar();
        if (this$refChar == null ? other$refChar != null : !this$refChar.equals(other$refChar)) return false;
        final Object this$strChar = this.getStrChar();
        final Object other$strChar = other.getStrChar();
        if (this$strChar == null ? other$strChar != null : !this$strChar.equals(other$strChar)) return false;
        final Object this$delimChar = this.getDelimChar();
        final Object other$delimChar = other.getDelimChar();
        if (this$delimChar == null ? other$delimChar != null : !this$delimChar.equals(other$delimChar)) return false;
        final Object this$plugin = this.getPlugin();
        final Object other$plugin = other.getPlugin();
        if (this$plugin == null ? other$plugin != null : !this$plugin.equals(other$plugin)) return false;
        final Object this$typedCompareWrap = this.getTypedCompareWrap();
        final Object other$typedCompareWrap = other.getTypedCompareWrap();
        if (this$typedCompareWrap == null ? other$typedCompareWrap != null : !this$typedCompareWrap.equals(other$typedCompareWrap))
            return false;
        // Reaching this line means all seventeen fields matched.
        return true;
    }

    /**
     * A subclass that adds state should override this to test for its own type; otherwise a base
     * instance and a subclass instance holding the same seventeen values would compare equal.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SupportedDataSource;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running result by 59 and adds the field's hash, or 43 for null,
        // so the order of the fields changes the result.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // With id null, type 0 and name null, the first three steps give 1*59+43 = 102, then
        // 102*59+0 = 6018, then 6018*59+43 = 355105, and later steps continue from there.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $type = this.getType();
        // Integer.hashCode is the value itself, so type 0 adds 0 at this step and type 2 adds 2.
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $connector = this.getConnector();
        result = result * PRIME + ($connector == null ? 43 : $connector.hashCode());
        final Object $driverClass = this.getDriverClass();
        result = result * PRIME + ($driverClass == null ? 43 : $driverClass.hashCode());
        final Object $icon = this.getIcon();
        result = result * PRIME + ($icon == null ? 43 : $icon.hashCode());
        final Object $template = this.getTemplate();
        result = result * PRIME + ($template == null ? 43 : $template.hashCode());
        final Object $extras = this.getExtras();
        result = result * PRIME + ($extras == null ? 43 : $extras.hashCode());
        final Object $cat = this.getCat();
        result = result * PRIME + ($cat == null ? 43 : $cat.hashCode());
        final Object $supportVersion = this.getSupportVersion();
        result = result * PRIME + ($supportVersion == null ? 43 : $supportVersion.hashCode());
        final Object $selectWrap = this.getSelectWrap();
        result = result * PRIME + ($selectWrap == null ? 43 : $selectWrap.hashCode());
        final Object $limitWrap = this.getLimitWrap();
        result = result * PRIME + ($limitWrap == null ? 43 : $limitWrap.hashCode());
        final Object $refChar = this.getRefChar();
        result = result * PRIME + ($refChar == null ? 43 : $refChar.hashCode());
        final Object $strChar = this.getStrChar();
        result = result * PRIME + ($strChar == null ? 43 : $strChar.hashCode());
        final Object $delimChar = this.getDelimChar();
        result = result * PRIME + ($delimChar == null ? 43 : $delimChar.hashCode());
        final Object $plugin = this.getPlugin();
        result = result * PRIME + ($plugin == null ? 43 : $plugin.hashCode());
        final Object $typedCompareWrap = this.getTypedCompareWrap();
        // The multiplication overflows int silently after a few fields, so the result wraps and
        // may be negative; equal objects still produce equal hashes.
        result = result * PRIME + ($typedCompareWrap == null ? 43 : $typedCompareWrap.hashCode());
        return result;
    }

    /**
     * Prints every field, including the full template and extras strings, and shows null fields as
     * null.
     */
    @Override
    public String toString() {
        return "SupportedDataSource(id=" + this.getId() + ", name=" + this.getName() + ", type=" + this.getType() + ", connector=" + this.getConnector() + ", driverClass=" + this.getDriverClass() + ", icon=" + this.getIcon() + ", template=" + this.getTemplate() + ", extras=" + this.getExtras() + ", cat=" + this.getCat() + ", supportVersion=" + this.getSupportVersion() + ", selectWrap=" + this.getSelectWrap() + ", limitWrap=" + this.getLimitWrap() + ", refChar=" + this.getRefChar() + ", strChar=" + this.getStrChar() + ", delimChar=" + this.getDelimChar() + ", plugin=" + this.getPlugin() + ", typedCompareWrap=" + this.getTypedCompareWrap() + ")";
    }
}
