/*
 * Carries one provision bill's data inside ProvistonTaxesMessage as a plain mutable bean, with one
 * private field and a getter and setter for each. Referenced records are held as boxed Long ids,
 * the amount as BigDecimal and the dates as java.util.Date. The class performs no validation,
 * defaulting or conversion, so whatever the producer sets is exactly what the consumer reads.
 */
package kd.taxc.bdtaxr.common.mq;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One provision bill (itp_proviston_taxes) in a message; references are given by id.
 */
public class ProvistonTaxesMessageInfo {

    /**
     * Boxed Long, so an id that was never set reads as null, not 0; a caller that unboxes it must
     * check for null first.
     */
    private Long id;

    private String billno;

    private String billstatus;

    private Long taxorg;

    private Long accountorg;

    private Long taxsystem;

    private Long taxtype;

    private Long provistonitem;

    /**
     * Nothing here checks that startdate lies on or before enddate, so the pair is taken as given
     * by whoever sets it.
     */
    private Date startdate;

    private Date enddate;

    private Date entrydate;

    private Long coins;

    /**
     * BigDecimal keeps the amount's exact decimal digits and scale, e.g. 100.10 stays 100.10
     * rather than becoming a binary approximation as a double would.
     */
    private BigDecimal total;

    /**
     * Held as a String, not a boolean, and not limited to any set of values here.
     */
    private String isvoucher;

    private String entitytype;

    private String entitynumber;

    private String voucherno;

    private String accountsettype;

    private String sourcedrafttype;

    private Long taxarea;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public Long getTaxorg() {
        return taxorg;
    }

    public void setTaxorg(Long taxorg) {
        this.taxorg = taxorg;
    }

    public Long getAccountorg() {
        return accountorg;
    }

    public void setAccountorg(Long accountorg) {
        this.accountorg = accountorg;
    }

    public Long getTaxsystem() {
        return taxsystem;
    }

    public void setTaxsystem(Long taxsystem) {
        this.taxsystem = taxsystem;
    }

    public Long getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(Long taxtype) {
        this.taxtype = taxtype;
    }

    public Long getProvistonitem() {
        return provistonitem;
    }

    public void setProvistonitem(Long provistonitem) {
        this.provistonitem = provistonitem;
    }

    /**
     * The accessors store and return the same references. A Date is mutable, so changing a
     * returned startdate, enddate or entrydate changes the one held here.
     */
    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Date getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(Date entrydate) {
        this.entrydate = entrydate;
    }

    public Long getCoins() {
        return coins;
    }

    public void setCoins(Long coins) {
        this.coins = coins;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getIsvoucher() {
        return isvoucher;
    }

    public void setIsvoucher(String isvoucher) {
        this.isvoucher = isvoucher;
    }

    public String getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(String entitytype) {
        this.entitytype = entitytype;
    }

    public String getEntitynumber() {
        return entitynumber;
    }

    public void setEntitynumber(String entitynumber) {
        this.entitynumber = entitynumber;
    }

    public String getVoucherno() {
        return voucherno;
    }

    public void setVoucherno(String voucherno) {
        this.voucherno = voucherno;
    }

    public String getAccountsettype() {
        return accountsettype;
    }

    public void setAccountsettype(String accountsettype) {
        this.accountsettype = accountsettype;
    }

    public String getSourcedrafttype() {
        return sourcedrafttype;
    }

    public void setSourcedrafttype(String sourcedrafttype) {
        this.sourcedrafttype = sourcedrafttype;
    }

    public Long getTaxarea() {
        return taxarea;
    }

    public void setTaxarea(Long taxarea) {
        this.taxarea = taxarea;
    }
}
