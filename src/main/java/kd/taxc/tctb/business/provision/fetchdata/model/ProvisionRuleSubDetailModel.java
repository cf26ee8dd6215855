package kd.taxc.tctb.business.provision.fetchdata.model;

import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;

/**
 * One sub row of a composite provision rule row and its fetch.
 */
public class ProvisionRuleSubDetailModel {

    private final Long entryId;

    private final RuleAccessDetailDto accessDetailDto;

    public ProvisionRuleSubDetailModel(Long entryId, RuleAccessDetailDto accessDetailDto) {
        this.entryId = entryId;
        this.accessDetailDto = accessDetailDto;
    }

    public Long getEntryId() {
        return entryId;
    }

    public RuleAccessDetailDto getAccessDetailDto() {
        return accessDetailDto;
    }
}
