package kd.taxc.tctb.business.provision.fetchdata.service;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.ProvisionRuleFetchDto;

/**
 * Works out the amount of a provision rule for a fetch request.
 */
public interface ProvisionRuleCalculateService {

    BigDecimal calculate(ProvisionRuleFetchDto fetchDto, DynamicObject rule);
}
