package kd.taxc.bdtaxr.common.dto;

import java.util.Date;
import java.util.Map;

/**
 * A request for the amount of a provision rule for an org and period; extend params may narrow
 * the fetch (key "reporttype": the report type of the declare bills fetched from).
 */
public class ProvisionRuleFetchDto {

    private Long ruleId;

    private Long orgId;

    private Date startDate;

    private Date endDate;

    private Map<String, Object> extendParams;

    public ProvisionRuleFetchDto(Long ruleId, Long orgId, Date startDate, Date endDate, Map<String, Object> extendParams) {
        this.ruleId = ruleId;
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.extendParams = extendParams;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }
}
