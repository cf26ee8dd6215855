package kd.taxc.tctb.business.provision.fetchdata.model;

import java.math.BigDecimal;
import java.math.MathContext;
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
     * The amount fetched: a composite row's is its expression over its sub rows' amounts, or their
     * sum when the expression is blank; a fetch that found nothing gives zero.
     */
    public BigDecimal getFetchAmount() {
        if (!composite) {
            return amountOf(accessDetailDto);
        }
        if (expression == null || expression.trim().isEmpty()) {
            BigDecimal amount = BigDecimal.ZERO;
            for (ProvisionRuleSubDetailModel sub : subDetailDtos) {
                amount = amount.add(amountOf(sub.getAccessDetailDto()));
            }
            return amount;
        }
        return sum(expression.replaceAll("\\s", ""), new int[1]);
    }

    /**
     * Terms joined by + and -, read from pos[0] on.
     */
    private BigDecimal sum(String text, int[] pos) {
        BigDecimal value = product(text, pos);
        while (pos[0] < text.length() && (text.charAt(pos[0]) == '+' || text.charAt(pos[0]) == '-')) {
            char operator = text.charAt(pos[0]++);
            BigDecimal right = product(text, pos);
            value = operator == '+' ? value.add(right) : value.subtract(right);
        }
        return value;
    }

    private BigDecimal product(String text, int[] pos) {
        BigDecimal value = factor(text, pos);
        while (pos[0] < text.length() && (text.charAt(pos[0]) == '*' || text.charAt(pos[0]) == '/')) {
            char operator = text.charAt(pos[0]++);
            BigDecimal right = factor(text, pos);
            value = operator == '*' ? value.multiply(right) : value.divide(right, MathContext.DECIMAL128);
        }
        return value;
    }

    /**
     * A parenthesised sum, or a number: a sub row's entry id stands for that row's amount, any
     * other number is a constant.
     */
    private BigDecimal factor(String text, int[] pos) {
        if (text.charAt(pos[0]) == '(') {
            pos[0]++;
            BigDecimal value = sum(text, pos);
            pos[0]++;
            return value;
        }
        int start = pos[0];
        while (pos[0] < text.length() && (Character.isDigit(text.charAt(pos[0])) || text.charAt(pos[0]) == '.')) {
            pos[0]++;
        }
        BigDecimal number = new BigDecimal(text.substring(start, pos[0]));
        for (ProvisionRuleSubDetailModel sub : subDetailDtos) {
            if (sub.getEntryId() != null && number.compareTo(BigDecimal.valueOf(sub.getEntryId())) == 0) {
                return amountOf(sub.getAccessDetailDto());
            }
        }
        return number;
    }

    private static BigDecimal amountOf(RuleAccessDetailDto dto) {
        return dto == null || dto.getFetchAmount() == null ? BigDecimal.ZERO : dto.getFetchAmount();
    }
}
