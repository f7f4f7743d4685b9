/*
 * Catalogs each available data-processing step as an enum constant that pairs a string id with a
 * display name, a description, a scope of "row" or "col", a category label, an icon and the class
 * of its parameter object. match finds a constant by id and falls back to a default supplied by
 * the caller. getParamClass builds a fresh parameter object by reflection. Row-scope constants are
 * declared first, followed by column-scope ones.
 */
package com.elrotec.extract.domain.process;

import com.elrotec.common.exception.ServiceException;
import com.elrotec.extract.domain.process.proc.CardCheckProc;
import com.elrotec.extract.domain.process.proc.ConcatProc;
import com.elrotec.extract.domain.process.proc.ContentProc;
import com.elrotec.extract.domain.process.proc.Convert15To18Proc;
import com.elrotec.extract.domain.process.proc.ConvertUpperLowerProc;
import com.elrotec.extract.domain.process.proc.CutContentProc;
import com.elrotec.extract.domain.process.proc.DateProc;
import com.elrotec.extract.domain.process.proc.DecimalProc;
import com.elrotec.extract.domain.process.proc.FormatdateProc;
import com.elrotec.extract.domain.process.proc.FreeSQLProc;
import com.elrotec.extract.domain.process.proc.NotNullProc;
import com.elrotec.extract.domain.process.proc.OperProc;
import com.elrotec.extract.domain.process.proc.PercentProc;
import com.elrotec.extract.domain.process.proc.RegProc;
import com.elrotec.extract.domain.process.proc.ReplaceProc;
import com.elrotec.extract.domain.process.proc.ReplenishProc;
import com.elrotec.extract.domain.process.proc.SplitProc;
import com.elrotec.extract.domain.process.proc.SubstrProc;
import com.elrotec.extract.domain.process.proc.SupposeColProc;
import com.elrotec.extract.domain.process.proc.TimeOperationProc;
import com.elrotec.extract.domain.process.proc.TrimProc;

/**
 * 数据处理类
 */
public class Processor {


    /**
     * 单个结果集的处理器
     */
    public enum ProcessEnum {

        /**
         * 内容过滤
         */
        CONTENTPROC("content", "内容过滤", "按内容进行清洗过滤", "row", "字符串类型", ContentProc.class, "icon-neirong"),

        /**
         * 日期筛选
         */
        DATEPROC("date", "日期范围", "按日期范围进行清洗过滤", "row", "其他类型", DateProc.class, "icon-time"),

        /**
         * 非空清洗
         */
        NOTNULLPROC("notNull", "非空清洗", "字符串不为NULL,并且不为空", "row", "字符串类型", NotNullProc.class,
                "icon-plus-blanksfill"),

        // ---------------- 单列处理器 -------------------

        /**
         * 分割
         */
        SPLITPROC("split", "按符号分割", "将字符串按特定符号进行分割，分割索引从1开始", "col", "字符串类型", SplitProc.class,
                "icon-fenge"),

        /**
         * 按位数截取
         */
        SUBSTRPROC("substr", "按位数截取", "将字符串按位进行截取，截取索引从1开始", "col", "字符串类型", SubstrProc.class,
                "icon-shuzi"),

        /**
         * 替换
         */
        REPLACEPROC("replace", "字符串替换", "将字符串特定字符进行替换", "col", "字符串类型", ReplaceProc.class,
                "icon-shuzi"),

        /**
         * 去空格
         */
        TRIMPROC("trim", "首尾去空格", "去除字符串首尾空格", "col", "字符串类型", TrimProc.class, "icon-shuzi"),

        /**
         * 字符串拼接
         */
        CONCATPROC("concat", "拼接", "将两个字符串进行拼接组合，可以是自定义或一个特定列", "col", "字符串类型", ConcatProc.class,
                "icon-shuzi"),

        /**
         * 计算
         */
        OPERPROC("oper", "算数运算", "两个数值型列进行计算", "col", "数值类型", OperProc.class, "icon-shuzi"),

        /**
         * 保留小数点
         */
        DECIMALPROC("decimal", "保留小数点", "保留小数点", "col", "数值类型", DecimalProc.class, "icon-shuzi"),

        /**
         * 取百分比
         */
        PERCENTPROC("percent", "取百分比", "百分比计算", "col", "数值类型", PercentProc.class, "icon-shuzi"),

        /**
         * 日期格式化
         */
        FORMATDATEPROC("formatdate", "格式化日期", "按照标准格式格式化日期或时间，返回字符串类型", "col", "日期类型",
                FormatdateProc.class, "icon-shuzi"),

