/*
 * Pairs an amount with the fetch request it answers, so a caller handling many results can tell
 * which rule, org and period each amount belongs to.
 */
package kd.taxc.bdtaxr.common.dto;

import java.math.BigDecimal;

/**
 * The amount a provision rule gives for a fetch request.
 */
public class ProvisionRuleAmountDto {

    private final ProvisionRuleFetchDto fetchDto;

    private final BigDecimal amount;

    public ProvisionRuleAmountDto(ProvisionRuleFetchDto fetchDto, BigDecimal amount) {
        this.fetchDto = fetchDto;
        this.amount = amount;
    }

    public ProvisionRuleFetchDto getFetchDto() {
        return fetchDto;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
