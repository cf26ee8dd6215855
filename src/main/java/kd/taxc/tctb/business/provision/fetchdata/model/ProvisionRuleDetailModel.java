package kd.taxc.tctb.business.provision.fetchdata.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.common.rule.dto.RuleAccessDetailDto;

/**
 * One row of a provision rule: a plain row with its fetch, or a composite row with its sub rows.
 */
public class ProvisionRuleDetailModel {

    private boolean composite;

    private String expression;

    private RuleAccessDetailDto accessDetailDto;

    private final List<ProvisionRuleSubDetailModel> subDetailDtos = new ArrayList<>(10);

    public boolean getComposite() {
        return composite;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public RuleAccessDetailDto getAccessDetailDto() {
        return accessDetailDto;
    }

    public void setAccessDetailDto(RuleAccessDetailDto accessDetailDto) {
        this.accessDetailDto = accessDetailDto;
    }

    public List<ProvisionRuleSubDetailModel> getSubDetailDtos() {
        return subDetailDtos;
    }

    /**
     * The amount fetched: a composite row's is the sum of its sub rows'; a fetch that found nothing
     * gives zero.
     */
    public BigDecimal getFetchAmount() {
        BigDecimal amount = BigDecimal.ZERO;
        if (composite) {
            for (ProvisionRuleSubDetailModel sub : subDetailDtos) {
                amount = amount.add(amountOf(sub.getAccessDetailDto()));
            }
            return amount;
        }
        return amountOf(accessDetailDto);
    }

    private static BigDecimal amountOf(RuleAccessDetailDto dto) {
        return dto == null || dto.getFetchAmount() == null ? BigDecimal.ZERO : dto.getFetchAmount();
    }
}
