/*
 * Turns a batch of rule amount requests into amounts. The rule ids of all requests are loaded in
 * one query and indexed by primary key. Each request is then paired with its rule and passed to
 * the injected calculate service, which gives the amount.
 */
package kd.taxc.tctb.business.provision.fetchdata.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleAmountDto;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;
import kd.taxc.tctb.business.provision.ProvisionRuleBusiness;

/**
 * Fetches the amounts of provision rules: one amount per request, in request order; a rule that
 * does not load gives zero.
 */
public class ProvisionRuleFetchService {

    private final ProvisionRuleCalculateService calculateService;

    public ProvisionRuleFetchService(ProvisionRuleCalculateService calculateService) {
        this.calculateService = calculateService;
    }

    public List<ProvisionRuleAmountDto> doProcess(List<ProvisionRuleFetchDto> fetchDtos) {
        List<Long> ruleIds = new ArrayList<>(fetchDtos.size());
        // Duplicate rule ids are kept here, but the map below holds one rule per key, so repeated
        // requests share the same loaded rule.
        fetchDtos.forEach(fetchDto -> ruleIds.add(fetchDto.getRuleId()));
        Map<Object, DynamicObject> rules = new HashMap<>(8);
        for (DynamicObject rule : ProvisionRuleBusiness.queryProvisionRuleByIds(ruleIds)) {
            rules.put(rule.getPkValue(), rule);
        }
        List<ProvisionRuleAmountDto> result = new ArrayList<>(fetchDtos.size());
        for (ProvisionRuleFetchDto fetchDto : fetchDtos) {
            // The key is the request's Long rule id, so the lookup only hits when getPkValue
            // returned an object equal to that Long.
            DynamicObject rule = rules.get(fetchDto.getRuleId());
            BigDecimal amount = rule == null ? BigDecimal.ZERO : calculateService.calculate(fetchDto, rule);
            result.add(new ProvisionRuleAmountDto(fetchDto, amount));
        }
        return result;
    }
}