        /**
         * 字段新增字段
         */
        SUPPOSECOLPROC("supposecol", "增加虚拟列", "增加固定值的虚拟列", "col", "其他", SupposeColProc.class, "icon-shuzi"),

        /**
         * 日期加减
         */
        TIMEOPERATIONPROC("timeOperation", "日期加减", "日期加上或者减去固定数值", "col", "日期类型", TimeOperationProc.class,
                "icon-time"),

        /**
         * 按内容截取
         */
        CUTCONTENTPROC("cutContent", "按内容截取", "按内容截取", "col", "字符串类型", CutContentProc.class, "icon-shuzi"),

        /**
         * 大小写转换
         */
        CONVERTUPPERLOWERPROC("convertUpperLower", "大小写转换", "大小写转换", "col", "字符串类型",
                ConvertUpperLowerProc.class, "icon-shuzi"),

        /**
         * 正则表达式
         */
        REGPROC("reg", "正则表达式", "正则表达式", "col", "字符串类型", RegProc.class, "icon-shuzi"),

        /**
         * 补值
         */
        REPLENISHPROC("replenish", "补值", "字符串前后补充特定字符到指定的位数", "col", "字符串类型", ReplenishProc.class,
                "icon-shuzi"),

        /**
         * 身份证校验
         */
        CARDCHECKPROC("cardCheck", "身份证校验", "校验身份证是否合法", "col", "字符串类型", CardCheckProc.class, "icon-shuzi"),

        /**
         * 身份证15位转18位
         */
        CONVERT15TO18PROC("convert15To18", "身份证15位转18位", "身份证15位转18位", "col", "字符串类型", Convert15To18Proc.class,
                "icon-shuzi"),

        /**
         * 自定义SQL
         */
        FREESQLPROC("freeSQL", "自定义sql", "自定义sql", "col", "其他", FreeSQLProc.class, "icon-shuzi"),

        /**
         * 转换为字符串
         */
        CONVERSTRINGPROC("converString", "转换为字符串", "将非时间日期数据转换为字符串类型", "col", "字符串类型", ContentProc.class,
                "icon-neirong"),
        /**
         * 转换为数字
         */
        CONVERINTPROC("converInt", "转换为数字", "将非时间日期数据转换为数字类型，为空返回0", "col", "数值类型", ContentProc.class,
                "icon-neirong");

        /**
         * Key used by match. Matching is exact and case-sensitive, so "notnull" does not find
         * NOTNULLPROC.
         */
        private final String id;

        private final String name;

        private final String desc;

        /**
         * "row" for the first three constants and "col" for all the others.
         */
        private final String procType;

        /**
         * The only non-final field. setCategory changes it on the shared enum constant, so every
         * user of that constant sees the new value for as long as the class stays loaded.
         */
        private String category;

        /**
         * Not unique per constant: CONTENTPROC, CONVERSTRINGPROC and CONVERINTPROC all use
         * ContentProc, so the parameter type alone cannot identify the processor.
         */
        private final Class<?> paramClass;

        private final String icon;

        ProcessEnum(String id, String name, String desc, String procType, String category, Class<?> paramClass, String icon) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.procType = procType;
            this.category = category;
            this.paramClass = paramClass;
            this.icon = icon;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose id equals the
         * argument. The ids are all distinct, so the order does not change the result. Example:
         * match("trim", null) gives TRIMPROC, while match("Trim", null) gives null.
         */
        public static ProcessEnum match(String id, ProcessEnum defaultProcess) {
            for (ProcessEnum item : ProcessEnum.values()) {
                if (item.id.equals(id)) {
                    return item;
                }
            }
            // Reached for a null or unknown id. The caller's default is returned as given, even if
            // it is null.
            return defaultProcess;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProcType() {
            return procType;
        }

        public String getDesc() {
            return desc;
        }

        public String getCategory() {
            return category;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Mutates a JVM-wide singleton, so the change affects every later caller, not only the
         * current one.
         */
        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Returns a new instance of paramClass, not the class itself. T is inferred from the call
         * site without a check, so assigning the result to the wrong type fails with
         * ClassCastException at the caller.
         */
        @SuppressWarnings("unchecked")
        public <T> T getParamClass() {
            try {
                // Class.newInstance needs an accessible no-argument constructor. Each call creates
                // a separate object, so callers can fill it in without affecting one another.
                return (T) paramClass.newInstance();
            } catch (Exception e) {
                // Any failure, including an exception thrown by the constructor itself, is wrapped
                // in ServiceException.
                throw new ServiceException(e);
            }
        }
    }


}
