/*
 * Bundles the settings of one access fetch, all fixed once by the constructor in final fields,
 * with two result amounts that stay mutable. The settings are read through the getters, and the
 * raw and converted amounts are recorded through their setters. Both results stay null until their
 * setter runs.
 */
package kd.taxc.bdtaxr.common.rule.dto;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One fetch of an access configuration row: where the amount is read (data source, amount field),
 * for which org and period (skssqq to skssqz), under which condition, and how it is converted
 * (direction, absolute, data type, VAT rate); then the amount read and the amount converted.
 */
public class RuleAccessDetailDto {

    private final DynamicObject accessConfig;

    private final Long orgId;

    private final Date skssqq;

    private final Date skssqz;

    private final String bizName;

    private final Long dataSource;

    private final Long amountFieldId;

    private final String fetchDirection;

    private final String absolute;

    private final String filterCondition;

    private final String fetchType;

    private final String advancedConf;

    private final String conditionJson;

    private final String advancedConfJson;

    private final String amountFieldEntity;

    private final String amountFieldNum;

    private final BigDecimal vatRate;

    private final String baseDataType;

    private BigDecimal originAmount;

    /**
     * getFetchAmount returns null until setFetchAmount has been called, so readers must handle
     * null.
     */
    private BigDecimal fetchAmount;

    /**
     * Arguments are positional and many share a type, e.g. fetchDirection, absolute,
     * filterCondition and fetchType are all String, so swapping two of them still compiles.
     * Nothing is checked or copied: nulls are stored as given, and the Date references are kept,
     * so a caller that later changes those Dates changes this object.
     */
    public RuleAccessDetailDto(DynamicObject accessConfig, Long orgId, Date skssqq, Date skssqz, String bizName,
                               Long dataSource, Long amountFieldId, String fetchDirection, String absolute,
                               String filterCondition, String fetchType, String advancedConf, String conditionJson,
                               String advancedConfJson, String amountFieldEntity, String amountFieldNum,
                               BigDecimal vatRate, String baseDataType) {
        this.accessConfig = accessConfig;
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.bizName = bizName;
        this.dataSource = dataSource;
        this.amountFieldId = amountFieldId;
        this.fetchDirection = fetchDirection;
        this.absolute = absolute;
        this.filterCondition = filterCondition;
        this.fetchType = fetchType;
        this.advancedConf = advancedConf;
        this.conditionJson = conditionJson;
        this.advancedConfJson = advancedConfJson;
        this.amountFieldEntity = amountFieldEntity;
        this.amountFieldNum = amountFieldNum;
        this.vatRate = vatRate;
        this.baseDataType = baseDataType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public String getFetchDirection() {
        return fetchDirection;
    }

    public String getAbsolute() {
        return absolute;
    }

    public String getFetchType() {
        return fetchType;
    }

    public String getConditionJson() {
        return conditionJson;
    }

    public String getAdvancedConfJson() {
        return advancedConfJson;
    }

    public String getAmountFieldEntity() {
        return amountFieldEntity;
    }

    public String getAmountFieldNum() {
        return amountFieldNum;
    }

    public BigDecimal getVatRate() {
        return vatRate;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public BigDecimal getFetchAmount() {
        return fetchAmount;
    }

    public void setFetchAmount(BigDecimal fetchAmount) {
        this.fetchAmount = fetchAmount;
    }
}
