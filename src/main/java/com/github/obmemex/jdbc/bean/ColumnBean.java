/*
 * Plain mutable holder of one column's settings, filled through its setters or the four-argument
 * constructor. Four derived getters pick an optional override when it is set and fall back to a
 * base field otherwise, through StringUtil.valueOf. columnLabel prefers alias over columnName,
 * targetColumnName prefers targetName over columnName, and targetColumnType prefers targetType
 * over javaType. targetParamKey reuses columnLabel, so setting an alias also changes the key that
 * row maps use.
 */
package com.github.obmemex.jdbc.bean;

import com.github.obmemex.core.util.StringUtil;
import com.github.obmemex.jdbc.data.DataConvert;

/**
 * One column: its metadata as the table helpers read it, the bean property it maps to, and the
 * target name and type used when rows are copied. A column is checked, selected, inserted and
 * updated unless a flag is set to false, as with @Column.
 */
public class ColumnBean {
    private String name;
    private String columnName;
    /**
     * When set, this replaces columnName in both columnLabel and targetParamKey.
     */
    private String alias;
    /**
     * Optional override read only by targetColumnName; while it is unset, that method gives
     * columnName.
     */
    private String targetName;
    /**
     * Optional override read only by targetColumnType, which otherwise gives javaType.
     */
    private String targetType;
    private String javaType;
    private String dataType;
    private String dataLength;
    private String dataLengthFormat;
    private String dataComments;
    private String dataPrecision;
    private String dataScale;
    private String tableName;
    private String database;
    private String defaultValue;
    private String format;
    /**
     * The four flags start true, so a column built by either constructor takes part in every
     * operation until a setter clears a flag.
     */
    private boolean checked = true;
    private boolean select = true;
    private boolean insert = true;
    private boolean update = true;
    /**
     * Defaults to false; only the four-argument constructor or setPrimaryKey turns it on.
     */
    private boolean primaryKey;
    /**
     * Starts false, and dataConvert starts null; both keep those values until their setters are
     * called.
     */
    private boolean convertData;
    private DataConvert dataConvert;

    /**
     * Leaves every string field null and every flag at its field default; the setters fill in the
     * rest.
     */
    public ColumnBean() {
    }

    /**
     * Sets only these four fields, so alias and targetName stay null and columnLabel and
     * targetColumnName both give columnName until the overrides are set.
     */
    public ColumnBean(String name, String columnName, String dataType, boolean primaryKey) {
        this.name = name;
        this.columnName = columnName;
        this.dataType = dataType;
        this.primaryKey = primaryKey;
    }

    /**
     * The alias, else the column name: the label a query gives the column.
     */
    public String columnLabel() {
        return StringUtil.valueOf(alias, columnName);
    }

    /**
     * Example: columnName "user_id" with targetName "uid" gives "uid"; with targetName unset it
     * gives "user_id".
     */
    public String targetColumnName() {
        return StringUtil.valueOf(targetName, columnName);
    }

    /**
     * The key a row map holds the value under.
     */
    public String targetParamKey() {
        // Same value as columnLabel: column "name" with alias "n" is keyed "n", and without the
        // alias it is keyed "name".
        return columnLabel();
    }

    /**
     * Example: javaType "Integer" with targetType unset gives "Integer"; with targetType "Long" it
     * gives "Long".
     */
    public String targetColumnType() {
        return StringUtil.valueOf(targetType, javaType);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getJavaType() {
        return javaType;
    }

    public void setJavaType(String javaType) {
        this.javaType = javaType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataLength() {
        return dataLength;
    }

    public void setDataLength(String dataLength) {
        this.dataLength = dataLength;
    }

    public String getDataLengthFormat() {
        return dataLengthFormat;
    }

    public void setDataLengthFormat(String dataLengthFormat) {
        this.dataLengthFormat = dataLengthFormat;
    }

    public String getDataComments() {
        return dataComments;
    }

    public void setDataComments(String dataComments) {
        this.dataComments = dataComments;
    }

    public String getDataPrecision() {
        return dataPrecision;
    }

    public void setDataPrecision(String dataPrecision) {
        this.dataPrecision = dataPrecision;
    }

    public String getDataScale() {
        return dataScale;
    }

    public void setDataScale(String dataScale) {
        this.dataScale = dataScale;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isInsert() {
        return insert;
    }

    public void setInsert(boolean insert) {
        this.insert = insert;
    }

    /**
     * Uses the get prefix, unlike the other flag getters, so any caller that looks this accessor
     * up by name must ask for getUpdate.
     */
    public boolean getUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isConvertData() {
        return convertData;
    }

    public void setConvertData(boolean convertData) {
        this.convertData = convertData;
    }

    public DataConvert getDataConvert() {
        return dataConvert;
    }

    public void setDataConvert(DataConvert dataConvert) {
        this.dataConvert = dataConvert;
    }
}
