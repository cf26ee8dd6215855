package kd.taxc.bdtaxr.common.dto;

/**
 * A request for the provision rules shared to an org for a tax type, report template type and
 * taxation system.
 */
public class ProvisionRuleQueryDto {

    private Long orgId;

    private Long taxtype;

    private String templateType;

    private Long taxationsysId;

    public ProvisionRuleQueryDto(Long orgId, Long taxtype, String templateType, Long taxationsysId) {
        this.orgId = orgId;
        this.taxtype = taxtype;
        this.templateType = templateType;
        this.taxationsysId = taxationsysId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getTaxtype() {
        return taxtype;
    }

    public String getTemplateType() {
        return templateType;
    }

    public Long getTaxationsysId() {
        return taxationsysId;
    }
}
