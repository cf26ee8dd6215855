/*
 * Holds a rule query together with the ids of the rules found for it.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The provision rules found for a request.
 */
public class ProvisionRuleResultDto {

    private final ProvisionRuleQueryDto queryDto;

    /**
     * Has no setter; callers fill it through the list that getRuleIds returns.
     */
    private final List<Long> ruleIds = new ArrayList<>(10);

    public ProvisionRuleResultDto(ProvisionRuleQueryDto queryDto) {
        this.queryDto = queryDto;
    }

    public ProvisionRuleQueryDto getQueryDto() {
        return queryDto;
    }

    public List<Long> getRuleIds() {
        return ruleIds;
    }
}
